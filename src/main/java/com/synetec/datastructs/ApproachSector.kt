/*
 * Declares ApproachSector, a class with no properties or members.
 */
package com.synetec.datastructs

class ApproachSector
