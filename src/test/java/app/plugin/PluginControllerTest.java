package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;

import com.synetec.datastructs.ConnectionState;
import com.synetec.libplugins.client.PluginClient;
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

/** The host-side controller binds PluginDJIService (the drone is the DJI stand-in) as a host app does. */
@RunWith(RobolectricTestRunner.class)
public class PluginControllerTest {

    @Test
    public void connectsThroughThePluginAndACommandIsAnswered() throws Exception {
        ServiceController<? extends Service> service = HostLauncher.provideService(HostLauncher.djiPlugin());
        PluginController controller = new PluginController();
        TestSubscriber<PluginStateMessage> states = controller.ofType(PluginStateMessage.class).test();
        TestSubscriber<ConnectionStateMessage> drone = controller.ofType(ConnectionStateMessage.class).test();
        TestSubscriber<CustomMessage> media = controller.ofType(CustomMessage.class).test();

        controller.connectTo2(new PluginClient(RuntimeEnvironment.getApplication(), HostLauncher.djiPlugin(), null));
        assertTrue(HostLauncher.await(() -> states.valueCount() > 0 && drone.values().stream().anyMatch(
                m -> m.getConnectionState().getState() == ConnectionState.State.CONNECTED), 10000));
        assertEquals(PluginStateMessage.PluginState.CONNECTED, states.values().get(0).getPluginState());

        controller.takePicture();
        assertTrue(HostLauncher.await(() -> media.valueCount() == 1, 10000));
        assertTrue(media.values().get(0).getResponse().contains("MEDIA_CREATED"));
        controller.disconnect2();
        service.destroy();
    }
}
