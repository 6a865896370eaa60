/*
 * On each product connection, reads the aircraft binding state and the app activation state from
 * the DJI AppActivationManager singleton and publishes them as a DroneRegisteredEvent. It may then
 * open RegisterUserActivity so the user can bind the aircraft or log in. The string passed to the
 * activity tells it which of the two actions to perform. Disconnection, database download and
 * errors are ignored.
 */
package com.synetec.plugindji.monitor.impl;

import android.content.Context;
import android.content.Intent;

import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.plugindji.events.PluginEventManager;
import com.synetec.plugindji.events.objects.DroneRegisteredEvent;
import com.synetec.plugindji.connection.ProductListener;
import com.synetec.plugindji.view.RegisterUserActivity;

import dji.common.realname.AircraftBindingState;
import dji.common.realname.AppActivationState;
import dji.sdk.base.BaseProduct;
import dji.sdk.realname.AppActivationManager;

import io.reactivex.Completable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives DJI's registration and login process
 *
 */
@SuppressWarnings("unused")
public class AppActivationHandler implements ProductListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(AppActivationHandler.class);

    final private PluginEventManager eventBus;
    final private Context context;

    public AppActivationHandler(PluginEventManager eventBus, Context context) {
        this.eventBus = eventBus;
        this.context = context;
    }

    /**
     * Both UNBOUND and UNBOUND_BUT_CANNOT_SYNC count as unbound. Any other state returns false,
     * including null, because equals is called on the constant.
     */
    private boolean isUnbound(AircraftBindingState state) {
        return AircraftBindingState.UNBOUND.equals(state) ||
                AircraftBindingState.UNBOUND_BUT_CANNOT_SYNC.equals(state);
    }

    private void openRegisterUserActivity(String key) {
        Intent intent = new Intent(context, RegisterUserActivity.class);
        // Starting an activity from a context that is not an Activity requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("RegisterUserActivity.key", key);
        // startActivity runs on the io scheduler, so the caller is not blocked. A failure is
        // logged through logOpenActivityError rather than thrown back to the caller.
        Completable
                .fromAction(() -> context.startActivity(intent))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(() -> logOpenActivity(key), (e) -> logOpenActivityError(e));
    }

    @Override
    public void onProductConnected(BaseProduct baseProduct) {
        AircraftBindingState aircraftBindingState =
                AppActivationManager.getInstance().getAircraftBindingState();
        AppActivationState appActivationState =
                AppActivationManager.getInstance().getAppActivationState();

        LOGGER.debug("Aircraft binding state: {}", aircraftBindingState);
        LOGGER.debug("App activation state: {}", appActivationState);

        // The event is emitted for every connection, whatever the states, and before any activity
        // is opened.
        eventBus.emit(new DroneRegisteredEvent(aircraftBindingState, appActivationState));

        // Binding wins over login: if the aircraft is unbound and login is also required, only the
        // binding screen opens.
        if (isUnbound(aircraftBindingState)) {
            openRegisterUserActivity("RegisterUserActivity.binding");
        } else if (isLoginRequired(appActivationState)) {
            openRegisterUserActivity("RegisterUserActivity.login");
        }
    }

    private boolean isLoginRequired(AppActivationState appActivationState) {
        return AppActivationState.LOGIN_REQUIRED.equals(appActivationState);
    }

    private void logOpenActivityError(Throwable e) {
        LOGGER.error("Open activity error.", e);
    }

    private void logOpenActivity(String key) {
        LOGGER.debug("Open activity for action {}", key);
    }

    @Override
    public void onProductDisconnected(BaseProduct baseProduct) {
        // do nothing
    }

    @Override
    public void onDatabaseDownload() {
        // do nothing
    }

    @Override
    public void onError(ErrorDescriptor error) {
        // do nothing
    }
}
