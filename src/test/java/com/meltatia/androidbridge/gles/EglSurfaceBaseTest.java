/*
 * Checks how EglSurfaceBase reads back pixels under native graphics. An offscreen surface that is
 * made current must give an opaque bitmap of its own size and save it as a PNG of that width. A
 * surface that is not current must refuse getBitmap. A WindowSurface over a SurfaceTexture must
 * take the texture's buffer size. Everything is released at the end, with the EGL core last.
 */
package com.meltatia.androidbridge.gles;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EglSurfaceBaseTest {

    @Test
    public void theCurrentSurfaceIsCapturedOpaqueAtItsSizeAndOnlyIt() {
        EglCore eglCore = new EglCore();
        // Both surfaces share one EglCore, so making one current leaves the other not current.
        EglSurfaceBase surface = new EglSurfaceBase(eglCore), other = new EglSurfaceBase(eglCore);
        surface.createOffscreenSurface(64, 32);
        other.createOffscreenSurface(8, 8);
        surface.makeCurrent();

        Bitmap frame = surface.getBitmap();
        assertEquals(64, frame.getWidth());
        assertEquals(32, frame.getHeight());
        // Alpha 255 at a sample pixel, (10, 20), shows the read-back is opaque.
        assertEquals(255, Color.alpha(frame.getPixel(10, 20)));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.png");
        surface.saveFrame(file);
        assertEquals(64, BitmapFactory.decodeFile(file.getPath()).getWidth());
        try {
            other.getBitmap();
            fail("only the current surface can be read");
        } catch (RuntimeException expected) {
        }
        // a window surface has its texture's size
        SurfaceTexture texture = new SurfaceTexture(false);
        // Set before the WindowSurface is made, since the window takes its size from the texture's
        // buffer.
        texture.setDefaultBufferSize(48, 24);
        WindowSurface window = new WindowSurface(eglCore, texture);
        window.makeCurrent();
        assertEquals(48, window.getBitmap().getWidth());
        assertEquals(24, window.getHeight());

        window.release();
        surface.releaseEglSurface();
        other.releaseEglSurface();
        // The core is released only after every surface made on it has been released.
        eglCore.release();
    }
}
