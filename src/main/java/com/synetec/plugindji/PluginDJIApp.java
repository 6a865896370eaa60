/*
 * Application class for the plugin. On attach it installs the Helper right after the base context
 * is set up; on create it runs the base setup, an empty module step and then logging. Logging
 * writes to a file under the external storage root and forwards messages and exceptions to
 * Firebase Crashlytics through a CrashReporter adapter. PluginDJIService calls initLogging again
 * once permissions are granted.
 */
package com.synetec.plugindji;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.env.BaseApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.synetec.coreutils.logger.AppLogger;
import com.synetec.coreutils.logger.CrashReporter;
import com.secneo.sdk.Helper;

public class PluginDJIApp extends BaseApplication {
    @Override
    public void initLogging() {
        AppLogger.getInstance().setLogFile(Environment.getExternalStorageDirectory() + "/FlightLog/ctrl_dji.log");
        AppLogger.getInstance().attachCrashlytics(createLogger());
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        Log.d("PluginDJIApp", "Before installing the helper");
        Helper.install(this);
        Log.d("PluginDJIApp", "After installing the helper");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initModules();
        initLogging();
    }

    private void initModules() {
    }

    private CrashReporter createLogger() {
        // Each call fetches the Crashlytics singleton, so the adapter holds no state of its own.
        return new CrashReporter() {
            @Override
            public void recordException(Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }

            @Override
            public void log(String message) {
                FirebaseCrashlytics.getInstance().log(message);
            }
        };
    }
}
