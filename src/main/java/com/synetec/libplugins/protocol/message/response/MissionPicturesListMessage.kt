package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.Attitude
import com.synetec.datastructs.ErrorDescriptor
import com.synetec.datastructs.Position
import com.synetec.datastructs.Velocity
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * The pictures of a mission that can be fetched.
 */
data class MissionPicturesListMessage(val pictures: List<PictureDescriptor>, val errorDescriptor: ErrorDescriptor) :
    ResponseMessage(MessageType.MISSION_PICTURES_LIST), Consumable {

    /**
     * One picture: its identifier, the camera's image id, when it was taken, and, when the
     * dataflash log knows them, where the drone and the camera were.
     */
    data class PictureDescriptor(
        val identifier: String,
        val imageId: String,
        val timestamp: Long,
        val position: Position? = null,
        val cameraAttitude: Attitude? = null,
        val attitude: Attitude? = null,
        val velocity: Velocity? = null
    )
}
