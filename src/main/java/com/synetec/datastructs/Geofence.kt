/*
 * Declares Geofence as a class with no state or members.
 */
package com.synetec.datastructs

class Geofence
