/*
 * Event handing a newly generated Mission object to subscribers filtering for this class.
 */
package com.synetec.plugindji.events.objects

import com.synetec.datastructs.mission.Mission
import com.synetec.plugindji.events.PluginEvent
import com.synetec.plugindji.events.PluginEventType

/**
 * Carries a generated mission.
 */
class MissionGeneratedEvent(val mission: Mission) : PluginEvent() {



    /**
     * The type-only Flowable yields MISSION_GENERATED without the mission.
     */
    override fun getEventType(): PluginEventType =
        PluginEventType.MISSION_GENERATED
}
