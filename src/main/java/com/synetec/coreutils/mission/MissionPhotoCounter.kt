/*
 * Estimates how many photos a mission takes from the length of its captured path. It sums the
 * distances between consecutive waypoints from the first capture waypoint onward and divides that
 * sum by the mission's trigger interval.
 */
package com.synetec.coreutils.mission

import com.synetec.coreutils.GeoMath
import com.synetec.datastructs.Position
import com.synetec.datastructs.mission.Mission
import com.synetec.datastructs.mission.MissionItem
import com.synetec.datastructs.mission.MissionItemType
import com.synetec.datastructs.mission.WaypointMissionItem

object MissionPhotoCounter {

    fun countPhotos(mission: Mission): Int {
        var totalDistance = 0.0
        // The flag is never reset, so capture lasts from the first BEGIN_CAPTURE item to the end.
        var areWithinCapture = false
        var lastCapturePoint: Position? = null

        for (missionItem in mission.missionItems) {
            // The flag is checked before the position is read, so a waypoint carrying
            // BEGIN_CAPTURE becomes the first capture point.
            if (missionItem.properties.contains(MissionItem.PropertyFlag.BEGIN_CAPTURE)) {
                areWithinCapture = true
            }
            if (missionItem.type == MissionItemType.MISSION_ITEM_WAYPOINT) {
                var currentPosition = (missionItem as WaypointMissionItem).position
                if (lastCapturePoint != null) {
                    totalDistance += GeoMath.haversineDistance(lastCapturePoint.latitude, lastCapturePoint.longitude
                            , currentPosition.latitude, currentPosition.longitude)
                }
                if (areWithinCapture) {
                    lastCapturePoint = currentPosition
                }
            }
        }
        // For example, capture starts at waypoint A, B is 100 from A and C is 50 from B, with
        // triggerInterval 30: 150/30 gives 5. Any fraction is truncated.
        return (totalDistance / mission.triggerInterval).toInt()
    }
}
