// Stand-in for the DJI Mobile SDK (a device SDK): a DJI product.
package dji.sdk.base;

import dji.common.product.Model;
import dji.sdk.airlink.AirLink;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.gimbal.Gimbal;

public abstract class BaseProduct {

    public enum ComponentKey {
        FLIGHT_CONTROLLER, REMOTE_CONTROLLER, BATTERY, CAMERA, GIMBAL, AIR_LINK
    }

    public abstract Model getModel();

    public abstract String getFirmwarePackageVersion();

    public abstract Camera getCamera();

    public abstract Battery getBattery();

    public abstract AirLink getAirLink();

    public abstract Gimbal getGimbal();

    public abstract boolean isConnected();

    /** "None" once the product is disconnected. */
    @Override
    public String toString() {
        return isConnected() ? getModel().getDisplayName() : "None";
    }
}
