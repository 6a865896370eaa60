/*
 * Records mission data like its DataFlashRecorder parent, and also watches custom messages for
 * media creation. Every message goes to the parent first. Custom messages are then deserialized
 * from their JSON response, and the first media-created message writes a DRONE_TIME parameter
 * record with that media's creation time. The hasWrittenDroneTime flag makes this happen at most
 * once per watcher instance.
 */
package com.synetec.plugindji.mission.messages

import com.synetec.coreutils.dataflash.events.ParmMessage
import com.synetec.datastructs.MissionMode
import com.synetec.datastructs.mission.Mission
import com.synetec.libplugins.plugin.utils.DataFlashRecorder
import com.synetec.libplugins.protocol.Message
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.response.CustomMessage
import com.synetec.plugindji.messages.CustomMessageSerializer
import com.synetec.plugindji.messages.CustomMessageType
import com.synetec.plugindji.messages.MediaCreatedMessage
import org.slf4j.LoggerFactory
import java.io.File

class AutonomousMissionWatcher(
    missionMode: MissionMode,
    currentMission: Mission?,
    missionDir: File
) : DataFlashRecorder(
    missionMode,
    currentMission,
    missionDir
) {
    /**
     * Never reset once set, so later photos in the same mission write nothing more.
     */
    private var hasWrittenDroneTime = false

    override fun onMessage(message: Message) {
        // Calling the parent first keeps its recording of every message type, whatever this class
        // does afterwards.
        super.onMessage(message)
        when (message.type) {
            MessageType.CUSTOM_MESSAGE -> onCustomMessage(message as CustomMessage)
            else -> {}
        }
    }

    private fun onCustomMessage(message: CustomMessage) {
        // The parsed type decides which subclass the message is cast to below.
        val customMessage = CustomMessageSerializer.fromJson(message.response)

        when (customMessage.type) {
            CustomMessageType.MEDIA_CREATED -> onPhotoTaken(customMessage as MediaCreatedMessage)
            else -> logger.debug("Custom message ignored " + customMessage + ".type")
        }
    }

    private fun onPhotoTaken(message: MediaCreatedMessage) {
        // We just need to write the drone time parm once
        if(!hasWrittenDroneTime){
            // The timestamp is stored as the decimal string of createdAt.time.
            writeRecord(ParmMessage("DRONE_TIME", message.createdAt.time.toString()))
        }
        hasWrittenDroneTime = true
    }

    companion object {
        private val logger = LoggerFactory.getLogger(AutonomousMissionWatcher::class.java)
    }
}
