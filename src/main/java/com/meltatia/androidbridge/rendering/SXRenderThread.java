package com.meltatia.androidbridge.rendering;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.python.SXPythonPlayer;

import java.lang.ref.WeakReference;

/**
 * Simple EGL render thread.
 * Handles:
 * - rendering of a SXPythonPlayer on an input surface
 * - project loading
 * - dropping of late frames
 * - position and playing/pause status
 * <br/>
 * Player enqueuing is done through the RenderHandler.
 */
public abstract class SXRenderThread extends Thread {

  /**
   * While paused, only one frame message in this many is drawn. With 10, nine of every ten return
   * without drawing.
   */
  private static final int THROTTLE_FRAME_THRESHOLD = 10;

  protected SurfaceTexture     surfaceTexture;
  protected volatile int       surfaceWidth;
  protected volatile int       surfaceHeight;
  private volatile boolean     isPaused = false;

  private long refreshPeriodNanos;
  private boolean firstFrame;

  private volatile SXPythonPlayer player;

  private volatile long fpsCountStartNanos;
  private int fpsCountFrame;
  private int throttleFrameCount;
  private int droppedFrames;

  private volatile RenderHandler renderHandler;
  private WeakReference<Listener> weakListener;

  protected SXRenderThread(double fps, SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
    super("SXRenderThread");
    SXAndroidBridge.checkInitialization();
    // Frame period in nanoseconds. For example, 30 fps gives round(33,333,333.3) = 33,333,333.
    refreshPeriodNanos = Math.round(1000000000.0 / fps);
    this.surfaceTexture = surfaceTexture;
    this.surfaceWidth = surfaceWidth;
    this.surfaceHeight = surfaceHeight;
  }

  /**
   * Return the correct {@link SXRenderThread} depending on Android API level.
   *
   * @param fps           output framerate
   * @param surfaceTexture on which to draw
   * @param surfaceWidth
   * @param surfaceHeight
   * @return a new {@link SXRenderThread}
   */
  public static SXRenderThread newInstance(double fps, SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
    // API 17 (JELLY_BEAN_MR1) and above use the EGL14 implementation; older devices get EGL10.
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ?
      new SXRenderThreadEGL14(fps, surfaceTexture, surfaceWidth, surfaceHeight) :
      new SXRenderThreadEGL10(fps, surfaceTexture, surfaceWidth, surfaceHeight);
  }

  /**
   * The size fields are volatile so the next loadProject sees a size set from another thread. The
   * player calls below run on the caller's thread, and only if a player already exists; a player
   * that the render thread disposes meanwhile ignores them.
   */
  public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
    this.surfaceWidth = surfaceWidth;
    this.surfaceHeight = surfaceHeight;

    SXPythonPlayer player = this.player;
    if (player != null) {
      player.setupViewerAsEmbedded(0, 0, surfaceWidth, surfaceHeight);
      player.setViewport(0, 0, surfaceWidth, surfaceHeight);
    }
  }

  public int getSurfaceWidth() {
    return surfaceWidth;
  }

  public int getSurfaceHeight() {
    return surfaceHeight;
  }

  /**
   * Starts the thread and waits for its handler, so that a message sent right after is not lost.
   */
  @Override
  public synchronized void start() {
    super.start();
    while (renderHandler == null && isAlive()) {
      try {
        wait();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  @Override
  public void run() {

    // The looper must exist before the handler is built, because the Handler binds to this
    // thread's looper. start() waits until this point.
    Looper.prepare();
    synchronized (this) {
      renderHandler = new RenderHandler(this);
      notifyAll();
    }

    try {
      glInit();
      glMakeCurrentContext();

      // Blocks and dispatches messages until shutdown() quits the looper, so every handler message
      // runs with the context made current above. Both exits then dispose the player and release
      // EGL.
      Looper.loop();

      if (player != null) {
        player.dispose();
      }

      glRelease();
      weakListener = null;
      surfaceTexture = null;

    } catch (Throwable e) {
      complain(e, "RenderThread stopped");

      if (player != null) {
        player.dispose();
      }

      glRelease();
      weakListener = null;
      surfaceTexture = null;
    }
  }

  private void cancelPlayerLock() {
    if (player != null) {
      player.cancel();
    }
  }


  private void loadProject(String inputJson, double startPosition, boolean enableAudio) {

    // The previous player is disposed before being replaced, even one that failed or was
    // cancelled before it was ready.
    if (player != null) {
      player.dispose();
    }

    // Per-project state is reset so onFirstFrame fires again and the fps and drop counts restart.
    firstFrame = false;
    fpsCountStartNanos = 0;
    droppedFrames = 0;

    player = new SXPythonPlayer("avrender_with_director", "director.api.mobile", enableAudio);

    // The volatile size is read once so the viewer and viewport get the same values even if
    // setSurfaceSize runs meanwhile.
    int width = surfaceWidth;
    int height = surfaceHeight;

    player.setupViewerAsEmbedded(0, 0, width, height);
    player.setViewport(0, 0, width, height);
    player.run(inputJson);
    try {
      // Seek, play state and readyToDraw only happen once the player reports ready. Otherwise the
      // new player stays created but is never started.
      if (player.waitForReadyState()) {
        player.seek(startPosition);
        if (isPaused) player.pause(); else player.play();
        if (weakListener.get() != null) weakListener.get().readyToDraw();
      }
    } catch (Throwable e) {
      complain(e, "Python execution stopped");
    }
  }

  private void doFrame(long timestampNanos) {

    // Throttling applies only while paused; the late-frame check applies in both states.
    if (isPaused && throttleFrame()) return; // Don't draw too many frames while paused
    if (shouldDropFrame(timestampNanos)) return;

    player.drawFrame();

    glSwapBuffers();
    updateFPS(timestampNanos);

    // Fires once per loaded project, after the first buffer swap.
    if (!firstFrame) {
      firstFrame = true;
      if (weakListener.get() != null) {
        weakListener.get().onFirstFrame();
      }
    }
  }

  /**
   * Dropped frames handling
   */

  /**
   * While paused, only redraw one time on THROTTLE_FRAME_THRESHOLD frames.
   *
   * @return true if the frame should be dropped
   */
  private boolean throttleFrame() {
    if (++throttleFrameCount < THROTTLE_FRAME_THRESHOLD) {
      return true;
    }
    throttleFrameCount = 0;
    return false;
  }

  /**
   * Track the pending frame duration. If too great, we ask to drop the frame.
   *
   * @param frameTimeNanos time at which the frame was submitted for drawing.
   * @return true if the frame should be dropped
   */
  private boolean shouldDropFrame(long frameTimeNanos) {
    // We drop the frame if it is later than the refresh period minus 2ms
    long prevFrameDebt = System.nanoTime() - frameTimeNanos;
    long FRAME_DEBT_MAX = 2000000L;

    // The timestamp must be on the System.nanoTime() clock. At 30 fps a frame is drawn only if
    // handled within 33,333,333 - 2,000,000 = 31,333,333 ns of it.
    if (prevFrameDebt <= refreshPeriodNanos - FRAME_DEBT_MAX) {
      return false;
    }

    droppedFrames++;
    return true;
  }



  /**
   * FPS counter
   */
  private void updateFPS(long timestampNanos) {
    // A zero start means the window restarts. That call only records the timestamp, so play() and
    // loadProject() reset the counter by zeroing it.
    if (fpsCountStartNanos == 0) {
      fpsCountStartNanos = timestampNanos;
      fpsCountFrame = 0;
    } else {
      fpsCountFrame++;
      final int NUM_FRAMES = 10; // the number of frame to take into account
      if (fpsCountFrame == NUM_FRAMES) {
        double elapsedSeconds = (timestampNanos - fpsCountStartNanos) / 1000000000.0;
        // Truncated to int. For example, 10 frames over 0.4 s gives 25.
        int fps = (int) (NUM_FRAMES / elapsedSeconds);
        if (weakListener.get() != null) {
          weakListener.get().onRenderDebugUpdate(fps, droppedFrames, player.position());
        }
        fpsCountStartNanos = timestampNanos;
        fpsCountFrame = 0;
      }
    }
  }

  /**
   * Dispose and exit thread.
   */
  private void shutdown() {
    Looper looper = Looper.myLooper();
    // Uses the caller's looper, so this must run on the render thread. Quitting makes
    // Looper.loop() in run() return, which then disposes the player and releases EGL.
    looper.quit();
  }

  /**
   * RenderThread steering methods.
   */
  public void seek(double position) {
    if (player != null) {
      player.seek(position);
    }
  }
  public double position() {
    return (player == null) ? 0.0 : player.position();
  }
  public void play() {
    // Restarts the fps window so time spent paused is not counted.
    fpsCountStartNanos = 0;
    isPaused = false;
    if (player != null) player.play();
  }
  public void pause() {
    isPaused = true;
    if (player != null) player.pause();
  }

  /**
   * RenderHandler and messaging
   */

  /**
   * RenderHandler handles messaging with the {@link Looper}.
   * Keeps a weak reference to let the render thread be GCed.
   */
  public class RenderHandler extends Handler {

    private static final int MSG_DO_FRAME = 1;
    private static final int MSG_LOAD_PROJECT = 3;
    private static final int MSG_SHUTDOWN = 4;

    private WeakReference<SXRenderThread> weakRenderThread;

    public RenderHandler(SXRenderThread rt) {
      weakRenderThread = new WeakReference<>(rt);
    }

    /**
     * Draw a frame. Must be synchronized to the video framerate, so the
     * timestamp info is pushed with the frame.
     */
    public void sendDoFrame(long timestampNanos) {
      // Message args are 32-bit ints, so the 64-bit timestamp is split into high and low halves.
      // handleMessage reassembles them.
      sendMessage(obtainMessage(MSG_DO_FRAME,
        (int) (timestampNanos >> 32), (int) timestampNanos));
    }

    /**
     * Send the load project request
     * @param inputJson timeline director input
     * @param startTime project initial time
     * @param enableAudio display audio
     */
    public void sendLoadProject(String inputJson, double startTime, boolean enableAudio) {
      // Runs on the caller's thread before the message is queued, so the current player is
      // cancelled even while the render thread is busy with an earlier message.
      cancelLock();
      Message msg = obtainMessage(MSG_LOAD_PROJECT);
      Bundle b = new Bundle();
      b.putDouble("startTime", startTime);
      b.putString("inputJson", inputJson);
      b.putBoolean("enableAudio", enableAudio);
      msg.setData(b);
      sendMessage(msg);
    }

    /**
     * Send the shutdown request.
     */
    public void sendShutdown() {
      cancelLock();
      sendMessage(obtainMessage(MSG_SHUTDOWN));
    }

    private void cancelLock() {
      SXRenderThread t = weakRenderThread.get();
      if (t == null) return;
      t.cancelPlayerLock();
    }

    @Override
    public void handleMessage(Message msg) {
      int what = msg.what;
      SXRenderThread t = weakRenderThread.get();
      // Once the render thread has been collected, messages are ignored.
      if (t == null) return;
      
      switch (what) {
        case MSG_DO_FRAME:
          // The low half is masked so a negative arg2 does not sign-extend over the high bits. For
          // example, arg2 = -1 would otherwise set all 64 bits.
          long timestamp = (((long) msg.arg1) << 32) | (((long) msg.arg2) & 0xffffffffL);
          t.doFrame(timestamp);
          break;

        case MSG_LOAD_PROJECT:

          Bundle b = msg.getData();

          t.loadProject(
            b.getString("inputJson"),
            b.getDouble("startTime"),
            b.getBoolean("enableAudio")
          );
          break;

        case MSG_SHUTDOWN:
          t.shutdown();
          break;

        default:
          // Thrown on the render thread, this leaves Looper.loop() and ends run() through its
          // catch, which reports and releases EGL.
          throw new RuntimeException("unknown message " + what);
      }
    }
  }

  public interface Listener {
    void onFirstFrame();
    void readyToDraw();
    void onRenderDebugUpdate(int framerate, int droppedFrames, double position);
    void onError(String descr);
  }

  protected void complain(Throwable e, String msg) {
    if (weakListener.get() != null) weakListener.get().onError(msg);
  }

  public void setListener(Listener l) {
    weakListener = new WeakReference<>(l);
  }

  public RenderHandler getHandler() {
    return renderHandler;
  }
  
  //////
  // EGL Abstraction
  ///
  public abstract String getEglVersion();
  protected abstract void glInit();
  protected abstract void glMakeCurrentContext();
  protected abstract void glSwapBuffers();
  protected abstract void glRelease();

}
