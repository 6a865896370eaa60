/*
 * Uncaught-exception handler that separates three known ZMQ socket failures from all other errors.
 * uncaughtException tests the throwable against the EPIPE, closed-by-interrupt and broken-pipe
 * matchers. A match goes to handleZmqException, which logs it and notifies the listener or,
 * without a listener, kills the process. Any other throwable goes to the default handler captured
 * at construction, or exits with status 2 if none was set.
 */
package com.synetec.libplugins.plugin.utils;

import android.os.Process;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zmq.ZError;

/**
 * This is a class to handle all uncaught exceptions caused by ZMQ background threads
 * in somewhat expected ways. Any other exception is passed on to the default handler.
 */
public class ZmqExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Logger logger = LoggerFactory.getLogger(ZmqExceptionHandler.class);
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final ExceptionListener listener;

    public ZmqExceptionHandler() {

        this(null);
    }

    public ZmqExceptionHandler(ExceptionListener listener) {
        // The default handler is captured now, before this instance may itself be installed as the
        // default, so passing on never calls back into this handler; later changes to the default
        // are not seen.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.listener = listener;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (isSendToEpipe(throwable) || isClosedByInterrupt(throwable) || isBrokenPipe(throwable)) {
            handleZmqException(throwable);
        } else {
            passToDefaultHandler(thread, throwable);
        }
    }

    private void passToDefaultHandler(Thread thread, Throwable throwable) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            System.exit(2);
        }
    }

    private boolean isClosedByInterrupt(Throwable throwable) {
        // Each matcher requires a ZError.IOException whose top stack frame mentions "zmq." and
        // whose toString contains a specific wrapped exception message.
        return throwable instanceof ZError.IOException &&
                throwable.getStackTrace()[0].toString().contains("zmq.") &&
                throwable.toString().contains("zmq.ZError$IOException: java.nio.channels.ClosedByInterruptException");
    }

    private boolean isSendToEpipe(Throwable throwable) {
        return throwable instanceof ZError.IOException &&
                throwable.getStackTrace()[0].toString().contains("zmq.") &&
                throwable.toString().contains("java.net.SocketException: sendto failed: EPIPE");
    }

    private boolean isBrokenPipe(Throwable throwable) {
        return throwable instanceof ZError.IOException &&
                throwable.getStackTrace()[0].toString().contains("zmq.") &&
                throwable.toString().contains("java.io.IOException: Broken pipe");
    }

    private void handleZmqException(Throwable throwable) {
        logger.debug("Catching ZMQ Exception in " + throwable.getStackTrace()[0].toString());
        throwable.printStackTrace();
        if (listener != null) {
            listener.onException(throwable);
        } else {
            // Without a listener, a recognised ZMQ failure ends the whole process, not just the
            // failing thread.
            Process.killProcess(Process.myPid());
        }
    }

    public interface ExceptionListener {
        void onException(Throwable throwable);
    }
}
