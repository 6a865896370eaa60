/*
 * Wraps a camera failure with its Throwable and a CameraErrorType naming the failed operation.
 */
package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

class CameraErrorEvent(
    val cameraErrorType: CameraErrorType,
    val error: Throwable
) : PluginEvent() {

    /**
     * Subscribers to the type-only Flowable see just CAMERA_ERROR, without the error.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.CAMERA_ERROR

    /**
     * Describes what kind of camera error has happened.
     */
    enum class CameraErrorType {
        STOP_INTERVAL_TRIGGERING
    }
}
