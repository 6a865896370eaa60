/*
 * Bridges the DJI SDK manager's callbacks into an RxJava stream of ConnectionEvent values. Each
 * callback wraps its arguments in the matching ConnectionEvent subclass and pushes it through the
 * shared emitter, so subscribers see product, component, database and init progress in arrival
 * order. Registration is the only path that ends the stream: a failed registration, or an
 * exception while starting the product connection, goes to onError.
 */
package com.synetec.plugindji.rxdji.callbacks

import com.synetec.plugindji.rxdji.common.ConnectionEvent
import com.synetec.plugindji.rxdji.common.RxException
import dji.common.error.DJIError
import dji.common.error.DJISDKError
import dji.sdk.base.BaseComponent
import dji.sdk.base.BaseProduct
import dji.sdk.sdkmanager.DJISDKInitEvent
import dji.sdk.sdkmanager.DJISDKManager
import io.reactivex.ObservableEmitter

class SdkManagerCallbackEmitter(
    private val mEmitter: ObservableEmitter<ConnectionEvent>
) : DJISDKManager.SDKManagerCallback {

    override fun onComponentChange(
        componentKey: BaseProduct.ComponentKey,
        oldComponent: BaseComponent?,
        newComponent: BaseComponent?
    ) {
        mEmitter.onNext(
            ConnectionEvent.ComponentChangedEvent(
                componentKey,
                oldComponent,
                newComponent
            )
        )
    }

    override fun onDatabaseDownloadProgress(progress: Long, total: Long) {
        mEmitter.onNext(ConnectionEvent.DatabaseDownloadingEvent(progress, total))
    }

    override fun onInitProcess(event: DJISDKInitEvent?, totalProcess: Int) {
        mEmitter.onNext(ConnectionEvent.InitProcessEvent(event, totalProcess))
    }

    override fun onProductChanged(newProduct: BaseProduct?) {
        mEmitter.onNext(ConnectionEvent.ProductChangedEvent(newProduct))
    }

    override fun onProductConnect(product: BaseProduct?) {
        mEmitter.onNext(ConnectionEvent.ProductConnectedEvent(product))
    }

    override fun onProductDisconnect() {
        mEmitter.onNext(ConnectionEvent.ProductDisconnectedEvent)
    }

    /**
     * On success the emitter stays open and connecting begins; after onError RxJava delivers no
     * further events, so later callbacks are dropped.
     */
    override fun onRegister(error: DJIError) {
        if (DJISDKError.REGISTRATION_SUCCESS == error) {
            try {
                DJISDKManager.getInstance().startConnectionToProduct()
            } catch (e: Exception) {
                mEmitter.onError(e)
            }
        } else {
            mEmitter.onError(RxException(error))
        }
    }
}
