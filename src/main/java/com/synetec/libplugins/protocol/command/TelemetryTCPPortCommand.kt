package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command asking for the port of the telemetry publisher.
 */
class TelemetryTCPPortCommand : Command(MessageType.TELEMETRY_TCP_PORT)
