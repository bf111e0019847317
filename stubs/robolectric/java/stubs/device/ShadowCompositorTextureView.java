/*
 * Stand-in for the device's compositor, which Robolectric lacks: it gives a TextureView its
 * SurfaceTexture once the view is attached and laid out, and tells its listener. The size changes
 * after that, and the release when the view is detached, are TextureView's own code.
 */
package stubs.device;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(TextureView.class)
public class ShadowCompositorTextureView extends ShadowTextureView {

    @RealObject
    private TextureView textureView;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, textureView).onAttachedToWindow();
        offerSurface(textureView.getWidth(), textureView.getHeight());
    }

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        reflector(TextureViewReflector.class, textureView).onSizeChanged(width, height, oldWidth, oldHeight);
        offerSurface(width, height);
    }

    private void offerSurface(int width, int height) {
        if (textureView.isAvailable() || !textureView.isAttachedToWindow() || width <= 0 || height <= 0) return;
        SurfaceTexture surface = new SurfaceTexture(false);
        surface.setDefaultBufferSize(width, height);
        textureView.setSurfaceTexture(surface);
        TextureView.SurfaceTextureListener listener = textureView.getSurfaceTextureListener();
        if (listener != null) listener.onSurfaceTextureAvailable(surface, width, height);
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {

        @Direct
        void onAttachedToWindow();

        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
