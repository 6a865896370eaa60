/*
 * Acts only on connection-state messages and ignores every other message. CONNECTED calls
 * startForeground with a freshly built notification; any other state, CONNECTING included, stops
 * the foreground and removes the notification. Each build first creates the notification channel,
 * whose id is the service's name, and the tap intent opens the service's launch activity class.
 */
package com.synetec.libplugins.plugin.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.synetec.datastructs.ConnectionState;
import com.synetec.libplugins.plugin.PluginService;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;

/**
 * Keeps the plug-in service in the foreground while its drone is connected: a notification named after the plug-in
 * opens the plug-in's launch screen. It follows the connection state the service dispatches.
 */
public class PluginBinding implements MessageListener {

    /**
     * Serves as both the notification id and the PendingIntent request code, so repeated CONNECTED
     * states replace one notification instead of adding more.
     */
    private static final int NOTIFICATION_ID = 1202;

    private final String appName;
    private final PluginService service;

    public PluginBinding(String appName, PluginService service) {
        this.appName = appName;
        this.service = service;
    }

    @Override
    public void onMessage(Message message) {
        if (!(message instanceof ConnectionStateMessage)) {
            return;
        }
        ConnectionState.State state = ((ConnectionStateMessage) message).getConnectionState().getState();
        if (state == ConnectionState.State.CONNECTED) {
            service.startForeground(NOTIFICATION_ID, buildNotification());
        } else {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }
    }

    private android.app.Notification buildNotification() {
        String channelId = service.getServiceName();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from API 26. Creating an existing channel id again adds no second
            // channel, so running this on every connect leaves one.
            manager.createNotificationChannel(new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_LOW));
        }
        // FLAG_IMMUTABLE is used because the tap intent needs no extras filled in by the system.
        PendingIntent openLauncher = PendingIntent.getActivity(service, NOTIFICATION_ID,
                new Intent(service, service.getLaunchActivityClass()), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(service, channelId)
                .setSmallIcon(app.env.R.drawable.ic_synetec_logo_compact)
                .setContentTitle(appName)
                .setContentIntent(openLauncher)
                .setOngoing(true)
                .build();
    }
}
