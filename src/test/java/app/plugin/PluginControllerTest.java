/*
 * Runs PluginController under Robolectric: the controller exposes its messages as a stream
 * filtered with ofType, connectTo binds a PluginClient, and TestSubscribers record what arrives.
 * One test binds the DJI plug-in HostLauncher provides and takes a picture end to end, one names a
 * component that cannot be bound, and one binds a bare Messenger to see which commands reach it.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.Surface;

import com.synetec.datastructs.ConnectionState;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.plugin.PluginService;
import com.synetec.libplugins.protocol.message.PluginStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.response.CustomMessage;

import host.HostLauncher;

import io.reactivex.subscribers.TestSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** The host-side controller binds PluginDJIService (the drone is the DJI stand-in) as a host app does. */
@RunWith(RobolectricTestRunner.class)
public class PluginControllerTest {

    @Test
    public void connectsThroughThePluginAndACommandIsAnswered() throws Exception {
        ServiceController<? extends Service> service = HostLauncher.provideService(HostLauncher.djiPlugin());
        PluginController controller = new PluginController();
        // Subscribed before connecting, so everything emitted from the connection on is recorded.
        TestSubscriber<PluginStateMessage> states = controller.ofType(PluginStateMessage.class).test();
        TestSubscriber<ConnectionStateMessage> drone = controller.ofType(ConnectionStateMessage.class).test();
        TestSubscriber<CustomMessage> media = controller.ofType(CustomMessage.class).test();

        controller.connectTo(new PluginClient(RuntimeEnvironment.getApplication(), HostLauncher.djiPlugin(), null));
        // Connecting is asynchronous; HostLauncher.await keeps checking until some plug-in state
        // and a CONNECTED drone state have both arrived, or its limit of 10000 runs out.
        assertTrue(HostLauncher.await(() -> states.valueCount() > 0 && drone.values().stream().anyMatch(
                m -> m.getConnectionState().getState() == ConnectionState.State.CONNECTED), 10000));
        assertEquals(PluginStateMessage.PluginState.CONNECTED, states.values().get(0).getPluginState());

        controller.takePicture();
        assertTrue(HostLauncher.await(() -> media.valueCount() == 1, 10000));
        // The picture comes back as a custom message whose JSON names the MEDIA_CREATED type.
        assertTrue(media.values().get(0).getResponse().contains("MEDIA_CREATED"));
        controller.disconnect();
        service.destroy();
    }

    @Test
    public void aPluginNamedByAnIntentThatCannotBeBoundIsNotFound() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName missing = new ComponentName("com.example.missing", "com.example.missing.Plugin");
        // Makes binding to this component fail, which the controller reports as NOT_FOUND.
        shadowOf(app).declareComponentUnbindable(missing);
        PluginController controller = new PluginController();
        TestSubscriber<PluginStateMessage> states = controller.ofType(PluginStateMessage.class).test();

        controller.connectTo(new PluginClient(app, new Intent().setComponent(missing), null));
        // No waiting here: the NOT_FOUND state is already recorded when connectTo returns.
        assertEquals(PluginStateMessage.PluginState.NOT_FOUND, states.values().get(0).getPluginState());
    }

    @Test
    public void aVideoSurfaceRegisteredBeforeTheServiceConnectsReachesIt() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName plugin = new ComponentName("com.example.plugin", "com.example.plugin.Plugin");
        List<Object> surfaces = new ArrayList<>();
        // The bound binder is a Messenger whose handler records the payload of each
        // register-video-surface command, matched by the action's ordinal in what, and ignores
        // every other message.
        shadowOf(app).setComponentNameAndServiceForBindService(plugin, new Messenger(new Handler(Looper.getMainLooper(), m -> {
            if (m.what == PluginService.PluginAction.COMMAND_REGISTER_VIDEO_SURFACE.ordinal()) {
                surfaces.add(m.obj);
            }
            return true;
        })).getBinder());
        PluginController controller = new PluginController();
        controller.connectTo(new PluginClient(app, new Intent().setComponent(plugin), null));

        Surface surface = new Surface(new SurfaceTexture(0));
        controller.registerVideoSurface(surface); // the connection comes when the main looper runs
        // Running the main looper delivers the connection and then the surface registered before
        // it; the assertion expects exactly that one surface.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(surface), surfaces);
    }
}
