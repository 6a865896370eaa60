package com.synetec.coreutils;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Velocity;

/**
 * Checks only for NaN; infinities and values out of range pass.
 */
public class NavValidator {

    /**
     * Validate given Velocity checking for NaN values.
     *
     * @param vel The Velocity to validate.
     * @return true if valid, false otherwise
     */
    public static boolean isVelocityValid(Velocity vel) {
        // Only the speed and the three components are checked, so vel must not be null.
        return !Double.isNaN(vel.getSpeed()) && !Double.isNaN(vel.getVx()) && !Double
                .isNaN(vel.getVy()) && !Double.isNaN(vel.getVz());
    }

    /**
     * Validate given Position checking for NaN values.
     *
     * @param pos Position to be validated
     * @return true if valid, false otherwise
     */
    public static boolean isPositionValid(Position pos) {
        // The ASL reference must also be set for a position to count as valid.
        return !Double.isNaN(pos.getLatitude()) && !Double.isNaN(pos.getLongitude()) && !Double
                .isNaN(pos.getAltitude()) && !Double.isNaN(pos.getAslReference());
    }

    /**
     * Validate given Attitude checking for NaN values.
     *
     * @param att Attitude to be validated
     * @return true if valid, false otherwise
     */
    public static boolean isAttitudeValid(Attitude att) {
        return !Double.isNaN(att.getPitch()) && !Double.isNaN(att.getRoll()) && !Double.isNaN(att.getYaw());
    }
}
