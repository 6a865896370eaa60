// Stand-in for the DJI Mobile SDK (a device SDK): the flight controller's modes the simulated aircraft flies in.
package dji.common.flightcontroller;

public enum FlightMode {
    GPS_ATTI, AUTO_TAKEOFF, AUTO_LANDING, GO_HOME, GPS_WAYPOINT
}
