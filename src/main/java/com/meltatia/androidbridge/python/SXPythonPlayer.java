/*
 * Drives a native player through the handle cptr and tracks its state, so calls happen only when
 * the native side is ready. run() passes JSON to the native player; onReady or onError then sets
 * the state or the error trace and wakes any thread blocked in waitForReadyState(), which cancel()
 * can also release. The state constants are compared numerically, so NONE < READY < PAUSED <
 * PLAYING must hold. dispose() returns the player to NONE and zeroes cptr.
 */
package com.meltatia.androidbridge.python;

@SuppressWarnings("unused")
public class SXPythonPlayer {

    private long cptr;

    private String inputJson;

    private String pythonTraceError;

    private boolean cancelled;

    public final int PLAYER_STATE_NONE = 0;

    public final int PLAYER_STATE_READY = 1;

    public final int PLAYER_STATE_PAUSED = 2;

    public final int PLAYER_STATE_PLAYING = 3;

    /**
     * Volatile, so drawFrame() and getState() can read it without taking the monitor the other
     * methods hold.
     */
    private volatile int state = PLAYER_STATE_NONE;

    public SXPythonPlayer(String modulesPath, String filtersPath) {
        this(modulesPath, filtersPath, true);
    }

    public SXPythonPlayer(String modulesPath, String filtersPath, boolean opengl) {
        cptr = create(modulesPath, filtersPath, opengl);
        cancelled = false;
        pythonTraceError = null;
    }

    public synchronized void setupViewerAsEmbedded(int x, int y, int width, int height) {
        if (cptr != 0) setupViewerAsEmbedded(cptr, x, y, width, height);
    }

    public synchronized void setViewport(int x, int y, int width, int height) {
        if (cptr != 0) setViewport(cptr, x, y, width, height);
    }

    public void drawFrame() {
        // Draws only in PAUSED or PLAYING, so a READY player that was never played or paused draws
        // nothing.
        if (state >= PLAYER_STATE_PAUSED) {
            drawFrame(cptr);
        }
    }

    public synchronized void pause() {
        // Accepted in READY, PAUSED or PLAYING, so pause and play can each follow the other or
        // follow readiness.
        if (state >= PLAYER_STATE_READY) {
            state = PLAYER_STATE_PAUSED;
            pause(cptr);
        }
    }

    public synchronized void play() {
        if (state >= PLAYER_STATE_READY) {
            state = PLAYER_STATE_PLAYING;
            play(cptr);
        }
    }

    public synchronized void dispose() {
        state = PLAYER_STATE_NONE;
        dispose(cptr);
        cptr = 0;
    }

    public synchronized void run(String jsonInput) {
        cancelled = false;
        inputJson = jsonInput;
        run(cptr, jsonInput);
    }

    public synchronized void cancel() {
        cancelled = true;
        notify();
    }

    public synchronized void seek(double position) {
        if (state >= PLAYER_STATE_READY) {
            seek(cptr, position);
        }
    }

    public synchronized double position() {
        if (state < PLAYER_STATE_READY) {
            return 0f;
        }
        return position(cptr);
    }

    private synchronized void onReady() {
        state = PLAYER_STATE_READY;
        notify();
    }

    private synchronized void onError(String trace) {
        state = PLAYER_STATE_NONE;
        pythonTraceError = trace;
        notify();
    }

    public boolean waitForReadyState() {
        synchronized (this) {
            // Interrupts are swallowed and the loop re-checks its condition, so only readiness, an
            // error or cancel() ends the wait.
            while (state < PLAYER_STATE_READY && pythonTraceError == null && !cancelled) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // We don't care
                }
            }

            // pythonTraceError is cleared only in the constructor, so after one onError every
            // later wait throws again.
            if (pythonTraceError != null) {
                throw new SXPythonException(inputJson, pythonTraceError.split("\n"));
            }

            // If the player became ready and was also cancelled, this still returns false.
            return !cancelled;
        }
    }

    public int getState() {
        return state;
    }

    protected native long create(String modulesPath, String filtersPath, boolean opengl);

    protected native void run(long instance, String jsonInput);

    protected native void play(long instance);

    protected native double position(long instance);

    protected native void dispose(long instance);

    protected native void drawFrame(long instance);

    protected native void setupViewerAsEmbedded(long instance, int x, int y, int width, int height);

    protected native void setViewport(long instance, int x, int y, int width, int height);

    protected native void pause(long ptr);

    protected native void seek(long ptr, double position);
}
