package com.synetec.libplugins.plugin.video.codec;

import android.view.Surface;

/**
 * Provides the Surface that the codec will use.
 */
public interface SurfaceProvider {
    /**
     * @return a Surface object to be used by the codec.
     */
    Surface getSurface();
}
