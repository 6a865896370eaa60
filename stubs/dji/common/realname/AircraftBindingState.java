// Stand-in for the DJI Mobile SDK (a device SDK): whether the aircraft is bound to a DJI account.
package dji.common.realname;

public enum AircraftBindingState {
    UNBOUND, UNBOUND_BUT_CANNOT_SYNC, BOUND
}
