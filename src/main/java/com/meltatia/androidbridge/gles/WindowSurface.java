package com.meltatia.androidbridge.gles;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;

/**
 * An EGL window surface over a SurfaceTexture.
 */
@TargetApi(17)
public class WindowSurface extends EglSurfaceBase {

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    public void release() {
        releaseEglSurface();
    }
}
