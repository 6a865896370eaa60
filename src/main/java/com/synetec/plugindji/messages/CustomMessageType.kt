package com.synetec.plugindji.messages

/**
 * The "type" field of a custom message; it picks the message class when the JSON is read.
 */
enum class CustomMessageType {
    /**
     * Renaming a constant changes the type value written to and expected in the JSON.
     */
    SET_SIMULATOR,
    MEDIA_CREATED
}
