/*
 * Binds to the plugin's Android service using the intent from setPluginIntent or
 * setPluginComponent, and talks to it through Messenger messages. Once connected, it sends a
 * COMMAND_TCP_PORT request. ReplyHandler receives the reply and passes the port to
 * PluginCallback.onTelemetryPort on a new thread. Video surfaces are sent as
 * COMMAND_REGISTER_VIDEO_SURFACE and are held until the messenger exists. Callers must set the
 * intent first, then bind, and only then register a surface or unbind.
 */
package com.synetec.libplugins.client;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Surface;

import com.synetec.libplugins.plugin.PluginService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the connection to the plugin Android Service
 */
public class PluginConnector {

    private static final Logger logger = LoggerFactory.getLogger(PluginConnector.class);
    private Context context;
    private ServiceConnection serviceConnection;

    PluginConnector(Context context) {
        this.context = context;
    }

    /** Intent of the plugin service to bind */
    private Intent pluginIntent;

    public void setPluginIntent(Intent pluginIntent) {
        this.pluginIntent = pluginIntent;
    }

    public void setPluginComponent(String pluginPackage, String pluginClass, String selectedDrone) {
        Intent intent = new Intent();
        // For example, package p and class Svc give the class name p.Svc; the action is the
        // package name itself.
        intent.setClassName(pluginPackage, pluginPackage + "." + pluginClass);
        intent.setAction(pluginPackage);
        intent.putExtra("selectedDroneId", selectedDrone);
        this.pluginIntent = intent;
    }

    /**
     *
     * @param callback processes the messages received from the plugin REQ-REP.
     */
    public synchronized void bind(PluginCallback callback) {
        // Binding needs an intent from setPluginIntent or setPluginComponent.
        if (pluginIntent == null) {
            throw new RuntimeException("setPluginIntent(...) should be called before binding!");
        }
        serviceConnection = new PluginServiceConnection(callback);
        // BIND_AUTO_CREATE starts the service if it is not running; BIND_ABOVE_CLIENT marks the
        // service as more important than this app.
        if (context.bindService(pluginIntent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT)) {
            logger.debug("Plugin bound!");
        } else {
            // The failure is reported on the caller's thread. serviceConnection was still
            // replaced, so a later unbind reaches the IllegalArgumentException branch.
            callback.onBindFailed();
        }
    }

    /**
     * Valid only after bind(), because the connection is created there; the surface is sent
     * through the messenger set in onServiceConnected, or once it is set when the connection is
     * still pending.
     */
    public void registerVideoSurface(Surface surface) {
        logger.trace("registerVideoSurface");
        ((PluginServiceConnection) serviceConnection).registerVideoSurface(surface);
    }

    public synchronized void unbind() {
        try {
            logger.debug("Plugin unbind!");
            // Android throws IllegalArgumentException for a connection that is not registered, for
            // example a second unbind or one after a failed bind.
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            logger.error("IllegalArgumentException unbinding service.");
        }
    }

    private class PluginServiceConnection implements ServiceConnection {

        private PluginCallback callback;
        private Messenger messenger;
        /**
         * A surface registered before the service connected; onServiceConnected sends it and
         * clears it.
         */
        private Surface pendingSurface;

        public PluginServiceConnection(PluginCallback callback) {
            this.callback = callback;
        }

        @Override
        public synchronized void onServiceConnected(ComponentName className, IBinder service) {
            logger.debug("Plugin service connected!");
            // A non-null messenger marks the connection as ready for registerVideoSurface.
            messenger = new Messenger(service);

            /* Send REQ asking for the telemetry port */
            Message msg = Message.obtain(null, PluginService.PluginAction.COMMAND_TCP_PORT.ordinal());
            /* Assign the REP handler */
            msg.replyTo = new Messenger(new ReplyHandler());
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Both methods are synchronized on this connection, so a surface cannot be stored as
            // pending after the messenger is set.
            if (pendingSurface != null) {
                registerVideoSurface(pendingSurface);
                pendingSurface = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            logger.debug("Plugin service disconnected!");
            callback.onServiceDisconnected();
        }

        public synchronized void registerVideoSurface(Surface surface) {
            logger.trace("registerVideoSurface");
            if (messenger == null) {
                // Not connected yet: onServiceConnected sends it.
                pendingSurface = surface;
                return;
            }
            Message msg = Message.obtain(null, PluginService.PluginAction.COMMAND_REGISTER_VIDEO_SURFACE.ordinal());
            // The surface travels in obj for the service to use.
            msg.obj = surface;
            try {
                logger.trace("registerVideoSurface - send COMMAND_REGISTER_VIDEO_SURFACE");
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @SuppressLint("HandlerLeak")
        class ReplyHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {
                // msg.what is mapped back by ordinal, so both sides must share the enum's order.
                final PluginService.PluginAction action = PluginService.PluginAction.values()[msg.what];
                final Message copyMsg = new Message();
                // Copied because the looper recycles msg after handleMessage returns, while the
                // worker thread reads it later.
                copyMsg.copyFrom(msg);
                // The work moves off the looper thread, so onTelemetryPort and the channel setup
                // it triggers run on this new thread.
                new Thread(() -> {
                    switch (action) {
                        case COMMAND_TCP_PORT: {
                            // The service puts the port in arg1.
                            int port = copyMsg.arg1;
                            callback.onTelemetryPort(port);
                            break;
                        }
                        default:
                            logger.error("Unexpected action");
                            break;
                    }
                }).start();
            }
        }

    }

}
