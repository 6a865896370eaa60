/*
 * Reads the aircraft's current flight mode and cancels whichever automatic descent is running:
 * go-home when the mode is GO_HOME, landing when it is AUTO_LANDING. Any other mode completes at
 * once. The whole chain is retried through RetryWithDelay and bounded by a timeout. On success an
 * AbortReturnToLaunchEvent is emitted on the event bus; a final failure is only logged.
 */
package com.synetec.plugindji.commands;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.events.PluginEventManager;
import com.synetec.plugindji.events.objects.AbortReturnToLaunchEvent;
import com.synetec.plugindji.rxcontrol.FlightControllerRx;
import com.synetec.plugindji.rxdji.common.RetryWithDelay;

import dji.common.flightcontroller.FlightMode;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;

import io.reactivex.Completable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cancels an ongoing return to launch or auto landing, depending on the current flight mode.
 */
public class AbortReturnToLaunchCommand extends BaseCommand {
    private static final Logger logger = LoggerFactory.getLogger(AbortReturnToLaunchCommand.class);

    private static final int  MAX_RETRIES                  = 2;
    private static final int  RETRY_DELAY                 = 100;
    private final PluginEventManager eventBus;
    private final FlightControllerRx aircraftWrapper;
    private static final int          TIMEOUT_SECONDS               = 2;

    public AbortReturnToLaunchCommand(final PluginEventManager eventBus, final BaseProduct product) {
        this.eventBus = eventBus;
        // The product is cast to Aircraft here, so building this command with any other product
        // type throws ClassCastException at construction time.
        this.aircraftWrapper = new FlightControllerRx((Aircraft) product);
    }

    private void onAbortError(Throwable throwable) {
        logger.error("Abort return to launch error.", throwable);
    }

    private void publishAbort() {
        logger.info("Abort return to launch.");
        eventBus.emit(new AbortReturnToLaunchEvent());
    }

    @Override
    public void execute() {
        // doOnError logs every failed attempt before retryWhen resubscribes, and each retry reads
        // the flight mode again. Because timeout sits after retryWhen, all attempts and their
        // delays together must finish within TIMEOUT_SECONDS.
        aircraftWrapper.getFlightMode().flatMapCompletable(this::completableForMode).doOnError(throwable -> logger.warn("Return to launch error: {}", throwable.getMessage())).retryWhen(RetryWithDelay.retryWithDelay(MAX_RETRIES, RETRY_DELAY)).timeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).subscribe(this::publishAbort, this::onAbortError);
    }

    private Completable completableForMode(FlightMode fm) {
        logger.debug("DJI flight mode: {}", fm);

        switch (fm) {
            case GO_HOME:
                return aircraftWrapper.cancelGoHome();
            case AUTO_LANDING:
                return aircraftWrapper.cancelLanding();
            default:
                // Modes other than GO_HOME and AUTO_LANDING cancel nothing, yet the chain
                // completes, so publishAbort still logs and emits the abort event.
                return Completable.complete();
        }
    }


}
