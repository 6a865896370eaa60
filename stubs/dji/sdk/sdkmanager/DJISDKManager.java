// Stand-in for the DJI Mobile SDK (a device SDK): the SDK's entry point. Registration needs no key here (the app's
// manifest holds none) and succeeds; connecting brings up the simulated aircraft. Both answer through the app's
// callback on the SDK's thread. A test can make the aircraft lose its link with stopConnectionToProduct().
package dji.sdk.sdkmanager;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.base.SimClock;
import dji.sdk.mission.MissionControl;
import dji.sdk.products.Aircraft;

public final class DJISDKManager {

    private static final DJISDKManager INSTANCE = new DJISDKManager();

    private final LDMManager ldmManager = new LDMManager();
    private volatile SDKManagerCallback callback;
    private volatile Aircraft aircraft;
    private Context application;

    private DJISDKManager() {
    }

    public static DJISDKManager getInstance() {
        return INSTANCE;
    }

    public String getSDKVersion() {
        return "4.16.4";
    }

    public LDMManager getLDMManager() {
        return ldmManager;
    }

    public synchronized void registerApp(Context context, SDKManagerCallback callback) {
        Context app = context.getApplicationContext();
        if (app != application) {
            // Another app process: the simulated device starts afresh.
            if (aircraft != null) {
                aircraft.disconnect();
                aircraft = null;
            }
            SimClock.newSession();
            MissionControl.getInstance().destroyWaypointMissionOperator();
            application = app;
        }
        this.callback = callback;
        SimClock.post(() -> callback.onRegister(DJISDKError.REGISTRATION_SUCCESS));
    }

    /** False before registration. */
    public boolean startConnectionToProduct() {
        SDKManagerCallback current = callback;
        if (current == null) {
            return false;
        }
        SimClock.post(() -> {
            Aircraft product;
            synchronized (this) {
                if (aircraft == null) {
                    aircraft = new Aircraft(current);
                }
                product = aircraft;
                product.connect();
            }
            current.onProductConnect(product);
            BaseComponent[] components = product.components();
            for (BaseProduct.ComponentKey key : BaseProduct.ComponentKey.values()) {
                current.onComponentChange(key, null, components[key.ordinal()]);
            }
        });
        return true;
    }

    public void stopConnectionToProduct() {
        SimClock.post(() -> {
            Aircraft product = aircraft;
            SDKManagerCallback current = callback;
            if (product != null && product.isConnected()) {
                product.disconnect();
                if (current != null) {
                    current.onProductDisconnect();
                }
            }
        });
    }

    /** The connected product, or null. */
    public BaseProduct getProduct() {
        Aircraft product = aircraft;
        return product != null && product.isConnected() ? product : null;
    }

    public interface SDKManagerCallback {
        void onRegister(DJIError error);

        void onProductDisconnect();

        void onProductConnect(BaseProduct product);

        void onProductChanged(BaseProduct product);

        void onComponentChange(BaseProduct.ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent);

        void onInitProcess(DJISDKInitEvent event, int totalProcess);

        /**
         * This stub never calls this method, while the real SDK reports its database download
         * through it.
         */
        void onDatabaseDownloadProgress(long current, long total);
    }
}
