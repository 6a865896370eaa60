/*
 * Builds a fresh list of three download conditions for one mission.
 */
package com.synetec.plugindji.download

import com.synetec.coreutils.predicates.Condition
import com.synetec.datastructs.ConnectedDrone
import com.synetec.plugindji.rxcontrol.MediaFileDownload
import java.io.File

internal class MissionQualifierFactory {
    fun createQualifiers(missionDir: File, drone: ConnectedDrone?): List<Condition<MediaFileDownload>> {
        val qualifiers = mutableListOf<Condition<MediaFileDownload>>()
        // A new instance is made on every call, so each list starts with no remembered picture
        // position.
        qualifiers.add(PictureDistanceQualifier(missionDir))
        qualifiers.add(MediaReferenceQualifier())
        qualifiers.add(ConnectedDroneFilter(drone))
        return qualifiers
    }
}
