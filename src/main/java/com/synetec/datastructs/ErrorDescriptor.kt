package com.synetec.datastructs

/**
 * @property errorCode A descriptor indicating which type of error occured, or none
 * @property productMessage A product-specific message with details about the error, or empty
 */
data class ErrorDescriptor @JvmOverloads constructor(
    val errorCode: ErrorCode = ErrorCode.NO_ERROR,
    val productMessage: String = ""
) {

    /**
     * @return whether that error descripter contains a particular code
     */
    @SuppressWarnings("all")
    fun hasCode(errorCode: ErrorCode): Boolean = this.errorCode == errorCode

    /**
     * @return whether that error descripter contains an error or not
     */
    fun hasError(): Boolean = errorCode != ErrorCode.NO_ERROR

    /**
     * Uses the enum constant name, so the default descriptor prints "Error: NO_ERROR - " with an
     * empty message; renaming a constant changes this text.
     */
    override fun toString(): String = "Error: ${errorCode.name} - $productMessage"

    /**
     * NO_ERROR is the default code and the only value hasError treats as no error, so FAILED and
     * every other code count as errors.
     */
    enum class ErrorCode {
        /** When connection is impossible */
        CONNECTION,
        /** When battery is too low for a mission */
        BATTERY_LEVEL,
        /** When the "Generate mission" failed */
        MISSION_GENERATE,
        /** When the "Start mission" failed */
        MISSION_START,
        /** When the "Finish mission" failed */
        MISSION_FINISH,
        /** When setting up the camera failed in one way (parameters) or another (stream) */
        CAMERA_SETUP,
        /** When taking a picture failed */
        PICTURE_TAKE,
        /** When picture synchronization failed */
        PICTURE_SYNC,
        /** When there's an issue related to the video stream */
        VIDEO_STREAM,
        /** When there's an issue related to the storage subsystem of a device */
        STORAGE,
        /** When there's an issue not related to any device */
        SDK_SIDE,
        /** Success case */
        NO_ERROR,
        /** Complete failure */
        FAILED
    }
}
