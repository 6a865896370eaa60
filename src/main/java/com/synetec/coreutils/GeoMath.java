package com.synetec.coreutils;

import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import com.synetec.datastructs.Attitude;

public class GeoMath {

    public static class Offset {
        public double x;
        public double y;

        public Offset(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * calculates bearing [deg] from point 1 to point2
     *
     * @param lat1 point 1 latitude [deg]
     * @param lon1 point 1 longitude [deg]
     * @param lat2 point 2 latitude [deg]
     * @param lon2 point 2 longitude [deg]
     * @return bearing [deg] on a spherical trigonometry [-180, 180]
     */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double dLon = toRadians(lon2) - toRadians(lon1);

        double y = sin(dLon) * cos(toRadians(lat2));
        double x = cos(toRadians(lat1)) * sin(toRadians(lat2)) - sin(toRadians(lat1)) * cos(toRadians(
                lat2)) * cos(dLon);

        // atan2 gives [-PI, PI], so the result is already in [-180, 180] and 0 means north.
        return atan2(y, x) / Math.PI * 180.0;
    }

    /**
     * calculates distance between two points using Haversine formula
     *
     * @param lat1 [deg]
     * @param lon1 [deg]
     * @param lat2 [deg]
     * @param lon2 [deg]
     * @return distance in [m]
     */
    public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
        double az1 = toRadians(lon1);
        double az2 = toRadians(lon2);
        double el1 = toRadians(lat1);
        double el2 = toRadians(lat2);

        double dlon = az2 - az1;
        double dlat = el2 - el1;

        double a = sin(dlat / 2) * sin(dlat / 2) + cos(el1) * cos(el2) * sin(dlon / 2) * sin(dlon / 2);
        double c = 2 * atan2(sqrt(a), sqrt(1 - a));

        // Mean Earth radius of 6371 km, returned in meters.
        return c * 6371 * 1000;
    }

    /**
     * Calculates the position of a destination point from a start point, a
     * heading and a distance.
     *
     * @param lat1     Start point latitude [deg]
     * @param lon1     Start point longitude [deg]
     * @param distance Travel distance [m]
     * @param heading  Traveled heading [deg]
     * @return Destination point array latitude [deg] and longitude [deg]
     */
    public static double[] destinationPoint(double lat1, double lon1, double distance, double heading) {
        double lat2, lon2;
        heading = toRadians(heading);
        lat1 = toRadians(lat1);
        lon1 = toRadians(lon1);
        double R = 6371000.0;
        double d = distance / R;
        lat2 = asin(sin(lat1) * cos(d) + cos(lat1) * sin(d) * cos((heading)));
        // Longitude is not wrapped and may leave [-180, 180] after crossing the antimeridian.
        lon2 = lon1 + atan2(
                sin((heading)) * sin(d) * cos(lat1),
                cos(d) - sin(lat1) * sin(lat2));
        return new double[]{toDegrees(lat2), toDegrees(lon2)};
    }

    /**
     * Converts radians to degrees and wraps them, see {@link #wrapDegrees(double)}
     *
     * @param rad heading in radians
     * @return wrapped degrees in [-180,180] range
     */
    public static double wrapRadians(double rad) {
        double deg = toDegrees(rad);
        return wrapDegrees(deg);
    }

    /**
     * Wraps degrees to [-180,180] range.
     *
     * @param deg [deg]
     * @return wrapped degrees in [-180,180] range
     */
    public static double wrapDegrees(double deg) {
        while (deg < -180) {
            deg += 360;
        }
        while (deg > 180) {
            deg -= 360;
        }
        return deg;
    }

    /**
     * Wraps only from above; the angles passed in here are at least -PI, so the result stays in
     * [-180, 180].
     */
    private static double wrapDegreesUpper(double rad) {
        double deg = toDegrees(rad);
        while (deg > 180) {
            deg -= 360;
        }
        return deg;
    }

    public static Attitude quaternionToAttitude(double w, double x, double y, double z) {
        double r = atan2(2 * (w * x + y * z), 1 - 2 * (x * x + y * y));
        double p = 2 * (w * y - z * x);
        // Clamps to +-90 deg at gimbal lock; asin of an argument rounded just past 1 would give
        // NaN.
        p = abs(p) >= 1 ? (Math.PI / 2 * (p >= 0 ? 1 : -1)) : asin(p);
        double ya = atan2(2 * (w * z + x * y), 1 - 2 * (y * y + z * z));
        // Attitude takes yaw, pitch, roll in that order, all in degrees.
        return new Attitude(wrapDegreesUpper(ya), wrapDegreesUpper(p), wrapDegreesUpper(r));
    }

    public static Offset offsetForDistance(double distance) {
        // Fixed camera parameters; computeOffset works for any consistent length units, since r is
        // altitude/focalLength times the pixel pitch.
        return computeOffset(distance, 6.3175, 3.61, 4000, 3000);
    }

    public static Offset computeOffset(double altitude, double sensorWidth, double focalLength, double imageWidthPX, double imageHeightPX) {
        // scale the image size in pixels to ground units at the given altitude
        double r = sensorWidth * altitude * 100.0d / (focalLength * imageWidthPX);
        double x = imageWidthPX * r / 100.0;
        double y = imageHeightPX * r / 100.0;
        return new GeoMath.Offset(x, y);
    }

    /**
     * Builds the "deg/1,min/1,sec*100/100" rational form; example: 8.5 gives "8/1,30/1,0/100".
     * Negative input makes every part negative.
     */
    public static String toDmsString(double d) {
        StringBuilder result = new StringBuilder();
        int degrees = (int) d;
        double mTmp = (d % 1) * 60.0;
        int minutes = (int) mTmp;
        double sTmp = (mTmp % 1) * 60.0;
        int seconds = (int) (sTmp * 100.0);
        result.append(degrees);
        result.append("/");
        result.append("1,");
        result.append(minutes);
        result.append("/");
        result.append("1,");
        result.append(seconds);
        result.append("/");
        result.append("100");

        return result.toString();
    }
}
