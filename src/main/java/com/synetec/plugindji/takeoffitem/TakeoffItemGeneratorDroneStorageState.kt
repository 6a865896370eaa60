/*
 * Builds the pre-takeoff check that reports whether the drone's storage can hold the pictures a
 * mission will take. Two inputs feed it: storage updates set storageState, and mission updates set
 * estimateImageCount, the estimated number of pictures. Each update calls publish() so the check
 * is rebuilt. getTakeoffItem picks a state from both values and turns it into localized text. The
 * generator registers with the takeoff register and the mission listener in initialize(), and
 * destroy() undoes both.
 */
package com.synetec.plugindji.takeoffitem

import android.content.res.Resources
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
import dji.common.camera.SettingsDefinitions
import dji.common.camera.StorageState

/**
 * Takeoff item for reporting the status of the drone storage state
 */
class TakeoffItemGeneratorDroneStorageState(private val takeoffItemRegister: TakeoffItemRegister) :
    TakeoffItemBaseGenerator(), TakeoffItemDjiPublisher.MissionSetListener {
    /**
     * Stays null until the first storage update, and the check reports unknown until then.
     */
    private var storageState: StorageState? = null
    /**
     * Starts at 0, so any storage state that passes the other checks succeeds until a mission has
     * been set.
     */
    private var estimateImageCount: Long = 0

    override fun getTakeoffItem(): TakeOffItem {
        val appContext = AppContextHolder.getAppContext()
        val resources: Resources = appContext.resources

        // getTakeOffItemState only returns UNKNOWN, SUCCEEDED or WARNING, so the FAILED and else
        // branches are never taken from here.
        when (val state = getTakeOffItemState()) {
            TakeOffItemState.STATE_SUCCEEDED -> {
                // On success the description shows the remaining space in MB.
                val description: String = resources.getString(R.string.drone_state_storage_succeeded,
                    storageState?.getRemainingSpaceInMB())

                return TakeOffItem(ITEM_NAME, TakeOffItemState.STATE_SUCCEEDED, description)
            }

            TakeOffItemState.STATE_WARNING, TakeOffItemState.STATE_FAILED -> {
                return TakeOffItem(ITEM_NAME,
                    state,
                    getErrorDescription(resources),
                    resources.getString(R.string.drone_state_storage_help))
            }

            TakeOffItemState.STATE_UNKNOWN -> {
                return TakeOffItem(ITEM_NAME,
                    TakeOffItemState.STATE_UNKNOWN,
                    resources.getString(R.string.drone_state_storage_unknown),
                    resources.getString(R.string.drone_state_storage_help))
            }

            else -> return TakeOffItem(ITEM_NAME,
                TakeOffItemState.STATE_UNKNOWN,
                resources.getString(R.string.drone_state_storage_unknown),
                resources.getString(R.string.drone_state_storage_help))
        }
    }

    /**
     * Registers for takeoff checks and for mission changes; the two together supply both inputs.
     */
    override fun initialize() {
        takeoffItemRegister.registerTakeOffItemGenerator(this)
        registerOnMissionSetListener(this)
    }

    override fun destroy() {
        takeoffItemRegister.unregisterTakeoffItemGenerators(this)
        unregisterOnMissionSetListener(this)
    }

    override fun onStorageStateUpdated(storageState: StorageState?) {
        this.storageState = storageState
        publish()
    }

    override fun onMissionSet(mission: Mission?) {
        // A null mission gives the default estimate of 100 pictures.
        estimateImageCount = getEstimateStorageRequired(mission).toLong()
        publish()
    }

    private fun getTakeOffItemState(): TakeOffItemState {
        val storageState = storageState ?: return TakeOffItemState.STATE_UNKNOWN

        // Storage passes only if every flag is healthy and the available capture count is strictly
        // greater than the estimate; for example, 150 available against 150 estimated gives a
        // warning.
        return if (storageState.isInserted()
            && storageState.isFormatted()
            && !storageState.isFull()
            && !storageState.isInvalidFormat()
            && !storageState.hasError()
            && storageState.getAvailableCaptureCount() > estimateImageCount) {
            TakeOffItemState.STATE_SUCCEEDED
        } else TakeOffItemState.STATE_WARNING
    }

    private fun getErrorDescription(resources: Resources): String {
        // Checks run in a fixed order and the first match wins; "not inserted" is only reported
        // when the storage location is the SD card.
        if (storageState?.getStorageLocation() == SettingsDefinitions.StorageLocation.SDCARD && (storageState != null && !storageState!!.isInserted())) {
            return resources.getString(R.string.drone_state_storage_failed_not_inserted)
        } else if (storageState != null && !storageState!!.isFormatted()) {
            return resources.getString(R.string.drone_state_storage_failed_not_formatted)
        } else if (storageState != null && storageState!!.isFull()) {
            return resources.getString(R.string.drone_state_storage_failed_full)
        } else if (storageState != null && storageState!!.isInvalidFormat()) {
            return resources.getString(R.string.drone_state_storage_failed_invalid_format)
        } else if (storageState != null && storageState!!.hasError()) {
            return resources.getString(R.string.drone_state_storage_failed_has_error)
        }

        // Reached when no flag explains the warning, which leaves too little capacity for the
        // estimated pictures as the cause.
        return getGeneralMessage(resources)
    }

    /**
     * Required space is 5 MB per estimated picture; for example, 150 pictures need 750 MB.
     */
    private fun getGeneralMessage(resources: Resources) =
        resources.getString(R.string.drone_state_storage_failed,
            storageState?.getRemainingSpaceInMB(),
            DEFAULT_ITEM_SIZE_MB * estimateImageCount)

    /**
     * Estimates the picture count from the ground distance flown while capturing, divided by the
     * mission's trigger interval.
     */
    private fun getEstimateStorageRequired(mission: Mission?): Int {
        // count the number of pictures to be taken
        var storageNeeded = DEFAULT_ITEM_COUNT
        // The holders carry state between visitor callbacks: where the current capture started,
        // whether capture is on, the total distance so far and the last waypoint seen.
        val previous = MutableHolder<Position>()
        val takingPicture = MutableHolder(false)
        val distance = MutableHolder(0.0)
        val last = MutableHolder<Position>()
        if (mission != null) {
            // Use mission to count pictures
            MissionUtils.forEachWaypointItem(mission, object : MissionUtils.MissionItemVisitor {
                override fun item(missionItem: MissionItem?, isTakingPicture: Boolean) {
                    last.value = (missionItem as WaypointMissionItem).position

                    // Acts only when capture switches on or off, so waypoints inside one capture
                    // run add nothing by themselves.
                    if (takingPicture.value != isTakingPicture) {
                        takingPicture.value = isTakingPicture
                        if (isTakingPicture) {
                            previous.value = (missionItem as WaypointMissionItem).position
                        } else {
                            val current = (missionItem as WaypointMissionItem).position
                            // Measures a straight great-circle distance from the start of the run
                            // to the waypoint where it ends, not the path through the waypoints in
                            // between.
                            val distanceBetweenPoint =
                                GeoMath.haversineDistance(previous.value.latitude,
                                    previous.value.longitude,
                                    current.latitude,
                                    current.longitude)
                            distance.value += distanceBetweenPoint
                        }
                    }
                }

            })
            // A capture still open at the last waypoint ends there.
            if (takingPicture.value) {
                distance.value += GeoMath.haversineDistance(previous.value.latitude, previous.value.longitude,
                    last.value.latitude, last.value.longitude)
            }
            // For example, one capture run of 300 m with a trigger interval of 2 gives 150
            // pictures.
            storageNeeded = (distance.value / mission.triggerInterval).toInt()
        }
        return storageNeeded
    }

    companion object {
        private const val ITEM_NAME = "DJI-StorageState"
        private const val DEFAULT_ITEM_COUNT = 100
        private const val DEFAULT_ITEM_SIZE_MB = 5
    }
}
