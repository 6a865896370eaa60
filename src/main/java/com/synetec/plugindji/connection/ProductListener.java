package com.synetec.plugindji.connection;

import com.synetec.datastructs.ErrorDescriptor;

import dji.sdk.base.BaseProduct;

/**
 * Listener interface forwarding DJIBaseProduct callbacks
 */
public interface ProductListener {
    /**
     * Called when a product is connected
     *
     * @param baseProduct the connected product
     */
    void onProductConnected(BaseProduct baseProduct);

    /**
     * Called when a product is disconnected
     *
     * @param baseProduct the disconnected product
     */
    void onProductDisconnected(BaseProduct baseProduct);

    /**
     * Called when a download of critical DJI data is started
     */
    void onDatabaseDownload();

    /**
     * Called when an error occurs.
     *
     * @param error a filled ErrorDescriptor
     */
    void onError(ErrorDescriptor error);
}
