package app.env;

import android.app.Application;

/**
 * Application base of the plug-ins: publishes the application context and sets up logging.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Published after super.onCreate, so code that follows in a subclass's onCreate can
        // already read it.
        AppContextHolder.setAppContext(getApplicationContext());
    }

    /**
     * Configures the log outputs; applications override it.
     */
    public void initLogging() {
    }
}
