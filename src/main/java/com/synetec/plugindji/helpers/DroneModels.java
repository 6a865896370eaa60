package com.synetec.plugindji.helpers;

import dji.common.product.Model;
import dji.sdk.base.BaseProduct;

public class DroneModels {

    // Reference firmware release
    public static final String firmwareVersion = "03.02.10.00";

    private DroneModels() {
    }

    /**
     * Returns the commercial drone name
     */
    public static String getDisplayModelName(BaseProduct drone) {
        // Only the M200 family display names are expanded; any other name is returned unchanged.
        // A model not yet identified is reported as "UNKNOWN".
        if (drone.getModel() == null) {
            return "UNKNOWN";
        }
        String modelName = drone.getModel().getDisplayName();
        switch (modelName) {
            case "M200":
                return "Matrice 200";
            case "M210":
                return "Matrice 210";
            case "M210RTK":
                return "Matrice 210 RTK";
            default:
                return modelName;
        }
    }

    /**
     * Returns true if drone is Phantom 4 Pro
     */
    public static boolean isPhantom4Pro(BaseProduct drone) {
        // Either the original or the V2 model counts.
        return Model.PHANTOM_4_PRO.equals(drone.getModel())
                || Model.PHANTOM_4_PRO_V2.equals(drone.getModel());
    }

    /**
     * Returns true if the camera functionalities are supported (all models except Spark and Mavic Air)
     */
    public static boolean supportsCameraControl(BaseProduct drone) {
        // A null model yields false, so unknown products are treated as lacking camera control.
        if (drone.getModel() == null) {
            return false;
        }
        switch (drone.getModel()) {
            case Spark:
            case MAVIC_AIR:
                return false;
            default:
                return true;
        }
    }

    /**
     * Returns true if drone is Mavic Air or Mavic 2 Pro
     */
    public static boolean isMavicAirOrMavic2Pro(BaseProduct drone) {
        // A null model yields false.
        if (drone.getModel() == null) {
            return false;
        }
        switch (drone.getModel()) {
            case MAVIC_AIR:
            case MAVIC_2_PRO:
                return true;
            default:
                return false;
        }
    }


    public static boolean isNotSpark(BaseProduct drone) {
        // A null model yields false, so an unidentified product is not treated as non-Spark.
        if (drone.getModel() == null) {
            return false;
        }
        switch (drone.getModel()) {
            case Spark:
                return false;
            default:
                return true;
        }
    }
}
