package com.meltatia.androidbridge.gles;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Common base class for EGL surfaces.
 * <p>
 * There can be multiple surfaces associated with a single context.
 */
@TargetApi(17)
public class EglSurfaceBase {
    protected static final String TAG = "Grafika";


    // EglCore object we're associated with.  It may be associated with multiple surfaces.
    protected EglCore mEglCore;

    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    private int mWidth = -1;
    private int mHeight = -1;


    protected EglSurfaceBase(EglCore eglCore) {
        mEglCore = eglCore;
    }

    /**
     * Creates a window surface.
     */
    public void createWindowSurface(Object surface) {
        // A second create would leave the first EGL surface unreleased, so only one surface is
        // allowed until releaseEglSurface resets this to EGL_NO_SURFACE.
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        // Width and height stay at -1 here, so the getters ask EGL each time and follow window
        // resizes.
        mEGLSurface = mEglCore.createWindowSurface(surface);
    }

    /**
     * Creates an off-screen surface.
     */
    public void createOffscreenSurface(int width, int height) {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        // An off-screen surface cannot change size, so its dimensions are cached below.
        mEGLSurface = mEglCore.createOffscreenSurface(width, height);
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns the surface's width, in pixels.
     * <p>
     * For a window surface the size is queried from EGL on each call.
     */
    public int getWidth() {
        if (mWidth < 0) {
            return mEglCore.querySurface(mEGLSurface, EGL14.EGL_WIDTH);
        } else {
            return mWidth;
        }
    }

    /**
     * Returns the surface's height, in pixels.
     */
    public int getHeight() {
        if (mHeight < 0) {
            return mEglCore.querySurface(mEGLSurface, EGL14.EGL_HEIGHT);
        } else {
            return mHeight;
        }
    }

    /**
     * Release the EGL surface.
     */
    public void releaseEglSurface() {
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        // Back to -1 so a later window surface queries its size again and does not reuse the old
        // off-screen size.
        mHeight = mWidth = -1;
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    /**
     * Draws to this surface while reads such as glReadPixels come from readSurface.
     */
    public void makeCurrentReadFrom(EglSurfaceBase readSurface) {
        mEglCore.makeCurrent(mEGLSurface, readSurface.mEGLSurface);
    }

    /**
     * Calls eglSwapBuffers.  Use this to "publish" the current frame.
     *
     * @return false on failure
     */
    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    /**
     * Sends the presentation time stamp to EGL.
     *
     * @param nsecs Timestamp, in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }

    /**
     * Saves the EGL surface to a file.
     * <p>
     * Expects that this object's EGL surface is current.
     * 
     * @param file The file to save the capture to
     */
    public void saveFrame(File file) {
        Bitmap bmp = getBitmap();
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file.toString()));
            // PNG is lossless, so the quality value of 90 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
        } catch (Throwable e) {
            throw new RuntimeException("Could not save the frame to " + file, e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the current layer to a Bitmap.
     * <p>
     * Expects that this object's EGL surface is current.
     * 
     * @return A bitmap copy of the current EGL surface
     */
    public Bitmap getBitmap() {
        // glReadPixels reads whatever is current, so without this check a different surface's
        // pixels could be captured.
        if (!mEglCore.isCurrent(mEGLSurface)) {
            // Making sure we are retrieving the pixels of the correct frame buffer
            throw new RuntimeException(
                    "Expected EGL context/surface is not current");
        }

        int width = getWidth();
        int height = getHeight();
        // Four bytes per RGBA pixel; a 1280x720 surface needs 3,686,400 bytes.
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buf);

        // Force alpha to 255
        final int pixelCount = width * height;
        for (int i = 0; i < pixelCount * 4; i += 4) {
            // Byte 3 of each RGBA pixel is alpha; absolute puts leave the buffer position
            // unchanged.
            buf.put(i+3, (byte)255);
        }

        GlUtil.checkGlError("glReadPixels");
        // copyPixelsFromBuffer reads from the current position, so it must start at 0.
        buf.rewind();

        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outBitmap.copyPixelsFromBuffer(buf);

        // GL rows start at the bottom, so flip vertically
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        Bitmap flippedBitmap = Bitmap.createBitmap(outBitmap, 0, 0, width, height, matrix,
                false);
        flippedBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return flippedBitmap;
    }
}
