/*
 * Groups aircraft models by the switch position at which safe GPS mode is expected.
 * valueOf(BaseProduct) picks a group from the product's model, and matches compares a switch
 * reading with that group's position.
 */
package com.synetec.plugindji.dji.wrapper;

import dji.sdk.base.BaseProduct;

public enum FlightModeSwitchType {
    FAP(FlightModeSwitch.ONE), PSA(FlightModeSwitch.THREE), S1(FlightModeSwitch.ONE),
    MAVIC(FlightModeSwitch.TWO), SPARK(FlightModeSwitch.THREE), MAVIC2(FlightModeSwitch.THREE),
    UNKNOWN(FlightModeSwitch.UNDEFINED);

    /* remote control position at which we will reach safe GPS mode & be able to take off */
    private FlightModeSwitch mSafeGpsMode;

    FlightModeSwitchType(FlightModeSwitch safeGPSMode) {
        this.mSafeGpsMode = safeGPSMode;
    }

    /**
     * Identity comparison suffices because both sides are enum constants.
     */
    public boolean matches(FlightModeSwitch mode) {
        return this.mSafeGpsMode == mode;
    }

    /**
     * Overloads the enum's built-in valueOf(String). A null product or model, or any unlisted
     * model, gives UNKNOWN, which matches only an UNDEFINED reading. Example: PHANTOM_4 maps to
     * PSA, so matches(THREE) is true and matches(ONE) is false.
     */
    public static FlightModeSwitchType valueOf(BaseProduct product) {
        if (product == null || product.getModel() == null) {
            return UNKNOWN;
        } else {
            switch (product.getModel()) {
                case PHANTOM_3_STANDARD:
                case Phantom_3_4K:
                    return S1;
                case INSPIRE_1:case INSPIRE_1_PRO:case INSPIRE_1_RAW:
                case MATRICE_100: case MATRICE_600:
                case PHANTOM_3_PROFESSIONAL: case PHANTOM_3_ADVANCED:
                case A3: case N3:
                    return FAP;
                case PHANTOM_4: case PHANTOM_4_PRO: case PHANTOM_4_PRO_V2: case PHANTOM_4_RTK:
                case PHANTOM_4_ADVANCED: case INSPIRE_2:
                case MATRICE_200: case MATRICE_210: case MATRICE_210_RTK:
                    return PSA;
                case MAVIC_PRO: case MAVIC_AIR:
                    return MAVIC;
                case MAVIC_2: case MAVIC_2_PRO: case MAVIC_2_ZOOM:
                    return MAVIC2;
                case Spark:
                    return SPARK;
                default:
                    return UNKNOWN;
            }
        }
    }
}
