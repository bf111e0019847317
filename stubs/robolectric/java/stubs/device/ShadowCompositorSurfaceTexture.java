/*
 * Stand-in for the device's compositor: a SurfaceTexture keeps the default buffer size that it is
 * given (a TextureView gives it its own size), which is the size of an EGL window surface over it
 * (see ShadowEglDevice), then and after a change.
 */
package stubs.device;

import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceTexture;

@Implements(SurfaceTexture.class)
public class ShadowCompositorSurfaceTexture extends ShadowSurfaceTexture {

    /**
     * {width, height}, changed in place.
     */
    private final int[] defaultBufferSize = new int[2];

    @Implementation
    protected void nativeSetDefaultBufferSize(int width, int height) {
        defaultBufferSize[0] = width;
        defaultBufferSize[1] = height;
    }

    int[] getDefaultBufferSize() {
        return defaultBufferSize;
    }
}
