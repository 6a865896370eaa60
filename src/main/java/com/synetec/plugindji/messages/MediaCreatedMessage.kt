package com.synetec.plugindji.messages

import java.util.Date

/**
 * Tells that the drone's camera stored a new photo: its file name, its index on the camera and
 * when the camera created it.
 */
class MediaCreatedMessage(val fileName: String, val identifier: Int, val createdAt: Date) :
    CustomMessageDJI(CustomMessageType.MEDIA_CREATED)
