/*
 * Turns the drone's home position and the current mission into a take-off check on whether home
 * lies near the mission. Each mission is reduced to the plain average of its waypoint latitudes
 * and longitudes, and each home update is stored. Either callback recomputes the state from both
 * stored values and calls publish, so the two may arrive in any order. getTakeoffItem maps that
 * state to a named item with localized text. initialize hooks the generator into the register and
 * the mission-set listener, and destroy removes both.
 */
package com.synetec.plugindji.takeoffitem

import app.env.AppContextHolder
import com.synetec.coreutils.GeoMath
import com.synetec.datastructs.Position
import com.synetec.datastructs.mission.Mission
import com.synetec.datastructs.mission.MissionItem
import com.synetec.datastructs.mission.WaypointMissionItem
import com.synetec.datastructs.takeoffItem.TakeOffItem
import com.synetec.datastructs.takeoffItem.TakeOffItemState
import com.synetec.plugindji.R
import com.synetec.plugindji.helpers.MissionUtils
import com.synetec.plugindji.rxdji.common.MutableHolder

class TakeoffItemGeneratorHomeDistance(private val takeoffItemRegister: TakeoffItemRegister) :
        TakeoffItemBaseGenerator(), TakeoffItemDjiPublisher.MissionSetListener {

    /**
     * Starts as UNKNOWN and is only replaced by getTakeOffState, which can yield SUCCEEDED,
     * WARNING or UNKNOWN.
     */
    private var state: TakeOffItemState = TakeOffItemState.STATE_UNKNOWN
    private var homePosition: Position? = null
    private var missionCentroid: Position? = null

    companion object {
        private const val ITEM_NAME = "DJI-HomeDistance"
        // A home point closer than this to the mission centroid counts as not too far.
        private const val MAX_DRONE_GRID_DISTANCE = 150.0
    }

    override fun onMissionSet(mission: Mission?) {
        // A null mission clears the centroid, which makes the check succeed until another mission
        // is set.
        missionCentroid = calculateMissionCentroid(mission)
        state = getTakeOffState()
        publish()
    }

    override fun onHomePosition(homePosition: Position?) {
        // The position is stored so that a later mission update is checked against it as well.
        this.homePosition = homePosition
        state = getTakeOffState()
        publish()
    }

    private fun calculateMissionCentroid(mission: Mission?): Position? {
        if (mission == null) {
            return null
        }
        // Latitude and longitude are summed as plain numbers and divided by the waypoint count,
        // with altitude fixed at 0.0. For waypoints at (10, 20) and (12, 24), the sums are (22,
        // 44) and the centroid is (11, 22).
        val centroid: MutableHolder<Position> = MutableHolder(Position(0.0, 0.0, 0.0))
        val numActive: MutableHolder<Int> = MutableHolder(0)
        MissionUtils.forEachWaypointItem(mission, object : MissionUtils.MissionItemVisitor {
            override fun item(item: MissionItem?, sequential: Boolean) {
                val waypointMissionItem = item as WaypointMissionItem
                centroid.value = Position(
                        centroid.value.latitude + waypointMissionItem.position.latitude,
                        centroid.value.longitude + waypointMissionItem.position.longitude,
                        0.0)
                numActive.value++
            }
        })
        val latitude = centroid.value.latitude / numActive.value
        val longitude = centroid.value.longitude / numActive.value
        return Position(latitude, longitude, 0.0)
    }

    private fun getTakeOffState(): TakeOffItemState {
        // With no mission there is nothing for home to be far from, so the check passes.
        if (missionCentroid == null) {
            return TakeOffItemState.STATE_SUCCEEDED
        }
        val currentHomePosition = homePosition
        // Without a home position the state is UNKNOWN, even when a mission is set.
        if (currentHomePosition != null) {
            val distance = GeoMath.haversineDistance(
                    currentHomePosition.latitude,
                    currentHomePosition.longitude,
                    missionCentroid!!.latitude,
                    missionCentroid!!.longitude)
            // The comparison is strict: a distance of 149.9 gives SUCCEEDED, while 150.0 or more
            // gives WARNING.
            return if (distance < MAX_DRONE_GRID_DISTANCE)
                TakeOffItemState.STATE_SUCCEEDED
            else
                TakeOffItemState.STATE_WARNING
        }
        return TakeOffItemState.STATE_UNKNOWN
    }

    override fun initialize() {
        takeoffItemRegister.registerTakeOffItemGenerator(this)
        registerOnMissionSetListener(this)
    }

    override fun destroy() {
        takeoffItemRegister.unregisterTakeoffItemGenerators(this)
        unregisterOnMissionSetListener(this)
    }

    /**
     * Builds a fresh item from the current state, and every result other than success also carries
     * the home-distance help text. FAILED shares the too-far text even though getTakeOffState
     * never returns it, and any other state value falls back to the unknown text.
     */
    override fun getTakeoffItem(): TakeOffItem {
        val resources = AppContextHolder.getAppContext().resources
        return when (state) {
            TakeOffItemState.STATE_SUCCEEDED -> {
                TakeOffItem(ITEM_NAME, state, resources.getString(
                        R.string.drone_state_homepoint_distance_not_too_far))
            }
            TakeOffItemState.STATE_WARNING, TakeOffItemState.STATE_FAILED -> {
                TakeOffItem(ITEM_NAME, state, resources.getString(
                        R.string.drone_state_homepoint_distance_too_far),
                        resources.getString(R.string.home_point_distance_help))
            }
            TakeOffItemState.STATE_UNKNOWN -> {
                TakeOffItem(ITEM_NAME, state, resources.getString(
                        R.string.drone_state_homepoint_distance_unknown),
                        resources.getString(R.string.home_point_distance_help))
            }
            else -> {
                TakeOffItem(ITEM_NAME, state, resources.getString(
                        R.string.drone_state_homepoint_distance_unknown),
                        resources.getString(R.string.home_point_distance_help))
            }
        }
    }
}
