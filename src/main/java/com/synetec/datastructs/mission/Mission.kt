package com.synetec.datastructs.mission

import com.synetec.datastructs.Position

/**
 * A mission as sent by the client.
 * @property triggerInterval distance in metres between two pictures
 * @property regionOfInterest points the camera faces in REGION_OF_INTEREST heading mode
 * @property regionOfInterestUseAltitude whether the gimbal pitch aims at the region of interest
 */
class Mission(
    val missionItems: MutableList<MissionItem>,
    val triggerMode: String,
    val triggerInterval: Double,
    val headingMode: HeadingMode,
    val regionOfInterest: List<Position>?,
    val regionOfInterestUseAltitude: Boolean
)
