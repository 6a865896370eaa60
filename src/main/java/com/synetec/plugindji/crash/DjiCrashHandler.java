/*
 * Routes uncaught exceptions by the top stack frame: faults from DJI SDK packages or
 * net.sqlcipher.database publish a drone alert and kill the process, faults whose top frame is
 * startServiceCommon go to Crashlytics and kill the process, and everything else goes to the
 * handler that was the default when this instance was created, or ends the JVM with status 2 if
 * there was none.
 */
package com.synetec.plugindji.crash;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.libplugins.plugin.command.ResponseSink;
import com.synetec.libplugins.protocol.message.response.DroneAlertMessage;
import com.synetec.plugindji.R;
import com.synetec.plugindji.dataflash.ProcessKiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Centralized DJI exception handler.
 */
public class DjiCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final Logger logger = LoggerFactory.getLogger(DjiCrashHandler.class);

    /**
     * Captured in the constructor, so it holds whatever default handler was installed at that
     * moment, and it may be null.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final ResponseSink commandSink;
    private final Context context;

    /**
     * Default constructor.
     * @param context current application context.
     */
    public DjiCrashHandler(Context context, ResponseSink commandSink) {
        this.context = context;
        this.commandSink = commandSink;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // The SDK check runs first, so a top frame in a DJI package whose method is
        // startServiceCommon counts as an SDK fault.
        if (isSdkException(e)) {
            handleSdkException(e);
        } else if (isServiceException(e)) {
            // The cast passes the stack trace array as one placeholder argument instead of
            // spreading it as varargs.
            logger.debug("dji service exception: {}", (Object) e.getStackTrace());
            reportServiceException(e);
        } else {
            delegateUncaughtException(thread, e);
        }
    }

    private void delegateUncaughtException(Thread thread, Throwable e) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        } else {
            System.exit(2);
        }
    }

    private boolean isSdkException(Throwable e) {
        // Only the innermost frame is checked, and an empty stack trace never matches.
        StackTraceElement[] stackTrace = e.getStackTrace();
        if (stackTrace.length > 0) {
            String className = stackTrace[0].getClassName();
            return className.startsWith("dji.sdk")
                    || className.startsWith("dji.internal")
                    || className.startsWith("dji.thirdparty")
                    || className.startsWith("dji.midware.data")
                    || className.startsWith("net.sqlcipher.database");
        } else {
            return false;
        }
    }

    private boolean isServiceException(Throwable e) {
        StackTraceElement[] stackTrace = e.getStackTrace();
        return stackTrace.length > 0 && stackTrace[0].getMethodName().equals("startServiceCommon");
    }


    private void handleSdkException(Throwable e) {
        logger.error("Internal DJI exception.", e);
        sendSdkFailureAlert();
        // The process is killed after a 200 delay instead of delegating, so these faults never
        // reach the default handler.
        ProcessKiller.killProcessDelayed(200);
    }

    private void reportServiceException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        ProcessKiller.killProcessDelayed(200);
    }

    private void sendSdkFailureAlert() {
        String errorText = context.getString(R.string.failure_in_dji_mission_manager);
        ErrorDescriptor error = new ErrorDescriptor(ErrorDescriptor.ErrorCode.SDK_SIDE, errorText);
        commandSink.publishResponse(new DroneAlertMessage(error));
    }
}
