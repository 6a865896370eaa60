/*
 * Builds a logback rolling file appender wrapped in an async appender that AppLogger attaches to
 * the root logger. The async appender starts at construction, but the rolling appender has no file
 * and stays unstarted. Until setLogFile runs, events passed to it are dropped. setLogFile sets the
 * file and the rollover name pattern, starts both policies and then starts the appender.
 */
package com.synetec.coreutils.logger;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.UnsynchronizedAppenderBase;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import org.slf4j.LoggerFactory;

public class RollingFileConfig
{
    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";

    /**
     * Rolls by size, keeping at most two older files beside the current one.
     */
    private RollingFileAppender<ILoggingEvent> rollingAppender;

    private AsyncAppender asyncAppender;

    /**
     * The rolling appender is built first, because the async appender wraps it.
     */
    RollingFileConfig()
    {
        createRollingAppender();
        createAsyncAppender();
    }

    private void configureEncoder(FileAppender<ILoggingEvent> logFileAppender, LoggerContext loggerContext)
    {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(loggerContext);
        encoder.setPattern(PATTERN);
        encoder.start();

        logFileAppender.setEncoder(encoder);
    }

    private void createAsyncAppender()
    {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        asyncAppender = new AsyncAppender();
        asyncAppender.setContext(loggerContext);
        asyncAppender.setName("async");
        // The async appender forwards events to this appender on its own worker thread, so log
        // calls return without waiting for file writes.
        asyncAppender.addAppender(rollingAppender);
        asyncAppender.start();
    }

    private void createRollingAppender()
    {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        rollingAppender = new RollingFileAppender<>();
        rollingAppender.setContext(loggerContext);
        rollingAppender.setName("file");

        configureEncoder(rollingAppender, loggerContext);
        configureRollingPolicy(rollingAppender, loggerContext);
        configureTriggeringPolicy(rollingAppender, loggerContext);
    }

    /**
     * Returns the raw type; AppLogger uses it to force a rollover and to read the current file
     * path.
     */
    public RollingFileAppender getRollingAppender()
    {
        return rollingAppender;
    }

    private void configureRollingPolicy(RollingFileAppender<ILoggingEvent> logFileAppender, LoggerContext loggerContext)
    {
        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setMinIndex(1);
        // Window 1 to 2: on rollover app.log.2 is deleted, app.log.1 becomes app.log.2, and
        // app.log becomes app.log.1.
        rollingPolicy.setMaxIndex(2);
        // The policy needs its parent appender to learn which active file to rename.
        rollingPolicy.setParent(logFileAppender);
        rollingPolicy.setContext(loggerContext);

        logFileAppender.setRollingPolicy(rollingPolicy);
    }

    //define triggering policy
    private void configureTriggeringPolicy(RollingFileAppender<ILoggingEvent> logFileAppender, LoggerContext loggerContext)
    {
        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setContext(loggerContext);
        // logback counts sizes in 1024 multiples, so the limit is 2,097,152 bytes.
        triggeringPolicy.setMaxFileSize(FileSize.valueOf("2MB"));
        logFileAppender.setTriggeringPolicy(triggeringPolicy);
    }

    /**
     * The appender must be stopped before the policy pattern and file change; both policies must
     * start before the appender.
     */
    public void setLogFile(String logFilePath)
    {
        rollingAppender.stop();
        FixedWindowRollingPolicy rollingPolicy = (FixedWindowRollingPolicy) rollingAppender.getRollingPolicy();
        // For example, "app.log" gives backups named "app.log.1" and "app.log.2".
        rollingPolicy.setFileNamePattern(logFilePath + ".%i");
        // This sets the same policy object again; the pattern change above already applied to it.
        rollingAppender.setRollingPolicy(rollingPolicy);
        rollingAppender.setFile(logFilePath);
        rollingPolicy.start();
        rollingAppender.getTriggeringPolicy().start();
        rollingAppender.start();
    }

    /**
     * AppLogger adds and detaches this same instance, so it must not be recreated while it is
     * attached.
     */
    public UnsynchronizedAppenderBase<ILoggingEvent> getAsyncAppender()
    {
        return asyncAppender;
    }
}
