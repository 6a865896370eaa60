/*
 * Holds process-wide static state. The caller stores an application Context and reads it back
 * later. A flag is computed on first use from whether a marker file exists on external storage.
 */
package app.env;

import android.content.Context;
import android.os.Environment;

import com.mikepenz.aboutlibraries.LibsBuilder;

import java.io.File;

public class AppContextHolder {

    private static LibsBuilder libsBuilder;
    private static Boolean superUserCache;
    /**
     * Marked volatile so that a context set on one thread is visible to reads on other threads.
     */
    private static volatile Context appContext;

    /**
     * Sets the static app context in the holder
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static boolean isSuperUser()
    {
        // The file is checked only on the first call. Later calls return the cached result even if
        // the file has since been created or removed.
        if (superUserCache == null) {
            File flag = new File(Environment.getExternalStorageDirectory(), "/ExampleCorp/.exampleapp_superuser");
            superUserCache = flag.exists();
        }
        return superUserCache;
    }

    public static Context getAppContext() {
        return appContext;
    }

}
