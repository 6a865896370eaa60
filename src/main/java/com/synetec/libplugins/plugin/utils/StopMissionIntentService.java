package com.synetec.libplugins.plugin.utils;

import android.app.IntentService;
import android.content.Intent;

import app.plugin.PluginController;

import com.synetec.datastructs.ConnectionState;
import com.synetec.libplugins.client.PluginClient;
import com.synetec.libplugins.client.PluginInfo;
import com.synetec.libplugins.protocol.message.dronestate.ConnectionStateMessage;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connects to the named plugin, waits until it reports CONNECTED, then aborts its mission,
 * disconnects and stops this service. Without CONNECTED in 30 s, it disconnects and stops.
 */
public class StopMissionIntentService extends IntentService {

  private static final Logger logger = LoggerFactory.getLogger(StopMissionIntentService.class);

  private static final long CONNECTED_WAIT_S = 30;

  private PluginController eventBus = new PluginController();

  public StopMissionIntentService() {
    super("StopMissionIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // An IntentService stops once this returns: the wait keeps it (and its binding) until the abort is sent.
    CountDownLatch done = new CountDownLatch(1);
    logger.debug("onHandleIntent()");
    // Missing extras give null fields in the plugin info, and the connection attempt is still
    // made.
    String appName = intent.getStringExtra("plugin_app_name");
    String pkgName = intent.getStringExtra("plugin_pkg_name");
    String serviceName = intent.getStringExtra("plugin_service_class_name");
    PluginInfo missionPlugin = new PluginInfo(appName, pkgName, serviceName);
    PluginClient client = new PluginClient(this, missionPlugin, null);
    eventBus.connectTo(client);

    Disposable subscription = eventBus
        .ofType(ConnectionStateMessage.class)
        .subscribe(message -> {
          // Other connection states are ignored, so the service stays alive until a CONNECTED
          // message arrives or the wait below ends.
          if (message.getConnectionState().getState() == ConnectionState.State.CONNECTED) {
            eventBus.abortMission();
            eventBus.disconnect();
            stopSelf();
            done.countDown();
          }
        }, t -> {
          logger.error("Error in Rx sub", t);
        });
    try {
      // Without a CONNECTED state in time, nothing is aborted and the connection is released.
      done.await(CONNECTED_WAIT_S, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    subscription.dispose();
    eventBus.disconnect();

  }
}
