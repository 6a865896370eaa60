package com.synetec.plugindji.events.objects

import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Event for a taken image.
 */
class ImageTakenEvent(
        /**
         * The name of the image file.
         */
        val fileName: String,
        /**
         * The index of the image.
         */
        val index: Int) : PluginEvent() {


    /**
     * The type is constant; fileName and index are only available through getEventFlowable.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.IMAGE_TAKEN
}
