/*
 * Binds to a plugin Android service through PluginConnector and sets up the message channels in a
 * chain of callbacks. When the service reports a TCP port, the client opens a
 * ReliableChannelClient on localhost at that port and asks over it for the telemetry port. The
 * reply creates a TelemetrySubscriber, sends a ConnectCommand with the stored username and
 * password, and then tells the ChannelStateListener. Every message the MessageRouter delivers
 * reaches onMessage, which republishes it and maps known plugin event names to analytics events.
 * Callers construct the client, set the credentials, call start or startWithListener, then send
 * commands or register a surface, and finally call stop. The router, channel and subscriber fields
 * are shared with callbacks that run on other threads.
 */
package com.synetec.libplugins.client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.synetec.coreutils.analytics.AnalyticsEvent;
import com.synetec.coreutils.analytics.events.CalibrateMagnetometerStartedEvent;
import com.synetec.coreutils.analytics.events.CalibrateMagnetometerSucceededEvent;
import com.synetec.coreutils.analytics.events.CalibrateRadiometricCameraCompletedEvent;
import com.synetec.coreutils.analytics.events.CalibrateRadiometricCameraStartedEvent;
import com.synetec.coreutils.analytics.events.DownloadFirmwareFinishedEvent;
import com.synetec.coreutils.analytics.events.DownloadFirmwareStartedEvent;
import com.synetec.coreutils.analytics.events.UpdateFirmwareFinishedEvent;
import com.synetec.coreutils.analytics.events.UpdateFirmwareStartedEvent;
import com.synetec.libplugins.client.dispatch.MessageRouter;
import com.synetec.libplugins.client.dispatch.TelemetrySubscriber;
import com.synetec.libplugins.client.reliableChannel.ReliableChannelClient;
import com.synetec.libplugins.plugin.utils.ZmqExceptionHandler;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.MessageType;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.ConnectCommand;
import com.synetec.libplugins.protocol.command.TelemetryTCPPortCommand;
import com.synetec.libplugins.protocol.message.response.PluginEventMessage;
import com.synetec.libplugins.protocol.message.response.TelemetryTCPPort;
import com.synetec.libplugins.ui.MissingApkDialogActivity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It implements the communication with the message router and the reliable channel.
 * It is a wrapper api
 */
public class PluginClient implements MessageListener {

    private static final Logger log = LoggerFactory.getLogger(PluginClient.class);

    /**
     * This flag is shared by every PluginClient, so only the first client constructed sets the
     * default handler.
     */
    private static boolean uncaughtHandlerInstalled = false;

    private MessageRouter messageRouter;
    private ReliableChannelClient reliableChannel;
    private TelemetrySubscriber telemetryChannel;
    private PluginConnector pluginConnector;
    private String username;
    private String password;
    private ChannelStateListener listener;
    /**
     * toSerialized makes accept calls from different threads reach subscribers one at a time.
     */
    private final Relay<Message> messageRelay = PublishRelay.<Message>create().toSerialized();
    /**
     * Receives the analytics events that onMessage maps from plugin event names.
     */
    private final Relay<AnalyticsEvent> eventRelay = PublishRelay.<AnalyticsEvent>create().toSerialized();
    /**
     * Set by startWithListener and cleared by stop, so binding happens at most once per start.
     */
    private boolean initialized = false;

    private Context context;
    private PluginInfo config;

    /** Based on intent */
    public PluginClient(Context context, Intent pluginIntent, String droneId) {
        installUncaughtHandler();
        initPluginIntent(context, pluginIntent, droneId);
    }

    /** Based on package name and service class id */
    public PluginClient(Context context, PluginInfo config, String droneId) {
        // context and config are kept only here; a client built from an Intent has no config, so
        // onBindFailed shows no missing-APK dialog for it.
        this.context = context;
        this.config = config;

        installUncaughtHandler();
        // config must be non-null. For example, package p and class Svc bind the component p.Svc
        // with action p.
        initPluginComponent(context, config.packageName, config.serviceClassName, droneId);
    }

    /**
     * Writes the selectedDroneId extra into the caller's own intent object, then hands it to a
     * fresh connector. Calling this again replaces the connector.
     */
    public void initPluginIntent(Context context, Intent pluginIntent, String selectedDrone) {
        this.pluginConnector = new PluginConnector(context);
        pluginIntent.putExtra("selectedDroneId", selectedDrone);
        this.pluginConnector.setPluginIntent(pluginIntent);
    }

    /**
     * Inits the plugin client
     */
    private void initPluginComponent(Context context, String packageName, String pluginServiceClass, String selectedDrone) {
        pluginConnector = new PluginConnector(context);
        pluginConnector.setPluginComponent(packageName, pluginServiceClass, selectedDrone);
    }

    /**
     * Installs once a default uncaught exception handler that logs the error
     * and requests garbage collection.
     */
    private void installUncaughtHandler() {
        if (!uncaughtHandlerInstalled) {
            Thread.setDefaultUncaughtExceptionHandler(new ZmqExceptionHandler(t -> {
                log.error("*** MOBILE-657 ********************************************************");
                log.error(t.getLocalizedMessage());
                System.gc();
                System.gc();
                System.gc();
            }));

            uncaughtHandlerInstalled = true;
        }
    }

    /**
     * Returns this for chaining. The value is read only when the telemetry port reply arrives, so
     * it must be set before then to go into the ConnectCommand.
     */
    public PluginClient setUsername(String username) {
        this.username = username;
        return this;
    }

    /**
     * Runs on the thread that PluginConnector starts for the port reply. It replaces
     * reliableChannel, then requests the telemetry port over that channel.
     */
    private void connectChannel(String url) {
        // Replies are routed through messageRouter, which startWithListener creates before
        // binding.
        reliableChannel = new ReliableChannelClient(url, messageRouter);
        reliableChannel.start();
        try {
            // reliableChannel must already be assigned here, because sendTelemetryPortCommand does
            // nothing while it is null.
            sendTelemetryPortCommand(createTelemetryListener());
        } catch (IllegalChannelStateException e) {
            // On failure the reliable channel stays started, but no telemetry subscriber is
            // created.
            log.error("Channel error", e);
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * Builds the handler for the telemetry-port reply. It opens the subscriber on the reported
     * port, then logs in with the current username and password. It reports onConnected only after
     * that command is sent without an exception.
     */
    private MessageListener createTelemetryListener() {
        return new EmptyMessageListener() {
            @Override
            public void onTelemetryPort(TelemetryTCPPort telemetryTCPPort) {
                int telemetryPort = telemetryTCPPort.getPort();
                log.debug("Telemetry port: " + telemetryPort);
                // Replaces telemetryChannel; stop() stops whichever subscriber is current.
                telemetryChannel = new TelemetrySubscriber(telemetryPort, messageRouter);
                try {
                    reliableChannel.sendCommand(new ConnectCommand(username, password));
                    if (listener != null) {
                        listener.onConnected();
                    }
                } catch (IllegalChannelStateException e) {
                    log.error("Illegal state on reliable channel", e);
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        };
    }

    private void registerPluginCallbacks() {
        pluginConnector.bind(new PluginCallback() {
            private io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();

            @Override
            public void onTelemetryPort(int port) {
                String url = "tcp://localhost:" + port;
                connectChannel(url);
            }

            @Override
            public void onSurfaceReady(Surface surface) {
            }

            @Override
            public void onServiceDisconnected() {
                // Losing the service is reported as onError; the channels are stopped only by
                // stop().
                if (listener != null) {
                    listener.onError();
                }
                disposable.dispose();
            }

            @Override
            public void onBindFailed() {
                if (config != null) {
                    // Formats the plugin name into the not-installed string and opens the dialog
                    // before the listener is told.
                    MissingApkDialogActivity.launchMissingApkDialog(context, String.format(context.getResources().getString(app.plugin.res.R.string.plugin_x_not_installed), config.name), config.packageName, config.name);
                }
                if (listener != null) {
                    listener.onNotInstalled();
                }
            }
        });
    }

    /**
     * Create a new subscriber and REQ forwarder to listen for messaged
     * It stablish the communication with the messageRouter for the plugin.
     */
    public void start() {
        startWithListener(null, false);
    }

    /**
     * Synchronized together with the initialized flag, so two concurrent starts cannot both bind.
     * A second call before stop is logged and ignored, and its listener is not stored.
     * useMainThread chooses a router that posts dispatch to the main looper.
     */
    public synchronized void startWithListener(ChannelStateListener newListener, boolean useMainThread) {
        if (initialized) {
            log.debug("Already initialized... ignoring...");
            return;
        }

        // May be null; every use of listener checks for null first.
        this.listener = newListener;
        // The router must exist before binding, because channel setup after the port reply uses
        // messageRouter.
        setUpMessageRouter(useMainThread);
        // Binding is asynchronous, but when bindService returns false, onBindFailed runs inside
        // this call.
        registerPluginCallbacks();
        // Set even when binding failed, so further starts are ignored until stop().
        initialized = true;
    }

    /**
     * Create a new Dispatcher to be used to dispatch messages from plugin through IPC
     */
    private void setUpMessageRouter(boolean useMainThread) {
        messageRouter = createClient(useMainThread);
        // The client registers itself, so every routed message reaches onMessage.
        messageRouter.addListener(this);
    }

    protected MessageRouter createClient(boolean useMainThread) {
        // Subclasses can return a different router; with useMainThread the router is wrapped so
        // that dispatch runs on the main looper.
        return useMainThread ? new MainThreadMessageRouter(new MessageRouter()) : new MessageRouter();
    }

    /**
     * Stop and dispose the clients
     */
    public void stop() {
        // Only valid after a start; messageRouter is null before the first one. Channels are kept
        // after stopping, so they are stopped again on the next stop.
        messageRouter.removeListener(this);
        if (reliableChannel != null) {
            reliableChannel.stop();
        }
        if (telemetryChannel != null) {
            telemetryChannel.stop();
        }
        // PluginConnector logs an unregistered connection instead of throwing.
        pluginConnector.unbind();
        // Lets a later startWithListener build a new router and bind again.
        initialized = false;
    }

    /**
     * Send command to get the port from plugin of telemetry channel
     * @param listener
     * @throws IllegalChannelStateException
     */
    private void sendTelemetryPortCommand(TelemetryPortListener listener) throws IllegalChannelStateException {
        // Does nothing until a channel exists. With a listener, the request carries a handler for
        // replies of type TELEMETRY_TCP_PORT, and the wrapper forwards only the port callback.
        if (reliableChannel == null) {
            log.warn("reliableChannelClient not ready: ignoring sendTelemetryTCPPortCommand()");
            return;
        }
        TelemetryTCPPortCommand command = new TelemetryTCPPortCommand();
        if (listener == null) {
            reliableChannel.sendCommand(command);
        } else {
            MessageListener specificListener = new EmptyMessageListener() {
                @Override
                public void onTelemetryPort(TelemetryTCPPort telemetryTCPPort) {
                    listener.onTelemetryPort(telemetryTCPPort);
                }
            };
            reliableChannel.sendCommandWithHandler(command, specificListener, MessageType.TELEMETRY_TCP_PORT);
        }
    }

    @Override
    public void onMessage(Message message) {
        // Every message is republished first; plugin events are then also mapped to analytics
        // events.
        messageRelay.accept(message);

        if (message instanceof PluginEventMessage) {
            PluginEventMessage event = (PluginEventMessage) message;
            // Matching is exact and case-sensitive, and names not listed produce no analytics
            // event.
            switch (event.getEventName()) {
                case "download_firmware_started":
                    eventRelay.accept(new DownloadFirmwareStartedEvent());
                    break;
                case "download_firmware_finished":
                    eventRelay.accept(new DownloadFirmwareFinishedEvent());
                    break;
                case "update_firmware_started":
                    eventRelay.accept(new UpdateFirmwareStartedEvent());
                    break;
                case "update_firmware_finished":
                    eventRelay.accept(new UpdateFirmwareFinishedEvent());
                    break;
                case "calibrate_magnetometer_started":
                    eventRelay.accept(new CalibrateMagnetometerStartedEvent());
                    break;
                case "calibrate_magnetometer_succeeded":
                    eventRelay.accept(new CalibrateMagnetometerSucceededEvent());
                    break;
                case "calibrate_radiometric_camera_started":
                    eventRelay.accept(new CalibrateRadiometricCameraStartedEvent());
                    break;
                case "calibrate_radiometric_camera_completed":
                    eventRelay.accept(new CalibrateRadiometricCameraCompletedEvent());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns false before the channel exists, so commands sent that early are dropped instead
     * of thrown.
     */
    public boolean sendCommand(Command command) throws IllegalChannelStateException {
        if (reliableChannel == null) {
            log.warn("reliableChannelClient not ready: ignoring sendCommand()");
            return false;
        }
        // Channel exceptions propagate to the caller here, unlike the internal sends, which turn
        // them into onError.
        reliableChannel.sendCommand(command);
        return true;
    }

    /**
     * Delegate to the plugin connector the registration of a video surface
     * @param surface the surface which will receive the video
     */
    public void registerVideoSurface(Surface surface) {
        // Valid only after start, because the connector's connection is created in bind; before
        // the service connects, the surface is held and sent later.
        pluginConnector.registerVideoSurface(surface);
    }


    public Flowable<Message> observeMessages() {
        // DROP discards messages a subscriber has not requested. Because the relay is hot,
        // subscribers see only messages that arrive after they subscribe.
        return messageRelay.toFlowable(BackpressureStrategy.DROP);
    }

    public Flowable<AnalyticsEvent> observeEvents() {
        // BUFFER keeps every analytics event for slow subscribers; these are merged with the
        // missing-APK dialog's analytics bus.
        return Flowable.merge(
                eventRelay.toFlowable(BackpressureStrategy.BUFFER),
                MissingApkDialogActivity.Companion.getRxAnalyticsBusFlowable());
    }

    @Override
    public void onTelemetryPort(TelemetryTCPPort telemetryTCPPort) {}

    public PluginClient setPassword(String password) {
        // Read together with username when the ConnectCommand is built, so it must be set before
        // the telemetry port reply arrives.
        this.password = password;
        return this;
    }

    /**
     * Posts each dispatch to the Android main looper, so listeners such as onMessage run on the
     * main thread and dispatch returns before delivery.
     */
    private static class MainThreadMessageRouter extends MessageRouter {
        private Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadMessageRouter(MessageRouter dispatcher) {
            super(dispatcher);
        }

        @Override
        public void dispatch(final Message message) {
            handler.post(() -> {
                try {
                    MainThreadMessageRouter.super.dispatch(message);
                } catch (IllegalArgumentException e) {
                    log.error(e.toString());
                }
            });
        }
    }

}
