/*
 * Stand-in for the library's native renderer (sx-jni): the player of the embedded Python
 * (Director), which plays the project on a clock and draws each frame in the legend's background
 * colour with GLES20.
 */
package stubs.renderer;

import android.graphics.Color;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.meltatia.androidbridge.python.SXPythonPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(SXPythonPlayer.class)
public class ShadowSXPythonPlayer {

    @RealObject
    private SXPythonPlayer player;

    private String modulesPath;
    private String filtersPath;
    private boolean opengl;
    private final int[] viewer = new int[4];
    private final int[] viewport = new int[4];

    private double length;
    private int background;
    /**
     * Position in seconds when last paused or sought, and since when it plays (-1: paused).
     */
    private double position;
    private long playingSinceMillis = -1;

    @Implementation
    protected long create(String modulesPath, String filtersPath, boolean opengl) {
        this.modulesPath = modulesPath;
        this.filtersPath = filtersPath;
        this.opengl = opengl;
        return Handles.next();
    }

    @Implementation
    protected void run(long instance, String jsonInput) {
        try {
            JsonObject input = Director.input(jsonInput);
            length = Director.length(input);
            background = Director.colors(input)[0];
        } catch (RuntimeException e) {
            ReflectionHelpers.callInstanceMethod(SXPythonPlayer.class, player, "onError",
                    ClassParameter.from(String.class, Director.trace("player", e)));
            return;
        }
        position = 0;
        ReflectionHelpers.callInstanceMethod(SXPythonPlayer.class, player, "onReady");
    }

    @Implementation
    protected void play(long instance) {
        if (playingSinceMillis < 0) playingSinceMillis = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void pause(long ptr) {
        position = position(ptr);
        playingSinceMillis = -1;
    }

    @Implementation
    protected void seek(long ptr, double position) {
        this.position = position;
        if (playingSinceMillis >= 0) playingSinceMillis = SystemClock.uptimeMillis();
    }

    /**
     * @return seconds from the start; playing loops over the project's length
     */
    @Implementation
    protected double position(long instance) {
        if (playingSinceMillis < 0) return position;
        double time = position + (SystemClock.uptimeMillis() - playingSinceMillis) / 1000.0;
        return length > 0 ? time % length : time;
    }

    @Implementation
    protected void dispose(long instance) {
        playingSinceMillis = -1;
        length = 0;
    }

    @Implementation
    protected void drawFrame(long instance) {
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        GLES20.glClearColor(Color.red(background) / 255f, Color.green(background) / 255f, Color.blue(background) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Implementation
    protected void setupViewerAsEmbedded(long instance, int x, int y, int width, int height) {
        viewer[0] = x;
        viewer[1] = y;
        viewer[2] = width;
        viewer[3] = height;
    }

    @Implementation
    protected void setViewport(long instance, int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }
}
