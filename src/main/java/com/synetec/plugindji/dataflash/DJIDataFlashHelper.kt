package com.synetec.plugindji.dataflash

import com.synetec.coreutils.dataflash.DataFlashException
import com.synetec.coreutils.dataflash.events.DataFlashMessage as AbstractDataFlashEvent
import com.synetec.coreutils.dataflash.events.AttitudeDataFlashMessage as AttitudeDataFlashEvent
import com.synetec.coreutils.dataflash.events.FlyingStateDataFlashMessage as FlyingStateDataFlashEvent
import com.synetec.coreutils.dataflash.events.ParmMessage
import com.synetec.coreutils.dataflash.events.GpsMessage as PositionDataFlashEvent
import com.synetec.coreutils.dataflash.events.StorageLocationMessage
import com.synetec.libplugins.plugin.utils.DataFlashReader
import com.synetec.datastructs.states.FlyingStateType
import dji.common.camera.SettingsDefinitions
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import java.io.File
import org.slf4j.LoggerFactory

class DJIDataFlashHelper(file: File) : DataFlashReader(file) {

    companion object {
        private val logger = LoggerFactory.getLogger(DJIDataFlashHelper::class.java)
        const val DRONE_TIME_KEY = "DRONE_TIME"
    }

    data class MissionTimestamp(val startTime: Long, val endTime: Long)

    fun getMissionTimestamp(): Single<MissionTimestamp> {
        /**
         * Both timestamps are computed from this single list; each subscription by the zip
         * re-reads the event stream.
         */
        val events = readRecords().toList()
        return Singles.zip(
                startMissionTimestamp(events),
                stopMissionTimestamp(events)
        ) { startedAt, stoppedAt -> MissionTimestamp(startedAt, stoppedAt) }
    }

    fun positions(): Single<List<PositionDataFlashEvent>> = readRecords()
            .compose(filterByType(PositionDataFlashEvent::class.java)).toList()

    fun attitudes(): Single<List<AttitudeDataFlashEvent>> {
        return readRecords()
                .compose(filterByType(AttitudeDataFlashEvent::class.java))
                .toList()
    }

    /**
     * A log with no storage location message is treated as SD card, so the result is false.
     */
    @Throws(DataFlashException::class)
    fun shouldUseInternalStorage(): Single<Boolean> = readRecords()
            .compose(filterByType(StorageLocationMessage::class.java))
            .map { it.location }
            .first(SettingsDefinitions.StorageLocation.SDCARD.toString())
            .map { it == SettingsDefinitions.StorageLocation.INTERNAL_STORAGE.toString() }

    /**
     * Offset is log timestamp minus drone time, e.g. 5000 - 2000 = 3000. With no DRONE_TIME entry
     * it is 0; more than one makes the Single fail.
     */
    fun getTimeOffset(): Single<Long> = readRecords()
            .ofType(ParmMessage::class.java)
            .filter { it.key == DRONE_TIME_KEY }
            .map { it.timestamp.toLong() - it.value.toLong() }
            .single(0L)

    /**
     * The start timestamp corresponds to the timestamp of the first `in waypoint mission` message
     * received in the flying state stream.
     * If such message was not found, then the timestamp of the first received message having one is used.
     */
    private fun startMissionTimestamp(events: Single<List<AbstractDataFlashEvent>>): Single<Long> {
        return events.map { allEvents ->
            val flyingStateEvents = allEvents
                    .filterIsInstance(FlyingStateDataFlashEvent::class.java)
            logger.debug("start mission allEvents size {} -> flyingStateEvent size {}", allEvents.size, flyingStateEvents.size)
            flyingStateEvents.firstOrNull {
                it.state == FlyingStateType.IN_WAYPOINT_MISSION
            }?.timestamp
                    ?: allEvents.first { it.timestamp != null }.timestamp
        }.map { it.toLong() }
    }

    /**
     * The stop timestamp corresponds to the timestamp of the last flying state message, other than
     * `in waypoint mission`, received after the first `in waypoint mission` one.
     * If such message was not found, then the timestamp of the last received message having one is used.
     */
    private fun stopMissionTimestamp(events: Single<List<AbstractDataFlashEvent>>): Single<Long> {
        return events.map { allEvents ->
            val flyingStateEvents = allEvents
                    .filterIsInstance(FlyingStateDataFlashEvent::class.java)
            logger.debug("stop mission allEvents size {} -> flyingStateEvent size {}", allEvents.size, flyingStateEvents.size)
            // Index is within the flying state events only, not within allEvents.
            val firstIndex = flyingStateEvents.withIndex().firstOrNull {
                it.value.state == FlyingStateType.IN_WAYPOINT_MISSION
            }?.index

            firstIndex?.let { index ->
                try {
                    logger.debug("Dropping first {} flying state events", index)
                    // Drop everything up to and including the first `in waypoint mission` event
                    flyingStateEvents
                            .drop(index + 1)
                            .filterNot { it.state == FlyingStateType.IN_WAYPOINT_MISSION }
                            .also {
                                for (e in it) {
                                    logger.debug("Event at {} of type {}", e.timestamp, e.state)
                                }
                            }
                            .last()
                            .timestamp
                } catch (e: NoSuchElementException) {
                    // Fallback also throws, failing the Single, if no event has a timestamp.
                    allEvents.last { it.timestamp != null }.timestamp
                }
            } ?: allEvents.last { it.timestamp != null }.timestamp
        }.map { it.toLong() }
    }
}
