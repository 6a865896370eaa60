/*
 * Receives each formatted log line and the exceptions carried by ERROR events from
 * CrashlyticsAppender.
 */
package com.synetec.coreutils.logger;

public interface CrashReporter
{
    void recordException(Exception e);
    void log(String message);
}
