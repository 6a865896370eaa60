/*
 * Connects the app to a plugin client. Command methods build a protocol Command and hand it to the
 * current client. Messages from the client, and plugin-state messages made by the channel
 * listener, are merged into one relay that subscribers read through ofType. connectTo must run
 * before any command can go out; until then, sends are logged and dropped. A DISCONNECTED state
 * triggers a reconnect to the same client after one second, while an illegal channel state during
 * a send triggers one immediately.
 */
package app.plugin;

import android.view.Surface;

import androidx.annotation.NonNull;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.synetec.datastructs.ApproachSector;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.NavigationVector;
import com.synetec.datastructs.mission.Mission;
import com.synetec.libplugins.client.ChannelStateListener;
import com.synetec.libplugins.client.IllegalChannelStateException;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.command.AbortFetchMissionPicturesCommand;
import com.synetec.libplugins.protocol.command.AbortMissionCommand;
import com.synetec.libplugins.protocol.command.AbortReturnToLaunchCommand;
import com.synetec.libplugins.protocol.command.BeginTakeoffItemListCommand;
import com.synetec.libplugins.protocol.command.BroadcastCommand;
import com.synetec.libplugins.protocol.command.Command;
import com.synetec.libplugins.protocol.command.ConnectCommand;
import com.synetec.libplugins.protocol.command.CustomCommand;
import com.synetec.libplugins.protocol.command.DisableLivePreviewCommand;
import com.synetec.libplugins.protocol.command.DisableVendorLoggingCommand;
import com.synetec.libplugins.protocol.command.DisableVideoCommand;
import com.synetec.libplugins.protocol.command.EnableLivePreviewCommand;
import com.synetec.libplugins.protocol.command.EnableVendorLoggingCommand;
import com.synetec.libplugins.protocol.command.EnableVideoCommand;
import com.synetec.libplugins.protocol.command.EndTakeoffItemListCommand;
import com.synetec.libplugins.protocol.command.FetchMissionPicturesCommand;
import com.synetec.libplugins.protocol.command.GenerateMissionCommand;
import com.synetec.libplugins.protocol.command.ListMissionPicturesCommand;
import com.synetec.libplugins.protocol.command.NavigationEmergencyCommand;
import com.synetec.libplugins.protocol.command.NavigationLandCommand;
import com.synetec.libplugins.protocol.command.NavigationTakeoffCommand;
import com.synetec.libplugins.protocol.command.NavigationVectorCommand;
import com.synetec.libplugins.protocol.command.PluginEventCommand;
import com.synetec.libplugins.protocol.command.ReturnToLaunchCommand;
import com.synetec.libplugins.protocol.command.SaveMissionArtifactsCommand;
import com.synetec.libplugins.protocol.command.SetApproachSectorCommand;
import com.synetec.libplugins.protocol.command.SetLocaleCommand;
import com.synetec.libplugins.protocol.command.StartMissionCommand;
import com.synetec.libplugins.protocol.command.TakePictureCommand;
import com.synetec.libplugins.protocol.message.Consumable;
import com.synetec.libplugins.protocol.message.PluginStateMessage;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginController
{

    private static final Logger LOG = LoggerFactory.getLogger(PluginController.class);

    /**
     * Pause between a DISCONNECTED state message and the reconnect attempt, applied by delay in
     * monitorPluginState.
     */
    private static final int RECONNECT_DELAY_MS = 1000;

    /**
     * Publish relay shared by client messages and listener-generated state messages. toSerialized
     * lets both sources push from different threads. Subscribers only see items emitted after they
     * subscribe.
     */
    private final Relay<com.synetec.libplugins.protocol.Message> messages;
    /**
     * One listener is reused on every connectTo, so state messages from any client always reach
     * the same relay.
     */
    private final ChannelStateListener clientListener;

    /**
     * The current client, which is null before connectTo and after disconnect. It is volatile
     * because sendCommand, reconnect and registerVideoSurface read it without locking; each copies
     * it into a local before the null check.
     */
    private volatile PluginClient client;
    /**
     * Subscription that forwards the current client's messages into the relay. It is disposed on
     * disconnect so that an old client no longer feeds the relay.
     */
    private volatile Disposable disposable;

    public PluginController() {
        // The relay must exist before the listener and the state monitor, since both push to it or
        // subscribe to it.
        this.messages = PublishRelay.<Message>create().toSerialized();
        this.clientListener = createClientListener();
        // This subscription lasts for the controller's lifetime; its Disposable is not stored.
        this.monitorPluginState();
    }

    private ChannelStateListener createClientListener() {
        // Maps channel callbacks to state messages in the relay: onConnected gives CONNECTED,
        // onError gives DISCONNECTED, and onNotInstalled gives NOT_FOUND. Only DISCONNECTED leads
        // to a reconnect.
        return new ChannelStateListener() {
            @Override
            public void onConnected() {
                messages.accept(new PluginStateMessage(PluginStateMessage.PluginState.CONNECTED));
            }

            @Override
            public void onError() {
                messages.accept(new PluginStateMessage(PluginStateMessage.PluginState.DISCONNECTED));
            }

            @Override
            public void onNotInstalled() {
                messages.accept(new PluginStateMessage(PluginStateMessage.PluginState.NOT_FOUND));
            }
        };
    }

    // Reconnects after the plugin reports a disconnect, once the state has settled.
    private void monitorPluginState() {
        // Each DISCONNECTED message is delayed on RxJava's computation scheduler and then triggers
        // reconnect. For example, an onError at t=0 reconnects at about t=1000 ms. Two errors 200
        // ms apart produce two separate reconnects.
        this.ofType(PluginStateMessage.class)
                .filter(new Predicate<PluginStateMessage>() {
                    @Override
                    public boolean test(PluginStateMessage stateMessage) {
                        return stateMessage.getPluginState() == PluginStateMessage.PluginState.DISCONNECTED;
                    }
                })
                .delay(RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<PluginStateMessage>() {
                    @Override
                    public void accept(PluginStateMessage pluginStateMessage) {
                        reconnect();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error ends this stream, so no further automatic reconnects happen
                        // after it.
                        LOG.error("Error monitoring plugin state.", throwable);
                    }
                });
    }

    private void reconnect() {
        // The volatile field is read once, so a concurrent disconnect cannot clear it between the
        // check and the use. When no client is set, as after disconnect, a pending delayed
        // reconnect does nothing.
        final PluginClient client = this.client;
        if (client != null) {
            LOG.warn("Plugin was disconnected. Will attempt reconnect");
            // connectTo first stops the client and disposes its message subscription, then
            // resubscribes and restarts the same instance.
            this.connectTo(client);
        }
    }

    /**
     * This wrapper and the other plain command wrappers ignore sendCommand's boolean, so a failed
     * send shows only in the log.
     */
    public void abortFetchMissionPictures() {
        this.sendCommand(new AbortFetchMissionPicturesCommand());
    }

    public void disableLivePreview() {
        this.sendCommand(new DisableLivePreviewCommand());
    }

    public void listMissionPictures(final File file) {
        this.sendCommand(new ListMissionPicturesCommand(file));
    }

    public void fetchMissionPictures(final File file) {
        this.sendCommand(new FetchMissionPicturesCommand(file));
    }

    public void broadcast() {
        this.sendCommand(new BroadcastCommand());
    }

    public void disableVendorLogging() {
        this.sendCommand(new DisableVendorLoggingCommand());
    }

    public void disableVideo() {
        this.sendCommand(new DisableVideoCommand());
    }

    public void enableVideo() {
        this.sendCommand(new EnableVideoCommand());
    }

    public void endTakeoffItemList() {
        this.sendCommand(new EndTakeoffItemListCommand());
    }

    public void navigationEmergency() {
        this.sendCommand(new NavigationEmergencyCommand());
    }

    public void navigationLand() {
        this.sendCommand(new NavigationLandCommand());
    }

    public void returnToLaunch() {
        this.sendCommand(new ReturnToLaunchCommand());
    }

    public void navigationTakeoff() {
        this.sendCommand(new NavigationTakeoffCommand());
    }

    public void abortReturnToLaunch() {
        this.sendCommand(new AbortReturnToLaunchCommand());
    }

    public void saveMissionArtifacts(final File file) {
        this.sendCommand(new SaveMissionArtifactsCommand(file));
    }

    public void takePicture() {
        this.sendCommand(new TakePictureCommand());
    }

    public void abortMission() {
        this.sendCommand(new AbortMissionCommand());
    }

    /**
     * Synchronized with connectTo so that teardown and setup do not interleave. The forwarding
     * subscription is disposed before the client is stopped, so messages emitted while stopping no
     * longer reach the relay. Clearing the field turns later sends and delayed reconnects into
     * no-ops. A repeated call does nothing.
     */
    public synchronized void disconnect() {
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        if (this.client != null) {
            LOG.debug("disconnect()");
            this.client.stop();
            this.client = null;
        }
    }

    /**
     * Sends a ConnectCommand with both ids null. It goes through sendCommand, so a client must
     * already be attached with connectTo.
     */
    public void connectDefault() {
        this.connect(null, null);
    }

    /**
     * This is the only wrapper that returns the send result. It is false when no client is set or
     * when the channel state is illegal.
     */
    public boolean sendCustomCommand(final CustomCommand customCommand) {
        return this.sendCommand(customCommand);
    }

    public void setLocale(final Locale locale) {
        this.sendCommand(new SetLocaleCommand(locale));
    }

    public void beginTakeoffItemList(final MissionMode missionMode) {
        this.sendCommand(new BeginTakeoffItemListCommand(missionMode));
    }

    public void generateMission(final Mission mission) {
        this.sendCommand(new GenerateMissionCommand(mission));
    }

    public void startMission(final File file, final MissionMode missionMode) {
        this.sendCommand(new StartMissionCommand(file, missionMode));
    }

    public void setApproachSector(final ApproachSector approachSector) {
        this.sendCommand(new SetApproachSectorCommand(approachSector));
    }

    public void sendNavigationVector(final NavigationVector navigationVector) {
        this.sendCommand(new NavigationVectorCommand(navigationVector));
    }

    public void sendPluginEvent(final PluginEventCommand pluginEventCommand) {
        this.sendCommand(pluginEventCommand);
    }

    public void enableLivePreview(final File file) {
        this.sendCommand(new EnableLivePreviewCommand(file));
    }

    public void enableVendorLogging(final String userId) {
        this.sendCommand(new EnableVendorLoggingCommand(userId));
    }

    /**
     * Sends a ConnectCommand with the chosen drone and camera ids through the current client. This
     * differs from connectTo, which attaches the client itself.
     */
    public void connect(final String selectDroneId, final String selectCameraId) {
        this.sendCommand(new ConnectCommand(selectDroneId, selectCameraId));
    }

    /**
     * The order is: drop any previous client, subscribe the relay to the new client's messages,
     * store the client, then start it. This way, messages and listener callbacks raised during
     * start already have a relay to go to and a client field to reconnect with.
     */
    public synchronized void connectTo(final PluginClient client) {
        PluginController.LOG.debug("connectTo({})", client);
        this.disconnect();
        this.disposable = client.observeMessages().subscribe(this.messages);
        this.client = client;
        client.startWithListener(this.clientListener, false);
    }

    public void registerVideoSurface(final Surface videoSurface) {
        final PluginClient client = this.client;
        // The surface is not stored anywhere, so with no client the call is lost and must be
        // repeated after connectTo.
        if (client == null) {
            LOG.warn("No plugin client to register the video surface");
            return;
        }
        client.registerVideoSurface(videoSurface);
    }

    /**
     * Common send path. It returns false without sending when no client is set. An
     * IllegalChannelStateException triggers an immediate reconnect, unlike the delayed
     * DISCONNECTED path, and returns false without retrying the command. Other exceptions
     * propagate to the caller.
     */
    private <T extends Command> boolean sendCommand(final T command) {
        final PluginClient client = this.client;
        if (client == null) {
            LOG.warn("No plugin client to send command {}", command);
            return false;
        }
        try {
            return client.sendCommand(command);
        }
        catch (IllegalChannelStateException ex) {
            LOG.error("Illegal channel state exception, will initiate reconnect.", ex);
            this.reconnect();
            return false;
        }
    }

    public void connectWithCredentials(final PluginClient client, final String deviceId, final String restApiKey) {
        // Credentials are set before connectTo starts the client. setUsername's result is used to
        // chain setPassword.
        client.setUsername(deviceId).setPassword(restApiKey);
        this.connectTo(client);
    }

    /**
     * Typed view of the relay. DROP backpressure discards items a slow subscriber has not
     * requested. isInstance keeps only instances of clazz, including subclasses, so the
     * MessageFunction cast never fails. Each call returns an independent Flowable that sees only
     * messages emitted after subscribing.
     */
    public <T extends Message & Consumable> Flowable<T> ofType(@NonNull final Class<T> clazz) {
        return this.messages.toFlowable(BackpressureStrategy.DROP).filter(new Predicate<Message>() {
            @Override
            public boolean test(final Message o) {
                return clazz.isInstance(o);
            }
        }).map(MessageFunction.INSTANCE);
    }
}
