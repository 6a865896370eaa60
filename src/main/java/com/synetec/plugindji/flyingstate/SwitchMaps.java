/*
 * Holds three lookup arrays that turn an enum constant's ordinal into a small case number, so a
 * switch can branch on plugin events, DJI flight modes and flying states by plain int. Each array
 * is sized to its enum's constant count at class load and filled once in the static block.
 * Constants that are not listed keep the default 0, which matches no numbered case.
 */
package com.synetec.plugindji.flyingstate;

import com.synetec.datastructs.states.FlyingStateType;
import com.synetec.plugindji.events.PluginEventType;

import dji.common.flightcontroller.FlightMode;

/**
 * Ordinal lookup tables used by switches over plugin events, flight modes and flying states.
 */
public final class SwitchMaps {
    /**
     * Example: MISSION_ABORTED.ordinal() indexes the value 3, while any PluginEventType not set
     * below reads 0.
     */
    public static final int[] $SwitchMap$com$synetec$plugindji$events$PluginEventType = new int[PluginEventType.values().length];
    public static final int[] $SwitchMap$dji$common$flightcontroller$FlightMode;
    public static final int[] $SwitchMap$com$synetec$datastructs$states$FlyingStateType;

    static {
        $SwitchMap$com$synetec$plugindji$events$PluginEventType[PluginEventType.MISSION_STARTED.ordinal()] = 1;
        $SwitchMap$com$synetec$plugindji$events$PluginEventType[PluginEventType.FREE_FLIGHT_STARTED.ordinal()] = 2;
        $SwitchMap$com$synetec$plugindji$events$PluginEventType[PluginEventType.MISSION_ABORTED.ordinal()] = 3;
        $SwitchMap$com$synetec$plugindji$events$PluginEventType[PluginEventType.FREE_FLIGHT_FINISHED.ordinal()] = 4;
        $SwitchMap$com$synetec$plugindji$events$PluginEventType[PluginEventType.ABORT_RETURN_TO_LAUNCH.ordinal()] = 5;
        // The arrays are built in the same static block, so all three are filled before any switch
        // can read them.
        $SwitchMap$dji$common$flightcontroller$FlightMode = new int[FlightMode.values().length];
        $SwitchMap$dji$common$flightcontroller$FlightMode[FlightMode.AUTO_TAKEOFF.ordinal()] = 1;
        $SwitchMap$dji$common$flightcontroller$FlightMode[FlightMode.AUTO_LANDING.ordinal()] = 2;
        $SwitchMap$dji$common$flightcontroller$FlightMode[FlightMode.GO_HOME.ordinal()] = 3;
        $SwitchMap$com$synetec$datastructs$states$FlyingStateType = new int[FlyingStateType.values().length];
        $SwitchMap$com$synetec$datastructs$states$FlyingStateType[FlyingStateType.IN_MANUAL_FLYING.ordinal()] = 1;
        $SwitchMap$com$synetec$datastructs$states$FlyingStateType[FlyingStateType.LANDED.ordinal()] = 2;
        $SwitchMap$com$synetec$datastructs$states$FlyingStateType[FlyingStateType.LOITERING.ordinal()] = 3;
    }
}
