/*
 * Callback that receives raw sequence or picture parameter set bytes, plus frame width, height and
 * crop rectangle.
 */
package com.synetec.libplugins.plugin.video.codec;

import android.graphics.Rect;

public interface NaluParameterSetListener {
    enum ParameterSetType {
        SequenceParameterSet,
        PictureParameterSet
    }

    void onParameterSet(ParameterSetType type, byte[] data);

    void onFrameSize(int width, int height, Rect cropRect);
}
