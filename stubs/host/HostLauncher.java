// Stand-in for the host (capture) app: a short launcher that starts the plug-in under Robolectric, its Android host,
// and does the host's part: it binds PluginDJIService through the project's own PluginController and PluginClient,
// connects the simulated drone, sends the commands of the file named by -Dcommands (one a line: a command as JSON,
// or the type name of a command without fields; '#' starts a comment), prints every message that comes back
// (not a repeat of one already printed, nor an unchanged drone state) and ends once the replies to the last
// command have stopped. It installs the device's H.264 decoder stand-in (device.HardwareDecoder), registers its own
// video surface when the plug-in gives the stream's size (VIDEO_PARAMETERS), and after a command prints the number
// of pictures on that surface when it changed.
// It asserts nothing and is not part of the test suite.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import app.env.AppContextHolder;
import app.plugin.PluginController;

import com.synetec.coreutils.logger.AppLogger;
import com.synetec.datastructs.ConnectionState;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.client.PluginInfo;
import com.synetec.libplugins.plugin.utils.PermissionHelper;
import com.synetec.libplugins.protocol.Message;
import com.synetec.libplugins.protocol.command.CommandSerializer;
import com.synetec.libplugins.protocol.message.DroneStateMessage;
import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.PluginStateMessage;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;
import com.synetec.libplugins.protocol.message.response.VideoParametersMessage;

import device.HardwareDecoder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HostLauncher {

    private static final long QUIET_MS = 2000;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(HostLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Android's part of a bind: grants the manifest's permissions, creates the service the manifest declares for the
     * host's bind intent and hands its binder to every later bindService call.
     */
    public static ServiceController<? extends Service> provideService(PluginInfo plugin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionHelper.getRequestedPermissions(app));
        Intent intent = new Intent(plugin.packageName)
                .setClassName(plugin.packageName, plugin.packageName + "." + plugin.serviceClassName);
        ServiceInfo declared = app.getPackageManager().resolveService(intent, 0).serviceInfo;
        ServiceController<? extends Service> controller = Robolectric
                .buildService(Class.forName(declared.name).asSubclass(Service.class), intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(declared.packageName, declared.name),
                controller.get().onBind(intent));
        return controller;
    }

    /** The plug-in as a host names it. */
    public static PluginInfo djiPlugin() {
        return new PluginInfo("DJI", RuntimeEnvironment.getApplication().getPackageName(), "PluginDJIService");
    }

    /** Runs the main looper until the condition holds; false when the time is up first. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    @Test
    @Config(shadows = HardwareDecoder.DecodedImage.class)
    public void run() throws Exception {
        new HardwareDecoder();
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Started " + application.getClass().getName()
                + ", context set: " + (AppContextHolder.getAppContext() != null)
                + ", log file: " + AppLogger.getInstance().getLogFile());
        ServiceController<? extends Service> service = provideService(djiPlugin());
        startLauncherActivity(application);

        PluginController controller = new PluginController();
        PluginClient client = new PluginClient(application, djiPlugin(), null);
        AtomicBoolean connected = new AtomicBoolean();
        AtomicBoolean droneConnected = new AtomicBoolean();
        AtomicLong lastReply = new AtomicLong(System.currentTimeMillis());
        Map<Object, String> lastStates = new HashMap<>();
        SurfaceTexture video = new SurfaceTexture(0);
        AtomicInteger pictures = new AtomicInteger();
        video.setOnFrameAvailableListener(texture -> pictures.incrementAndGet());
        Surface videoSurface = new Surface(video);
        Set<String> printed = new HashSet<>();
        controller.ofType(PluginStateMessage.class).subscribe(m -> {
            System.out.println("plug-in " + m.getPluginState());
            connected.set(m.getPluginState() == PluginStateMessage.PluginState.CONNECTED);
        });
        client.observeMessages().subscribe(m -> {
            if (m instanceof ConnectionStateMessage) {
                droneConnected.set(((ConnectionStateMessage) m).getConnectionState().getState()
                        == ConnectionState.State.CONNECTED);
            }
            if (m instanceof VideoParametersMessage) {
                // the stream's size is known: the host shows the video on its surface
                controller.registerVideoSurface(videoSurface);
            }
            String json = MessageSerializer.toJson(m);
            synchronized (printed) {
                // a drone state is news when it changed, a reply when it was not printed before
                if (m instanceof DroneStateMessage ? json.equals(lastStates.put(m.getType(), json)) : !printed.add(json)) {
                    return;
                }
            }
            if (!(m instanceof DroneStateMessage)) {
                lastReply.set(System.currentTimeMillis());
            }
            System.out.println("<- " + json);
        });
        controller.connectTo(client);
        if (!await(connected::get, 30000) || !await(droneConnected::get, 30000)) {
            System.out.println("no connection: " + (connected.get() ? "the drone did not connect" : "the plug-in did not answer"));
        } else {
            int picturesPrinted = 0;
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("commands", "examples/commands.txt")));
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("-> " + line);
                client.sendCommand(CommandSerializer.fromJson(line.startsWith("{") ? line : "{\"type\":\"" + line + "\"}"));
                lastReply.set(System.currentTimeMillis());
                await(() -> System.currentTimeMillis() - lastReply.get() > QUIET_MS, 60000);
                if (pictures.get() != picturesPrinted) {
                    picturesPrinted = pictures.get();
                    System.out.println("pictures on the host's video surface: " + picturesPrinted);
                }
            }
        }
        controller.disconnect();
        service.destroy();
        System.out.println("done");
    }

    private static void startLauncherActivity(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("No launcher activity in the manifest");
            return;
        }
        try {
            Class<?> activity = Class.forName(launch.getComponent().getClassName());
            Robolectric.buildActivity(activity.asSubclass(android.app.Activity.class), launch).setup();
            System.out.println("Started " + activity.getName());
        } catch (ClassNotFoundException e) {
            System.out.println("No launcher activity in the build");
        }
    }
}
