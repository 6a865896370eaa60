/*
 * Reduces the remote controller's three-position flight-mode switch to ONE, TWO or THREE. Any
 * other SDK value is mapped to UNDEFINED so the result can be compared with equals.
 */
package com.synetec.plugindji.dji.wrapper;

import dji.common.remotecontroller.HardwareState;

public enum FlightModeSwitch {
    ONE, TWO, THREE, UNDEFINED;

    /**
     * {@link dji.common.remotecontroller.HardwareState.FlightModeSwitch} wrapper.
     */
    public static FlightModeSwitch getValue(HardwareState.FlightModeSwitch flightModeSwitch) {
        switch (flightModeSwitch) {
            case POSITION_ONE:   return ONE;
            case POSITION_TWO:   return TWO;
            case POSITION_THREE: return THREE;
            default:             return UNDEFINED;
        }
    }
}
