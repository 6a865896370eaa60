package com.synetec.libplugins.protocol.message.response

import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * The port of the plug-in's telemetry publisher.
 */
data class TelemetryTCPPort(val port: Int) : ResponseMessage(MessageType.TELEMETRY_TCP_PORT), Consumable
