/*
 * Forwards Logback events to a LogSink, flattening each event into its level, time, logger name,
 * thread name and formatted message. It must be started before it passes anything on.
 */
package com.synetec.coreutils.logger

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.AppenderBase

/**
 * Logback appender that translates [ILoggingEvent] to [LogSink.log] method arguments and delegates them.
 *
 * @property delegate receiver of the translated log calls.
 */
class LogbackPluginAppender constructor(private val delegate: LogSink) : AppenderBase<ILoggingEvent>() {

    init {
        name = "PluginMessage"
    }

    override fun append(event: ILoggingEvent?) {
        if (!isStarted) return

        // TRACE, any other level, and a null event all map to INFO.
        val level = when (event?.level) {
            Level.DEBUG -> LogLevel.DEBUG
            Level.ERROR -> LogLevel.ERROR
            Level.INFO -> LogLevel.INFO
            Level.WARN -> LogLevel.WARN
            else -> LogLevel.INFO
        }

        // A null event yields a timestamp of -1 and empty strings, so the sink is still called.
        val timeStampMillis = event?.timeStamp ?: -1L
        val logTag = event?.loggerName ?: ""
        val threadName = event?.threadName ?: ""
        val formattedMessage = event?.formattedMessage ?: ""

        delegate.log(level, timeStampMillis, logTag, threadName, formattedMessage)
    }
}
