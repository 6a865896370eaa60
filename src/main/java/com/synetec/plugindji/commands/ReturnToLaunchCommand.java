/*
 * Starts the aircraft's go-home flight through the SDK flight controller. Once the SDK confirms,
 * it emits ReturnToLaunchEvent on the plugin event bus. If the retries also fail, the error is
 * only logged.
 */
package com.synetec.plugindji.commands;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.events.PluginEventManager;
import com.synetec.plugindji.events.objects.ReturnToLaunchEvent;
import com.synetec.plugindji.rxcontrol.FlightControllerRx;
import com.synetec.plugindji.rxdji.common.RetryWithDelay;

import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReturnToLaunchCommand extends BaseCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReturnToLaunchCommand.class);

    private static final int TIMEOUT_MS = 200;
    private static final int RETRY_DELAY_MS = 50;
    private static final int RETRY_COUNT = 3;

    private final PluginEventManager eventBus;
    private final FlightControllerRx aircraft;

    public ReturnToLaunchCommand(PluginEventManager eventBus, BaseProduct aircraft) {
        this.eventBus = eventBus;
        // The product is cast to Aircraft, so passing any other BaseProduct throws at
        // construction.
        this.aircraft = new FlightControllerRx((Aircraft) aircraft);
    }

    private void onRtlStarted() {
        LOGGER.info("Start return to launch.");
        eventBus.emit(new ReturnToLaunchEvent());
    }

    @Override
    public void execute() {
        // timeout comes before retryWhen, so each attempt gets its own 200 ms limit, and a
        // timed-out attempt is retried through RetryWithDelay with count 3 and a 50 ms delay.
        aircraft
                .startGoHome()
                .timeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .retryWhen(RetryWithDelay.retryWithDelay(RETRY_COUNT, RETRY_DELAY_MS))
                .subscribe(() -> { onRtlStarted(); }, (Throwable error) -> onRtlError(error));
    }

    private void onRtlError(final Throwable error) {
        LOGGER.error("Return to launch error.", error);
    }
}
