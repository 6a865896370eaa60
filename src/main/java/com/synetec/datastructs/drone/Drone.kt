/*
 * Pairs a drone's id with its name; equality compares both.
 */
package com.synetec.datastructs.drone

data class Drone(val id: String, val name: String)
