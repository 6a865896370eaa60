/*
 * A logback appender that formats each event with its encoder's layout and passes the text to a
 * CrashReporter; for ERROR events it also passes along any attached Exception. start refuses to
 * run without a started encoder, so setEncoder and the encoder's own start must both come before
 * start.
 */
package com.synetec.coreutils.logger;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.core.AppenderBase;

/**
 * Crashlytics appender.
 */
class CrashlyticsAppender extends AppenderBase<ILoggingEvent>
{
    private PatternLayoutEncoder encoder;

    private CrashReporter listener;

    public CrashlyticsAppender(CrashReporter listener)
    {
        this.listener = listener;
        setName("Crashlytics");
    }

    private void reportThrowable(ILoggingEvent loggingEvent)
    {
        IThrowableProxy proxy = loggingEvent.getThrowableProxy();
        // Only a ThrowableProxy holds the real throwable, and only an Exception is reported; an
        // Error or any other non-Exception throwable is dropped.
        if (proxy != null && proxy instanceof ThrowableProxy) {
            ThrowableProxy p = (ThrowableProxy) proxy;
            if (p.getThrowable() != null && Exception.class.isAssignableFrom(p.getThrowable().getClass())) {
                listener.recordException((Exception) p.getThrowable());
            }
        }
    }

    public void setEncoder(PatternLayoutEncoder encoder)
    {
        this.encoder = encoder;
    }

    @Override
    public void start()
    {
        // An encoder's layout stays null until the encoder is started, so a set but unstarted
        // encoder also fails this check, and the appender never reaches the started state.
        if (encoder == null || encoder.getLayout() == null) {
            addError("No layout set for the appender named: " + name);
            return;
        }

        super.start();
    }

    @Override
    protected void append(ILoggingEvent loggingEvent) {
        // Skips events that arrive while the appender is not started, including when start was
        // refused because no layout was set.
        if (!isStarted()) {
            return;
        }

        String message = encoder.getLayout().doLayout(loggingEvent);

        listener.log(message);

        if (loggingEvent.getLevel() == Level.ERROR) {
            reportThrowable(loggingEvent);
        }
    }
}
