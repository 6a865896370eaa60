// Stand-in for the DJI Mobile SDK (a device SDK): the product models and their display names.
package dji.common.product;

/**
 * Lists only some of the SDK's models; the SDK's enum has more, among them UNKNOWN_AIRCRAFT.
 */
public enum Model {
    PHANTOM_3_STANDARD("Phantom 3 Standard"), Phantom_3_4K("Phantom 3 4K"), PHANTOM_3_ADVANCED("Phantom 3 Advanced"),
    PHANTOM_3_PROFESSIONAL("Phantom 3 Professional"), PHANTOM_4("Phantom 4"), PHANTOM_4_PRO("Phantom 4 Pro"),
    PHANTOM_4_PRO_V2("Phantom 4 Pro V2"), PHANTOM_4_ADVANCED("Phantom 4 Advanced"), PHANTOM_4_RTK("Phantom 4 RTK"),
    INSPIRE_1("Inspire 1"), INSPIRE_1_PRO("Inspire 1 Pro"), INSPIRE_1_RAW("Inspire 1 RAW"), INSPIRE_2("Inspire 2"),
    MATRICE_100("Matrice 100"), MATRICE_600("Matrice 600"), MATRICE_200("M200"), MATRICE_210("M210"),
    MATRICE_210_RTK("M210RTK"), A3("A3"), N3("N3"), MAVIC_PRO("Mavic Pro"), MAVIC_AIR("Mavic Air"), MAVIC_2("Mavic 2"),
    MAVIC_2_PRO("Mavic 2 Pro"), MAVIC_2_ZOOM("Mavic 2 Zoom"), Spark("Spark");

    private final String displayName;

    Model(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
