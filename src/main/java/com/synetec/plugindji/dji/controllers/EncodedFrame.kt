package com.synetec.plugindji.dji.controllers

import com.synetec.libplugins.plugin.video.codec.VideoCodec

/**
 * Wraps raw encoded bytes, of which only the first length bytes count.
 */
internal class EncodedFrame(data: ByteArray, length: Int) : VideoCodec.EncodedBuffer(data, length) {

    override fun isKeyFrame(): Boolean = true // treating all the frames as key frames

    /**
     * Every frame reports as not valid.
     */
    override fun isValid(): Boolean = false

}
