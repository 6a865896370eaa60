/*
 * Wraps DJI SDK app registration in a cold Observable. Each subscription calls registerApp with a
 * callback that pushes ConnectionEvents to that subscriber, so every subscriber starts a new
 * registration.
 */
package com.synetec.plugindji.rxcontrol

import android.content.Context
import com.synetec.plugindji.rxdji.callbacks.SdkManagerCallbackEmitter
import com.synetec.plugindji.rxdji.common.ConnectionEvent
import dji.sdk.sdkmanager.DJISDKManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RegisterRx {
    fun registerProduct(context: Context): Observable<ConnectionEvent> {
        return Observable.create(RegisterOnSubscribe(context))
    }

    private class RegisterOnSubscribe(private val context : Context) : ObservableOnSubscribe<ConnectionEvent> {
        override fun subscribe(s: ObservableEmitter<ConnectionEvent>) {
            val callback = SdkManagerCallbackEmitter(s)
            // The callback owns the emitter, so DJI decides when events and completion are
            // emitted.
            DJISDKManager.getInstance().registerApp(context,callback)
        }

    }
}
