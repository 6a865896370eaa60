/*
 * Keeps log events in memory until a log file is chosen, then writes them to that file and keeps
 * writing there. Every root-logger event reaches two appenders. The buffer appender pushes events
 * through a serialized relay onto a single-thread scheduler, which adds them to a list. The async
 * appender wraps a file appender that starts only in switchFile. The expected order of calls is
 * attachTo, then startBuffering, then switchFile. switchFile stops buffering, opens the file and
 * replays the list through the async appender.
 */
package com.synetec.coreutils.logger;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.FileAppender;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * An instance of this class will take care of buffering the log messages in memory and then dump them on a file.
 * Then it will be able to switch to a different file at run time.
 */
public class BufferedFileLogger
{
    /**
     * Replayed events keep their original timestamps in the %d field: an event logged at 10:00:00
     * and replayed later is still written with 10:00:00.
     */
    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";
    private FileAppender<ILoggingEvent> fileAppender;

    private AsyncAppender asyncAppender;

    private Appender<ILoggingEvent> bufferAppender;

    private Disposable bufferDisposable;

    /**
     * Serialized because logging threads call accept concurrently, and a serialized relay delivers
     * those calls one at a time.
     */
    private final Relay<ILoggingEvent> bufferRelay = PublishRelay.<ILoggingEvent>create().toSerialized();

    /**
     * Items are added only on the scheduler's thread. The list is cleared when buffering restarts
     * and when a replay completes.
     */
    private final List<ILoggingEvent> buffer = new ArrayList<>();

    private final Scheduler scheduler = Schedulers.single();

    public BufferedFileLogger()
    {
        // The file appender must exist first, because the async appender wraps it and the buffer
        // appender reads its state.
        createFileAppender();
        createBufferAppender();
        createAsyncAppender();
    }

    private void createAsyncAppender()
    {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        asyncAppender = new AsyncAppender();
        asyncAppender.setContext(loggerContext);
        asyncAppender.setName("async");
        asyncAppender.addAppender(fileAppender);
        asyncAppender.start();
    }

    private void createBufferAppender()
    {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        bufferAppender = new AppenderBase<ILoggingEvent>() {
            @Override
            protected void append(ILoggingEvent loggingEvent) {
                // An event is buffered only while no file is open and a buffering subscription is
                // live. Once switchFile starts the file appender, the buffer appender ignores
                // events, and only the async appender writes them.
                if (!fileAppender.isStarted() && bufferDisposable != null && !bufferDisposable.isDisposed()) {
                    bufferRelay.accept(loggingEvent);
                }
            }
        };
        bufferAppender.setContext(loggerContext);
        bufferAppender.setName("bufferer");
        bufferAppender.start();
    }

    private void createFileAppender()
    {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        fileAppender = new FileAppender<>();
        fileAppender.setContext(loggerContext);
        fileAppender.setName("file");
        // The appender is left unstarted because it has no file yet, so events that reach it
        // through the async appender before switchFile are dropped.
        configureEncoder(fileAppender, loggerContext);
    }

    public void stopFileAppender()
    {
        // The check makes a repeated call harmless.
        if (fileAppender.isStarted()) {
            fileAppender.stop();
        }
    }

    public void startBuffering()
    {
        // Clean up from previous usage
        stopBuffering();
        // Any events kept from an earlier buffering session are thrown away.
        buffer.clear();

        // observeOn moves each add onto the single scheduler thread, so the list is never filled
        // from logging threads directly.
        bufferDisposable = bufferRelay.observeOn(scheduler).subscribe(
                buffer::add,
                err -> {
                    // Suppress errors, we cannot log here.
                }
        );
    }

    public void stopBuffering()
    {
        if (bufferDisposable != null) {
            bufferDisposable.dispose();
            bufferDisposable = null;
        }
    }

    public void switchFile(String log)
    {
        // The file appender is stopped before setFile, because a file appender applies a new file
        // only when it starts.
        fileAppender.stop();
        stopBuffering();
        fileAppender.setFile(log);
        fileAppender.start();
        // Replays on the same single-thread scheduler that filled the buffer, sending each event
        // through the now-open file. The buffer is cleared only on completion, so if an error
        // stops the replay, the remaining events stay in the list.
        Observable.fromIterable(buffer).subscribeOn(scheduler).subscribe(
                asyncAppender::doAppend,
                err -> {
                    // Suppress errors, we cannot log here.
                },
                buffer::clear
        );
    }

    public void attachTo(Logger rootLogger)
    {
        // Both appenders are needed: the buffer appender covers the time before a file is open,
        // and the async appender covers the time after.
        rootLogger.addAppender(bufferAppender);
        rootLogger.addAppender(asyncAppender);
    }

    private void configureEncoder(FileAppender<ILoggingEvent> fileAppender, LoggerContext loggerContext)
    {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(loggerContext);
        encoder.setPattern(PATTERN);
        encoder.start();

        fileAppender.setEncoder(encoder);
    }
}
