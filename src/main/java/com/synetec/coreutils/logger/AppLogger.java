/*
 * Configures the appenders on the logback root logger through one lazily created instance.
 * Construction attaches a rolling-file async appender, and setLogFile later points it at a real
 * file. Crashlytics and sink appenders can each be attached, and a second attach stops and
 * detaches the previous one first. A BufferedFileLogger can also hook its own appenders onto the
 * same root logger.
 */
package com.synetec.coreutils.logger;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;

import org.slf4j.LoggerFactory;

/**
 * Class responsible for configuring the logging framework.
 */
public class AppLogger
{
    /**
     * Created on the first getInstance call, and then the same object is returned by every later
     * call.
     */
    private static AppLogger instance;

    private static final String PATTERN = "%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";

    private RollingFileConfig rollingFile;

    private CrashlyticsAppender crashlyticsAppender;

    private LogbackPluginAppender sinkAppender;

    private BufferedFileLogger bufferedLog;

    private AppLogger()
    {
        // The rolling appender has no file yet, so events reaching it are not written until
        // setLogFile runs.
        setupRollingFile();
    }

    public static AppLogger getInstance()
    {
        if (instance == null) {
            instance = new AppLogger();
        }

        return instance;
    }

    private void setupRollingFile()
    {
        rollingFile = new RollingFileConfig();

        getRootLogger().addAppender(rollingFile.getAsyncAppender());
    }

    public void setLogFile(String file)
    {
        // The async appender is detached while the rolling file is stopped and reconfigured, and
        // is added back once it has restarted.
        getRootLogger().detachAppender(rollingFile.getAsyncAppender());

        rollingFile.setLogFile(file);

        getRootLogger().addAppender(rollingFile.getAsyncAppender());
    }

    Logger getRootLogger()
    {
        // The cast needs logback to be the SLF4J binding; with any other binding it throws
        // ClassCastException.
        return (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
    }

    void rollOver()
    {
        rollingFile.getRollingAppender().rollover();
    }

    /**
     * Call this method when the sink is not needed anymore.
     */
    public void detachSink()
    {
        if (sinkAppender != null) {
            sinkAppender.stop();
            getRootLogger().detachAppender(sinkAppender);
            // Clearing the field makes a repeated detachSink call do nothing.
            sinkAppender = null;
        }
    }

    /**
     * Configure the crashlytics appender.
     */
    public void attachCrashlytics(CrashReporter listener)
    {
        // Stopping and detaching the old appender keeps a second attach from sending every log
        // line to two reporters.
        if (crashlyticsAppender != null) {
            crashlyticsAppender.stop();
            getRootLogger().detachAppender(crashlyticsAppender);
        }

        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setPattern(PATTERN);
        encoder.setContext(loggerContext);
        // The encoder must be started before the appender starts, because starting it creates the
        // layout that CrashlyticsAppender.start requires; if the layout is missing, that appender
        // never starts.
        encoder.start();

        crashlyticsAppender = new CrashlyticsAppender(listener);
        crashlyticsAppender.setEncoder(encoder);
        crashlyticsAppender.setContext(loggerContext);
        crashlyticsAppender.start();

        getRootLogger().addAppender(crashlyticsAppender);
    }

    /**
     * Configure the sink appender.
     */
    public void attachSink(LogSink sink)
    {
        // The same replacement rule as for Crashlytics applies: any earlier sink appender is
        // stopped and removed before the new one is added.
        if (sinkAppender != null) {
            sinkAppender.stop();
            getRootLogger().detachAppender(sinkAppender);
        }

        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        sinkAppender = new LogbackPluginAppender(sink);
        sinkAppender.setContext(loggerContext);
        sinkAppender.start();

        getRootLogger().addAppender(sinkAppender);
    }

    public void attachBufferedLog(BufferedFileLogger log)
    {
        // BufferedFileLogger adds its own buffer and async appenders here; AppLogger keeps no
        // reference to it.
        log.attachTo(getRootLogger());
    }

    public String getLogFile()
    {
        // Returns null until setLogFile has run, because nothing else sets the rolling appender's
        // file.
        return rollingFile.getRollingAppender().getFile();
    }
}
