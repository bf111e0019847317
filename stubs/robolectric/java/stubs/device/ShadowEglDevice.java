/*
 * Stand-in for the device's EGL, on top of Robolectric's own EGL14 shadow: each surface is a
 * surface of its own that keeps its size (a window's is its SurfaceTexture's), and each thread has
 * the context and surfaces that its last eglMakeCurrent made current. There is no GPU: nothing is
 * drawn.
 */
package stubs.device;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(EGL14.class)
public class ShadowEglDevice extends ShadowEGL14 {

    private static final AtomicLong handles = new AtomicLong(1000);
    private static final Map<EGLSurface, int[]> sizes = new ConcurrentHashMap<>();
    /**
     * {context, draw surface, read surface} of each thread.
     */
    private static final ThreadLocal<Object[]> current = ThreadLocal.withInitial(
            () -> new Object[]{EGL14.EGL_NO_CONTEXT, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE});

    @Implementation
    protected static EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes, int offset) {
        return surface(new int[]{attribute(attributes, offset, EGL14.EGL_WIDTH), attribute(attributes, offset, EGL14.EGL_HEIGHT)});
    }

    /**
     * A window over a SurfaceTexture has the texture's default buffer size, as it changes; other
     * windows measure 0 here.
     */
    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
        if (!(window instanceof SurfaceTexture)) return surface(new int[2]);
        return surface(((ShadowCompositorSurfaceTexture) Shadow.extract(window)).getDefaultBufferSize());
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return sizes.remove(surface) != null;
    }

    @Implementation
    protected static boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value, int offset) {
        int[] size = sizes.get(surface);
        if (size == null || (attribute != EGL14.EGL_WIDTH && attribute != EGL14.EGL_HEIGHT)) return false;
        value[offset] = attribute == EGL14.EGL_WIDTH ? size[0] : size[1];
        return true;
    }

    @Implementation
    protected static boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        current.set(new Object[]{context, draw, read});
        return true;
    }

    @Implementation
    protected static EGLContext eglGetCurrentContext() {
        return (EGLContext) current.get()[0];
    }

    @Implementation
    protected static EGLSurface eglGetCurrentSurface(int readDraw) {
        return (EGLSurface) current.get()[readDraw == EGL14.EGL_DRAW ? 1 : 2];
    }

    /**
     * @param size {width, height}
     */
    private static EGLSurface surface(int[] size) {
        EGLSurface surface = ReflectionHelpers.callConstructor(EGLSurface.class,
                ClassParameter.from(long.class, handles.incrementAndGet()));
        sizes.put(surface, size);
        return surface;
    }

    private static int attribute(int[] attributes, int offset, int name) {
        for (int i = offset; i + 1 < attributes.length && attributes[i] != EGL14.EGL_NONE; i += 2) {
            if (attributes[i] == name) return attributes[i + 1];
        }
        return 0;
    }
}
