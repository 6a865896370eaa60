// Stand-in for the host (capture) app: a short launcher that starts the plug-in under Robolectric, its Android host,
// and does the host's part. It asserts nothing and is not part of the test suite.
package host;

import android.app.Application;

import app.env.AppContextHolder;

import com.synetec.coreutils.logger.AppLogger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(HostLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Started " + application.getClass().getName()
                + ", context set: " + (AppContextHolder.getAppContext() != null)
                + ", log file: " + AppLogger.getInstance().getLogFile());
    }
}
