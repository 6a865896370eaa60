package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to initiate the connection with the SDK.
 * @param selectDroneId id of the drone to select, if any
 * @param selectCameraId id of the camera to select, if any
 */
class ConnectCommand(val selectDroneId: String? = null, val selectCameraId: String? = null) : Command(MessageType.CONNECT) {
}
