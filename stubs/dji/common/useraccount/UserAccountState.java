// Stand-in for the DJI Mobile SDK (a device SDK): the DJI user account's login state.
package dji.common.useraccount;

public enum UserAccountState {
    NOT_LOGGED_IN, AUTHORIZED
}
