/*
 * Declares CameraParameters as a class with no properties or members.
 */
package com.synetec.datastructs.camera

class CameraParameters
