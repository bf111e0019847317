package com.meltatia.androidbridge.rendering;

import android.graphics.SurfaceTexture;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Render thread for Android API level < 17.
 */
class SXRenderThreadEGL10 extends SXRenderThread {

  private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
  private static final int EGL_OPENGL_ES2_BIT = 4;

  private EGL10 egl;
  private EGLDisplay eglDisplay = EGL10.EGL_NO_DISPLAY;
  private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
  private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;

  public SXRenderThreadEGL10(double fps, SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
    super(fps, surfaceTexture, surfaceWidth, surfaceHeight);
  }

  @Override
  protected void glInit() {
    egl = (EGL10) EGLContext.getEGL();
    eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    if (!egl.eglInitialize(eglDisplay, new int[2])) {
      throw new RuntimeException("unable to initialize EGL10");
    }
    int[] configAttributes = {
      EGL10.EGL_RED_SIZE, 8,
      EGL10.EGL_GREEN_SIZE, 8,
      EGL10.EGL_BLUE_SIZE, 8,
      EGL10.EGL_ALPHA_SIZE, 8,
      EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
      EGL10.EGL_NONE
    };
    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    if (!egl.eglChooseConfig(eglDisplay, configAttributes, configs, 1, numConfigs) || numConfigs[0] == 0) {
      throw new RuntimeException("unable to find an RGBA8888 ES2 EGL config");
    }
    eglContext = egl.eglCreateContext(eglDisplay, configs[0], EGL10.EGL_NO_CONTEXT,
      new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
    eglSurface = egl.eglCreateWindowSurface(eglDisplay, configs[0], surfaceTexture, null);
    if (eglContext == EGL10.EGL_NO_CONTEXT || eglSurface == EGL10.EGL_NO_SURFACE) {
      throw new RuntimeException("unable to create the EGL context and surface");
    }
  }

  @Override
  protected void glMakeCurrentContext() {
    if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
      throw new RuntimeException("eglMakeCurrent failed");
    }
  }

  @Override
  protected void glSwapBuffers() {
    egl.eglSwapBuffers(eglDisplay, eglSurface);
  }

  @Override
  protected void glRelease() {
    if (eglDisplay != EGL10.EGL_NO_DISPLAY) {
      egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
      egl.eglDestroySurface(eglDisplay, eglSurface);
      egl.eglDestroyContext(eglDisplay, eglContext);
      egl.eglTerminate(eglDisplay);
    }
    eglDisplay = EGL10.EGL_NO_DISPLAY;
    eglContext = EGL10.EGL_NO_CONTEXT;
    eglSurface = EGL10.EGL_NO_SURFACE;
  }

  @Override
  public String getEglVersion() {
    return "EGL v10";
  }
}
