package com.synetec.plugindji.download

import com.synetec.datastructs.ConnectedDrone
import com.synetec.datastructs.drone.DroneProperties
import com.synetec.coreutils.predicates.Condition
import com.synetec.plugindji.rxcontrol.MediaFileDownload

/**
 * Filter downloaded media by the configuration of the connected drone.
 * For example, discard downloaded pictures if the connected drone produces geotagged images.
 */
internal class ConnectedDroneFilter(private val connectedDrone: ConnectedDrone?) :
    Condition<MediaFileDownload> {

    /**
     * Accepts every download when no drone is known or its properties are null, and rejects all
     * when the drone produces geotagged images.
     */
    override fun test(download: MediaFileDownload?): Boolean {
        return connectedDrone?.droneProperties
            ?.let { !it.contains(DroneProperties.PRODUCES_GEOTAGGED_IMAGES) } ?: true
    }
}
