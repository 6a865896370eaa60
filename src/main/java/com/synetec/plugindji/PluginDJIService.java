/*
 * Android service hosting the DJI plugin, whose PluginService base calls hooks here to create the
 * drone state holder, takeoff item publisher and command set, and to react to granted permissions
 * and plugin start. Its package-private fields are state shared with CommandFactory and the
 * commands it builds, such as the mission, recorder, video controller and active picture download.
 * Once permissions are granted it requests USB access and registers the product. Once the plugin
 * starts it creates the telemetry and analytics senders and adds the connection monitors. As the
 * download completion listener, it clears the stored download when a download finishes.
 */
package com.synetec.plugindji;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.Surface;

import app.env.BaseApplication;
import app.libraries.DelegatingStore;
import app.libraries.SharedPreferencesStore;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synetec.datastructs.ConnectionState;
import com.synetec.datastructs.DroneState;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.plugin.DroneStateHolder;
import com.synetec.libplugins.plugin.PluginService;
import com.synetec.libplugins.plugin.command.chain.CommandSet;
import com.synetec.libplugins.plugin.takeoffitem.TakeOffItemPublisher;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.plugin.utils.MessageListener;
import com.synetec.libplugins.plugin.utils.ZmqExceptionHandler;
import com.synetec.plugindji.commands.PictureDownloadCommand;
import com.synetec.plugindji.commands.SetSurfaceCommand;
import com.synetec.plugindji.flyingstate.FlyingStateSender;
import com.synetec.plugindji.connection.ConnectionManager;
import com.synetec.plugindji.connection.UsbPermissionHandler;
import com.synetec.plugindji.monitor.impl.AircraftStateMonitor;
import com.synetec.plugindji.monitor.impl.AppActivationHandler;
import com.synetec.plugindji.monitor.impl.FirmwareVersionLogger;
import com.synetec.plugindji.monitor.impl.ProductConnectionHandler;
import com.synetec.plugindji.crash.DjiCrashHandler;
import com.synetec.plugindji.mission.WaypointMissionController;
import com.synetec.plugindji.mission.messages.AutonomousMissionWatcher;
import com.synetec.plugindji.mission.messages.CustomMessageHandler;
import com.synetec.plugindji.dji.controllers.VideoController;
import com.synetec.plugindji.eventmap.AnalyticEventSender;
import com.synetec.plugindji.events.PluginEventManager;
import com.synetec.plugindji.takeoffitem.TakeoffItemDjiPublisher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginDJIService extends PluginService implements PictureDownloadCommand.DownloadCompletionListener {

    /**
     * Also used by the commands in this package for their trace messages.
     */
    static final Logger LOG = LoggerFactory.getLogger(PluginDJIService.class);

    final PluginEventManager eventBus = new PluginEventManager();
    final WaypointMissionController missionTracker = new WaypointMissionController();

    /**
     * Created empty and shared with the connection manager and USB handler at construction;
     * onCreate fills in its underlying store.
     */
    private final DelegatingStore settings = new DelegatingStore();
    final ConnectionManager connectionManager = new ConnectionManager(settings);
    private final UsbPermissionHandler usbPermissionHandler = new UsbPermissionHandler(settings);
    /**
     * Replaced on each startMission and null until the first one.
     */
    AutonomousMissionWatcher missionRecorder;
    CustomMessageHandler customMessageHandler;
    FlyingStateSender telemetryController;
    AnalyticEventSender analyticsController;
    Mission mission;
    MissionMode missionMode;
    /**
     * Set in createDroneStateHolder; createTakeOffItemPublisher and onPluginStarted pass it on, so
     * they need that hook to have run first.
     */
    PluginDji droneManager;
    VideoController videoController;
    /**
     * Volatile, so a write from one thread, such as onComplete clearing it, is seen by threads
     * that build or run commands.
     */
    volatile PictureDownloadCommand pictureDownload;

    private void installCrashHandlers() {
        Thread.setDefaultUncaughtExceptionHandler(new ZmqExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(new DjiCrashHandler(getBaseContext(), getCommandExecutor()));
    }

    @Override
    public IBinder onBind(final Intent intent) {
        LOG.info("Bind plugin DJI service.");
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        LOG.info("Create plugin DJI service.");
        LOG.debug("DJI SDK Version: {}", BuildConfig.DJI_SDK_VERSION);
        // The store is assigned before super.onCreate, so the components that already share
        // settings find it in place during the base class startup.
        settings.underlyingStore = new SharedPreferencesStore(getSharedPreferences("UserStore", Context.MODE_PRIVATE));
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LOG.info("Destroy plugin DJI service.");
        // Listeners may still be null if no mission was ever loaded; unsubscribeListeners skips nulls.
        unsubscribeListeners(missionRecorder, customMessageHandler);
        // telemetryController and analyticsController exist only once the plugin started.
        if (telemetryController != null) {
            telemetryController.destroySender();
            analyticsController.destroySender();
        }
        connectionManager.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        LOG.info("Unbind plugin DJI service.");
        return super.onUnbind(intent);
    }

    @Override
    protected DroneStateHolder createDroneStateHolder() {
        installCrashHandlers();
        // The drone state holder is also kept as droneManager, because commands and monitors need
        // its concrete type.
        droneManager = new PluginDji(new DroneState(), eventBus);
        return droneManager;
    }

    @Override
    protected TakeOffItemPublisher createTakeOffItemPublisher() {
        // Reads droneManager, so it depends on createDroneStateHolder having run.
        return new TakeoffItemDjiPublisher(getCommandExecutor(), getMessageDispatcher(), connectionManager, droneManager);
    }

    @Override
    protected void onPermissionsGranted() {
        final BaseApplication application = (BaseApplication) getApplication();
        // Logging setup runs again here, after permissions are granted, in addition to its run in
        // the application's onCreate.
        application.initLogging();
        usbPermissionHandler.requestUsbAccess(this);
        connectionManager.registerProduct(this);
        missionTracker.setEventBus(eventBus);
    }

    @Override
    protected void onPluginStarted() {
        telemetryController = new FlyingStateSender(eventBus, droneManager);
        telemetryController.initSender();

        analyticsController = new AnalyticEventSender(eventBus, FirebaseAnalytics.getInstance(this));
        analyticsController.initSender();

        // Each monitor is registered with the connection manager.
        connectionManager.addMonitor(new ProductConnectionHandler(droneManager, eventBus));
        connectionManager.addMonitor(new AircraftStateMonitor(droneManager));
        connectionManager.addMonitor(new AppActivationHandler(eventBus, this));
        connectionManager.addMonitor(new FirmwareVersionLogger());
        // Reports CONNECTING once the senders and monitors are in place.
        droneManager.setConnectionState(new ConnectionState(ConnectionState.State.CONNECTING));
    }

    /** Re-declared so that CommandFactory, in this package, reaches the framework's getters. */
    @Override
    protected TakeOffItemPublisher getTakeOffItemPublisher() {
        return super.getTakeOffItemPublisher();
    }

    @Override
    protected MessageDispatcher getMessageDispatcher() {
        return super.getMessageDispatcher();
    }

    @Override
    protected CommandSet createCommandSet() {
        return new CommandFactory(this);
    }

    @Override
    protected void onVideoSurface(Surface surface) {
        // Uses the videoController field directly, not CommandFactory's lazy getter, so it gets
        // whatever controller has already been created.
        new SetSurfaceCommand(videoController, surface).execute();
    }

    /**
     * Varargs; null entries are skipped, so callers can pass listeners that were never created.
     */
    void unsubscribeListeners(MessageListener... listeners) {
        for (MessageListener listener : listeners) {
            if (listener != null) {
                super.getMessageDispatcher().unsubscribe(listener);
            }
        }
    }

    @Override
    public void onComplete() {
        // Clearing the field makes later AbortDownloadCommand runs do nothing, and
        // fetchMissionPictures finds no earlier download to abort.
        pictureDownload = null;
    }
}
