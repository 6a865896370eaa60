// Stand-in for the DJI Mobile SDK (a device SDK): the SDK's video decoder onto a surface. The project decodes the
// feed itself and never uses this one, so it decodes nothing.
package dji.sdk.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;

public class DJICodecManager {

    /**
     * Empty body: unlike the SDK's, this decodes nothing onto the surface.
     */
    public DJICodecManager(Context context, SurfaceTexture surface, int width, int height) {
    }
}
