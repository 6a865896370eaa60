/*
 * Tracks the drone product's connection state from SDK registration events and passes it on to the
 * registered ProductListeners. registerProduct feeds registration events into a serialized relay.
 * registerHandlers, run from init, splits that relay by event type to update connectedProduct, the
 * database-download flag and the listeners. Separately, a one-second ticker samples isConnected;
 * after a full window of disconnected samples it reports a disconnection and kills the process
 * once, keeping that fact in userStore. destroy stops the ticker.
 */
package com.synetec.plugindji.connection

import android.content.Context
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.synetec.datastructs.ErrorDescriptor
import app.libraries.KeyValueStore
import com.synetec.plugindji.dataflash.ProcessKiller
import com.synetec.plugindji.rxcontrol.RegisterRx
import com.synetec.plugindji.rxdji.common.ConnectionEvent
import com.synetec.plugindji.rxdji.common.Maybe
import com.synetec.plugindji.rxdji.common.RxTransformers
import dji.sdk.base.BaseProduct
import dji.sdk.dataprotection.DataProtectionManager
import dji.sdk.sdkmanager.DJISDKManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class ConnectionManager(val userStore: KeyValueStore) {

  /**
   * As a PublishRelay it drops events sent before a handler subscribes, so the handlers subscribe
   * in init, before registerProduct can be called.
   */
  private val connectionEvents: Relay<ConnectionEvent> = PublishRelay.create<ConnectionEvent>().toSerialized()
  /**
   * Listeners are notified in insertion order; a listener added twice is notified twice.
   */
  private val mConnectionListeners: LinkedList<ProductListener> = LinkedList()

  private val mRegisterRx: RegisterRx = RegisterRx()
  var connectedProduct: BaseProduct? = null
    private set
  /**
   * True while a download reports progress below its total; the ticker skips samples meanwhile, so
   * a long download is not taken for a lost link.
   */
  private var downloadingDatabase: Boolean = false
  /** The disconnection watch; it ends with the service (destroy). */
  private lateinit var disconnectionWatch: Disposable

  /**
   * Read from userStore on every access, so the value outlasts a process restart and the process
   * is killed at most once.
   */
  private val hasKilledService: Boolean
    get() {
      return userStore.getBoolean(KillCountKey.killCountKey, false)
    }

  init {
    registerHandlers()
  }

  val isConnected: Boolean
    get() {
      val product = connectedProduct
      // A product whose toString gives "None" counts as disconnected, just like null.
      return product != null && product.toString() != "None"
    }

  fun isDownloadingDatabase(): Boolean {
    return downloadingDatabase
  }

  fun setDownloadingDatabase(downloading: Boolean) {
    downloadingDatabase = downloading
  }

  fun hasDroneModel(): Boolean {
    return isConnected && connectedProduct?.model != null
  }

  fun hasFirmwareVersion(): Boolean {
    return isConnected && connectedProduct?.firmwarePackageVersion != null
  }

  fun hasMediaManager(): Boolean {
    return hasDroneCamera() && connectedProduct?.camera?.mediaManager != null
  }

  fun hasDroneCamera(): Boolean {
    return isConnected && connectedProduct?.camera != null
  }

  /**
   * Notifies listeners only when both the model and the firmware version are known; otherwise it
   * returns without notice.
   */
  fun connect() {
    LOG.debug("Begin connection to the product: {}", connectedProduct)

    if (!hasDroneModel()) {
      return
    }
    if (!hasFirmwareVersion()) {
      return
    }

    for (listener in mConnectionListeners) {
      listener.onProductConnected(connectedProduct)
    }
  }

  fun disconnect() {
    LOG.debug("End connection to the product: {}", connectedProduct)
  }

  fun addMonitor(connectionListener: ProductListener) {
    mConnectionListeners.add(connectionListener)
  }

  fun registerProduct(context: Context) {
    // Each emitted event goes into the relay; an error goes to onProductError instead, so the
    // relay itself never terminates.
    mRegisterRx.registerProduct(context)
        .compose(RxTransformers.ioToMainThread())
        .doOnNext { b -> LOG.info("Register product state: {}", b) }
        .doOnError { err -> LOG.error("Register product error: {}", err.message) }
        .subscribe({ connectionEvents.accept(it) }, { this.onProductError(it) })
  }

  private fun registerHandlers() {

    connectionEvents.filter { it is ConnectionEvent.InitProcessEvent }
        .map { e -> (e as ConnectionEvent.InitProcessEvent) }
        .doOnNext { e -> LOG.debug("InitProcessEvent({},{})", e.sdkEvent, e.totalProcess) }
        .subscribe({ }, { })

    // take(1) lets only the first download event call onDatabaseDownload; later progress events
    // are ignored here.
    connectionEvents.filter { it is ConnectionEvent.DatabaseDownloadingEvent }
        .take(1L)
        .subscribe({ _ ->
          for (l in mConnectionListeners) {
            l.onDatabaseDownload()
          }
        }, { })

    connectionEvents.filter { it is ConnectionEvent.DatabaseDownloadingEvent }
        .map { e -> (e as ConnectionEvent.DatabaseDownloadingEvent) }
        .doOnNext { e -> LOG.debug("InitProcessEvent({},{})", e.progress, e.total) }
        .subscribe({ e -> setDownloadingDatabase(e.progress < e.total) }, { })

    connectionEvents.filter { it is ConnectionEvent.ProductChangedEvent }
        .map { e -> (e as ConnectionEvent.ProductChangedEvent) }
        .doOnNext { e -> LOG.debug("ProductChangedEvent({},{})", e.product) }
        .subscribe({ }, { })

    // onProductUpdate runs first and already notifies listeners. An event with a product and a
    // model then also triggers onConnectionChange(true), so a listener can get onProductConnected
    // twice for one event.
    connectionEvents.filter { it is ConnectionEvent.ProductConnectedEvent }
        .map { e -> (e as ConnectionEvent.ProductConnectedEvent) }
        .doOnNext { e: ConnectionEvent.ProductConnectedEvent ->
          val m = Maybe.ofNullable(e.product)
          onProductUpdate(m)
        }
        .doOnNext { _ -> enableLDMMode() }
        .filter { it.product != null && it.product!!.model != null }
        .subscribe({ onConnectionChange(true) }, { onProductError(it) })

    // Once a full window of samples reports no product, notify a disconnection
    // and kill the process if that has not been done before
    val ticks = Observable.interval(1, TimeUnit.SECONDS)

    // Each 10-second window opens every second and collects only disconnected ticks. A window
    // passes only with 10 of them, meaning every tick in that span saw no product.
    // Observable.interval ticks on RxJava's computation scheduler, so listeners are called from
    // there.
    disconnectionWatch = ticks.filter { !isDownloadingDatabase() }
        .map { !isConnected }
        .filter { it }
        .buffer(MIN_SAMPLE_COUNT.toLong(), 1, TimeUnit.SECONDS)
        .filter { samples -> samples.size >= MIN_SAMPLE_COUNT }
        .doOnNext { onConnectionChange(false) }
        .filter { !hasKilledService }
        .doOnNext { setHasKilledService() }
        .subscribe { ProcessKiller.killProcessDelayed(500) }

    connectionEvents.filter { it is ConnectionEvent.ProductDisconnectedEvent }
        .subscribe({ onConnectionChange(false) }, { onProductError(it) })
  }

  private fun enableLDMMode() {
    val instance = DJISDKManager.getInstance()
    val ldmManager = instance.ldmManager
    // LDM is enabled only when supported; the callback just logs the result.
    if (ldmManager.isLDMSupported) {
      ldmManager.enableLDM { e ->
        LOG.debug(
            "Enable LDM returned error {}", e)
      }
    }
    val dataProtectionManager = DataProtectionManager.getInstance()
    dataProtectionManager.authorizeAccessToDJIDeviceHardwareInfo(false)
  }

  /** The service is destroyed: its disconnection watch stops, so it reports no lost link to the next one. */
  fun destroy() {
    disconnectionWatch.dispose()
  }

  private fun setHasKilledService() {
    userStore.putBoolean(KillCountKey.killCountKey, true)
  }

  /**
   * The current connectedProduct is passed as it is, and may be null.
   */
  private fun onConnectionChange(connected: Boolean) {
    for (l in mConnectionListeners) {
      if (connected) {
        l.onProductConnected(connectedProduct)
      } else {
        l.onProductDisconnected(connectedProduct)
      }
    }
  }

  private fun onProductUpdate(maybeProduct: Maybe<BaseProduct?>) {
    // An empty Maybe clears the product, which makes isConnected false.
    connectedProduct = if (maybeProduct.isPresent) maybeProduct.get() else null
    LOG.debug("Product object update to: {}", connectedProduct)

    for (l in mConnectionListeners) {
      // A product without a firmware version is reported to listeners as disconnected.
      if (maybeProduct.isPresent && connectedProduct?.firmwarePackageVersion != null) {
        l.onProductConnected(connectedProduct)
      } else {
        l.onProductDisconnected(connectedProduct)
      }
    }
  }

  private fun onProductError(e: Throwable) {
    // A timeout kills the process without logging or notifying listeners.
    if (e is TimeoutException) {
      ProcessKiller.killProcess()
      return
    }

    LOG.error("onProductError", e)

    val reason = "DJI SDK error: " + e.message
    val error = ErrorDescriptor(ErrorDescriptor.ErrorCode.CONNECTION, reason)
    for (listener in mConnectionListeners) {
      listener.onError(error)
    }

    // Clearing the flag lets the ticker resume sampling after an error.
    downloadingDatabase = false
  }

  companion object {

    private val LOG: Logger = LoggerFactory.getLogger(ConnectionManager::class.java)

    /**
     * At one tick per second, this means about ten seconds of continuous disconnection.
     */
    private const val MIN_SAMPLE_COUNT = 10
  }
}
