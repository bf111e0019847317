/*
 * Supplies the EGL operations that the base render thread calls from its own thread: glInit builds
 * an EglCore and a WindowSurface over the given surface texture, glMakeCurrentContext binds that
 * surface, glSwapBuffers presents each drawn frame, and glRelease frees both objects after the
 * looper exits.
 */
package com.meltatia.androidbridge.rendering;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;

import com.meltatia.androidbridge.gles.EglCore;
import com.meltatia.androidbridge.gles.WindowSurface;

/**
 * Render thread for Android API level >= 17.
 */
@TargetApi(17)
class SXRenderThreadEGL14 extends SXRenderThread {

  private EglCore eglCore;
  private WindowSurface windowSurface;

  public SXRenderThreadEGL14(double fps, SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
    super(fps, surfaceTexture, surfaceWidth, surfaceHeight);
  }

  @Override
  protected void glInit() {
    eglCore = new EglCore();
    windowSurface = new WindowSurface(eglCore, surfaceTexture);
  }

  @Override
  protected void glMakeCurrentContext() {
    windowSurface.makeCurrent();
  }

  @Override
  protected void glSwapBuffers() {
    windowSurface.swapBuffers();
  }

  @Override
  protected void glRelease() {
    // The window surface was built from eglCore, so it is released first and then the core.
    if (windowSurface != null) {
      windowSurface.release();
      windowSurface = null;
    }
    eglCore.release();
  }

  @Override
  public String getEglVersion() {
    return "EGL v14";
  }
}
