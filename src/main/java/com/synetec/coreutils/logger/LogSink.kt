package com.synetec.coreutils.logger

/**
 * Simple abstraction for logging method.
 */
interface LogSink {

    /**
     * Logs a single message.
     */
    fun log(level: LogLevel, timestamp: Long, loggerName: String, threadName: String, message: String)
}
