/*
 * Converts angles to gimbal pitch by negating and rounding, so 30.6 becomes -31.
 */
package com.synetec.plugindji.helpers;

import com.synetec.coreutils.GeoMath;
import com.synetec.datastructs.Position;

public class GimbalPitchUtils {

    private GimbalPitchUtils() {
    }

    public static int toGimbalPitch(double verticalAngle) {
        return Math.round((float) -verticalAngle);
    }

    public static int gimbalPitchBetween(Position point, Position drone) {
        double H = drone.getAltitude();
        double Hg = GeoMath.haversineDistance(drone.getLatitude(), drone.getLongitude(),
                point.getLatitude(), point.getLongitude());

        // alpha is the angle from vertical: altitude 100 and ground distance 100 give 45 degrees,
        // which becomes pitch -45.
        double alpha = Math.atan2(Hg, H);
        return GimbalPitchUtils.toGimbalPitch(90.0 - Math.toDegrees(alpha));
    }

}
