/*
 * initialize registers a receiver for accessory-detach broadcasts on the application context. The
 * first broadcast, whatever accessory it names, unregisters the receiver and completes the
 * emitter, so each call waits for one detach.
 */
package app.plugin.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import io.reactivex.CompletableEmitter;

/** Completes when the plug-in's USB accessory is detached. */
public class PluginInitializer {

    private final CompletableEmitter emitter;

    public PluginInitializer(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    public void initialize(Context context) {
        // The application context keeps the registration valid beyond the caller's lifetime.
        Context appContext = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                appContext.unregisterReceiver(this);
                emitter.onComplete();
            }
        };
        // a system broadcast: no export flag needed
        appContext.registerReceiver(receiver, new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
    }
}
