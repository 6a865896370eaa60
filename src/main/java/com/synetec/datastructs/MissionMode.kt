/*
 * Two mission modes, carried by StartMissionCommand alongside the mission directory.
 */
package com.synetec.datastructs

enum class MissionMode { WAYPOINT, FREE_FLIGHT }
