package com.synetec.plugindji.events

/**
 * The kinds of event on the plugin's event bus, one for each class in events.objects; analytics
 * reports the constant's name.
 */
enum class PluginEventType {
    /**
     * Constants are kept in alphabetical order. Renaming one changes the name that analytics
     * reports.
     */
    ABORT_RETURN_TO_LAUNCH,
    CAMERA_ERROR,
    DRONE_CONNECTED,
    DRONE_DISCONNECTED,
    DRONE_FLIGHT_STATE,
    DRONE_POSITION,
    DRONE_REGISTERED,
    FLIGHT_MODE_SWITCHED,
    FREE_FLIGHT_FINISHED,
    FREE_FLIGHT_STARTED,
    GO_HOME_BUTTON,
    IMAGE_TAKEN,
    MISSION_ABORTED,
    MISSION_ERROR,
    MISSION_FINISHED,
    MISSION_GENERATED,
    MISSION_STARTED,
    REACHED_WAYPOINT,
    RETURN_TO_LAUNCH
}
