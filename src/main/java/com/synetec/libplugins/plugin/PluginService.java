package com.synetec.libplugins.plugin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Surface;

import com.synetec.datastructs.DroneState;
import com.synetec.libplugins.plugin.command.CommandServer;
import com.synetec.libplugins.plugin.command.CommandServerListener;
import com.synetec.libplugins.plugin.command.CommandTaskFactory;
import com.synetec.libplugins.plugin.command.chain.CommandSet;
import com.synetec.libplugins.plugin.takeoffitem.TakeOffItemPublisher;
import com.synetec.libplugins.plugin.telemetry.TelemetryPublisher;
import com.synetec.libplugins.plugin.utils.MessageDispatcher;
import com.synetec.libplugins.plugin.utils.PluginBinding;
import com.synetec.libplugins.ui.MissingApkDialogActivity;
import com.synetec.libplugins.ui.permissions.PermissionPrompt;

import io.reactivex.disposables.CompositeDisposable;

import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages plugin components on the system. This is the basis for any plugin.
 */
public abstract class PluginService extends Service implements CommandServerListener {

    /** Plugin actions happen in the service context triggered by the client context. */
    public enum PluginAction {
        COMMAND_TCP_PORT,
        COMMAND_REGISTER_VIDEO_SURFACE
    }

    private static final Logger LOG = LoggerFactory.getLogger(PluginService.class);

    /**
     * Guards initialize() and stopServices() so each runs only once per start.
     */
    private boolean started = false;

    /**
     * Root of all reactive disposables. Add any long lived reactive resource here and are automatically disposed on
     * service destruction. Add short live reactive resource like to single network call to disposables of the scope in
     * which they are created (when you subscribe to them).
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private TelemetryPublisher messageSender;
    protected DroneStateHolder droneStateHolder;
    private CommandServer commandExecutor;
    private TakeOffItemPublisher takeOffItemPublisher;
    private MessageDispatcher messageDispatcher;
    @SuppressWarnings("FieldCanBeLocal")
    private PluginBinding pluginBinding;
    private Intent bindIntent;
    private Messenger replyMessenger;
    private IncomingHandler incomingHandler;

    /**
     * Requests to communicate the {@link CommandServer} TCP port are postponed when the {@link CommandServer} is not yet
     * running. Therefore we store them here when they occur and reply to them post start up. The last action to perform
     * after the start-up sequence is executed is to flush all pending replies.
     */
    private Queue<Messenger> pendingReplies = new LinkedList<>();

    /**
     * Needs messageSender and commandExecutor already created. It is called from initialize()
     * after both exist.
     */
    private void registerCommands() {
        CommandTaskFactory factory = new CommandTaskFactory();
        factory.setResponder(commandExecutor);
        factory.setCommandSet(createCommandSet());
        factory.setServer(messageSender);
        commandExecutor.setTaskFactory(factory);
    }

    private synchronized void flushPendingReplies() {
        // Replies go out in the order the requests arrived. Synchronized with the request handler,
        // so a request that found the executor not yet running is queued before this runs.
        while (!pendingReplies.isEmpty()) {
            Messenger msgr = pendingReplies.remove();
            sendTcpPortReply(msgr);
        }
    }

    private void stopServices() {
        if (!started) {
            return;
        }

        commandExecutor.stop();
        messageSender.stop();

        started = false;
    }

    protected CommandServer getCommandExecutor() {
        return commandExecutor;
    }

    /**
     * Gets the drone state holder (the instance that remembers what the drone is doing)
     * @return the drone state holder
     */
    protected DroneStateHolder getDroneStateHolder() {
        return droneStateHolder;
    }

    protected Intent getBindIntent() {
        return bindIntent;
    }

    protected MessageDispatcher getMessageDispatcher() {
        return messageDispatcher;
    }

    public String getAppName() {
        return getResources().getString(app.plugin.res.R.string.app_name);
    }

    public Class getLaunchActivityClass() {
        String pkgName = getPackageName();
        PackageManager packageManager = getPackageManager();
        ComponentName name = packageManager.getLaunchIntentForPackage(pkgName).getComponent();
        String className = name.getClassName();
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LOG.error(e.toString());
            throw new RuntimeException(e);
        }

        return clazz;
    }

    public String getPluginPackageName() {
        return getPackageName();
    }

    public String getServiceName() {
        return getClass().getSimpleName();
    }

    protected TakeOffItemPublisher getTakeOffItemPublisher() {
        return takeOffItemPublisher;
    }

    public TelemetryPublisher getMessageSender() {
        return messageSender;
    }

    /**
     * Order matters: the publisher needs the holder and the executor, and the holder's channel and
     * sender are set before the executor starts. The method is synchronized and runs at most once
     * until stopServices().
     */
    protected final synchronized void initialize() {
        if (!started) {
            messageDispatcher = new MessageDispatcher();
            pluginBinding = new PluginBinding(getAppName(), this);
            messageDispatcher.subscribe(pluginBinding);

            commandExecutor = createCommandExecutor();
            droneStateHolder = createDroneStateHolder();

            messageSender = new TelemetryPublisher(droneStateHolder, commandExecutor);

            takeOffItemPublisher = createTakeOffItemPublisher();

            registerCommands();

            droneStateHolder.setMessageChannel(commandExecutor);
            droneStateHolder.setMessageSender(messageSender);

            commandExecutor.setMessageListener(messageDispatcher);
            messageSender.setDispatcher(messageDispatcher);

            // The executor reports back through this listener. onStarted() then flushes the TCP
            // port requests that arrived too early.
            commandExecutor.start(this);
            started = true;

            onPluginStarted();
        }
    }

    /**
     * Override to setup your {@link TakeOffItemPublisher}.
     */
    protected abstract TakeOffItemPublisher createTakeOffItemPublisher();

    /**
     * Create the command chain for the plugin.
     *
     * @return The factory creating the command chain.
     */
    protected abstract CommandSet createCommandSet();

    /**
     * Create the {@link DroneStateHolder} of this plugin. Overload if you need a specific
     * {@link DroneStateHolder} of a specialized plugin category.
     *
     * @return Create the drone state holder.
     */
    protected DroneStateHolder createDroneStateHolder() {
        return new DroneStateHolder(new DroneState());
    }

    /**
     * Create the {@link CommandServer} instance. Overload if you need a specialized command executor, i.e. your command
     * channel needs to do some specific network protocol.
     *
     * @return The command server instance.
     */
    protected CommandServer createCommandExecutor() {
        return new CommandServer();
    }

    /**
     * Override to decide whether the plugin should start on bind or later.
     *
     * @return Decide if we start the plugin on bind or not.
     */
    protected boolean shouldInitOnBind(){
        return true;
    }

    /**
     * Asks for the plugin permissions and calls {@link #onPermissionsGranted()} once the prompt completes.
     */
    protected void promptPermissions() {
        disposables.add(PermissionPrompt.promptAboutPluginPermissions(this).subscribe(
                bundles -> {
                    LOG.debug("promptAboutPluginPermissions#complete.");
                    onPermissionsGranted();
                },
                throwable -> LOG.error("promptAboutPluginPermissions#Error", throwable)));
    }

    @Override
    public void onRejected() {
        MissingApkDialogActivity.launchMissingApkDialog(this, String.format(getResources().getString(app.plugin.res.R.string.plugin_x_needs_update), getAppName()), getPluginPackageName(), getAppName());
    }

    @Override
    public void onStarted() {
        flushPendingReplies();
    }

    final class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            PluginAction[] actions = PluginAction.values();
            // msg.what is a PluginAction ordinal. Values out of range are passed to the base
            // Handler.
            if (msg.what < 0 || msg.what >= actions.length) {
                LOG.warn("Unknown plugin action: {}", msg.what);
                super.handleMessage(msg);
                return;
            }
            PluginAction a = actions[msg.what];
            switch (a) {

                case COMMAND_TCP_PORT: {
                    // if the Command Executor is not running, postpone the communication of the command channel
                    // port. The pending replies are sent once the command executor reports it has started.
                    synchronized (PluginService.this) {
                        if (commandExecutor == null || !commandExecutor.isRunning()) {
                            pendingReplies.add(msg.replyTo);
                            break;
                        }
                    }

                    sendTcpPortReply(msg.replyTo);
                }
                break;

                case COMMAND_REGISTER_VIDEO_SURFACE: {
                    LOG.trace("COMMAND_REGISTER_VIDEO_SURFACE received");
                    // msg.obj must be a Surface, or the cast throws.
                    onVideoSurface((Surface)msg.obj);
                }
                break;

            }

        }
    }

    /**
     * Incoming binder listener for plugin specific actions from clients.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LOG.debug("onBind({})", intent);
        bindIntent = intent;

        if (shouldInitOnBind()){
            initialize();
        }

        // Every bind creates a new handler and messenger. Earlier ones keep working for clients
        // that still hold them.
        incomingHandler = new IncomingHandler();
        replyMessenger = new Messenger(incomingHandler);
        return replyMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        LOG.debug("onCreate()");

        super.onCreate();

        promptPermissions();
    }

    @Override
    public void onDestroy() {
        // Reactive resources are disposed before the command server and publisher stop.
        disposables.dispose();
        stopServices();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LOG.debug("onUnbind({})", intent); // NOPMD
        bindIntent = null;
        return super.onUnbind(intent);
    }

    private void sendTcpPortReply(Messenger msgr) {
        // The port travels in arg1. what is the action ordinal, so the client can match the reply.
        Message msg = Message.obtain(null, PluginAction.COMMAND_TCP_PORT.ordinal(), commandExecutor.getPort(), 0);
        try {
            msgr.send(msg);
        } catch (RemoteException e) {
            LOG.error(e.toString());
        }
    }

    /**
     * Callback for when the permission prompt has completed.
     */
    protected void onPermissionsGranted() {
    }

    /**
     * To be implemented by subclasses which allows to use extra configuration to be done after the plugin Service is
     * started.
     */
    protected abstract void onPluginStarted();

    /**
     * To be implemented by subclasses which specifies what needs to be done when the application surface is available.
     *
     * @param surface the surface of the virtual display which is to be rendered by the camera.
     */
    protected abstract void onVideoSurface(Surface surface);

}
