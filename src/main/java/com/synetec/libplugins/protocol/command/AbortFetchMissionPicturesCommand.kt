package com.synetec.libplugins.protocol.command

import com.synetec.libplugins.protocol.MessageType

/**
 * Command to stop fetching the mission pictures.
 */
class AbortFetchMissionPicturesCommand : Command(MessageType.ABORT_FETCH_MISSION_PICTURES)
