package host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Android's runtime ends every app's chain of uncaught-error handlers with its own, which logs the error; a test JVM
 * has none, so the plug-in's ZmqExceptionHandler would end the JVM (status 2) on the first error a thread left behind
 * by a finished test throws. Surefire adds this listener to every test run.
 */
public class UncaughtErrorLog extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        // This is set for the whole JVM when the run starts. It only prints, so a late error from
        // a finished test's thread no longer ends the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            System.err.println("Uncaught in " + thread.getName() + ":");
            error.printStackTrace();
        });
    }
}
