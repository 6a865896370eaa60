// Stand-in for the DJI Mobile SDK (a device SDK): whether the app is activated by a DJI account login.
package dji.common.realname;

public enum AppActivationState {
    LOGIN_REQUIRED, ACTIVATED
}
