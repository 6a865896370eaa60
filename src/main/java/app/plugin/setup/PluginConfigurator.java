/*
 * Finds the attached USB accessory whose manufacturer and model both match, then emits true at
 * once when access is already held, or asks the system and emits the user's answer from a receiver
 * that unregisters after one broadcast; no match is emitted as an error. configure writes every
 * entry as a string into the plugin_setup preferences that PluginConnector also uses. Both methods
 * report through the one SingleEmitter, so only the first result reaches the subscriber.
 */
package app.plugin.setup;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;

import io.reactivex.SingleEmitter;

import java.util.Map;

/**
 * Asks the user for access to the plug-in's USB accessory (the remote controller) and emits the answer; also stores
 * the plug-in's settings.
 */
public class PluginConfigurator {

    /**
     * The receiver's filter and the request intent use this same action; if they differed, the
     * answer would never arrive.
     */
    static final String ACTION_USB_PERMISSION = "app.plugin.setup.USB_PERMISSION";
    static final String PREFERENCES = "plugin_setup";

    private final SingleEmitter<Boolean> emitter;

    public PluginConfigurator(SingleEmitter<Boolean> emitter) {
        this.emitter = emitter;
    }

    /** Emits whether access to the accessory made by {@code pluginName}, model {@code model}, is granted. */
    public void connect(Context context, String pluginName, String model) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbAccessory accessory = null;
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        // getAccessoryList gives null when nothing is attached, which ends in the no-accessory
        // error.
        if (accessories != null) {
            for (UsbAccessory candidate : accessories) {
                // When several accessories match, the last one in the list is kept.
                if (pluginName.equals(candidate.getManufacturer()) && model.equals(candidate.getModel())) {
                    accessory = candidate;
                }
            }
        }
        if (accessory == null) {
            emitter.onError(new IllegalStateException("No USB accessory " + pluginName + " " + model));
            return;
        }
        if (usbManager.hasPermission(accessory)) {
            emitter.onSuccess(true);
            return;
        }
        Context appContext = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                appContext.unregisterReceiver(this);
                // A broadcast without the extra counts as refused.
                emitter.onSuccess(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
        // setPackage makes the broadcast explicit to this app, which a not-exported receiver needs
        // in order to get it.
        Intent request = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        // FLAG_MUTABLE lets the system add EXTRA_PERMISSION_GRANTED to this broadcast.
        usbManager.requestPermission(accessory,
                PendingIntent.getBroadcast(context, 0, request, PendingIntent.FLAG_MUTABLE));
    }

    /** Stores the plug-in's settings and emits whether they were written. */
    public void configure(Context context, Map<String, String> settings) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously and returns false on failure; an empty map still commits and
        // emits that result.
        emitter.onSuccess(editor.commit());
    }
}
