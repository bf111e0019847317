/*
 * Android view that previews a project by rendering it into a TextureView from a separate render
 * thread, paced by Choreographer frame callbacks, and that exposes MediaController playback
 * controls. A call to load stores the director input and waits for the bridge install callback.
 * startProject then either reloads into the existing surface or adds a new TextureView, whose
 * surface-available callback creates the render thread. loadProject asks the Python interpreter
 * for element end times and, on success, sends the project to the render thread. seekTime,
 * assetTimes and isPaused are shared by the playback methods, and render-thread callbacks are
 * posted to the UI thread before they touch views.
 */
package com.meltatia.androidbridge.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXProject;
import com.meltatia.androidbridge.python.SXPythonInterpreter;
import com.meltatia.androidbridge.rendering.SXRenderThread;

import java.util.Locale;

/**
 * Serves as its own frame callback, surface listener, player control, install callback and render
 * listener, so every stage of loading and playback is routed back into this one object.
 */
@SuppressLint("NewApi")
public class SXPreview extends FrameLayout implements Choreographer.FrameCallback, TextureView.SurfaceTextureListener,
        MediaController.MediaPlayerControl, SXAndroidBridge.InstallationCallback, SXRenderThread.Listener {

    /**
     * Width and height pair giving a square ratio until a project supplies its own; load replaces
     * the reference rather than writing into this array.
     */
    private static final double[] DEFAULT_RATIO = {1.0, 1.0};
    /**
     * Cap on the render height in pixels; the render width is derived from it through the aspect
     * ratio.
     */
    public static final int MAX_RENDERING_HEIGHT = 640;

    /**
     * Bundle key under which onSaveInstanceState stores seekTime in seconds.
     */
    public static final String STATE_SEEK_POSITION = "STATE_SEEK_POSITION";

    private Listener listener;

    private TextureView textureView;
    private SXRenderThread sxRenderThread;
    /**
     * Requested play state; updateRenderThread applies it after each project load, and load resets
     * it to playing.
     */
    private boolean isPaused = false;

    /**
     * Aspect ratio stored as {width, height}; load compares it element by element to detect a
     * change.
     */
    private double[] ratio = DEFAULT_RATIO;
    /**
     * Render size {width, height} set by the surface callbacks, and it must be set before
     * loadProject writes it into the parameters.
     */
    private int[] renderDimensions;
    /**
     * Identifier of the latest Python call, kept so unloadProject can cancel it.
     */
    private String pyCallIdentifier;
    private SXDirectorInput sxDirectorInput;

    // Seek time (in seconds)
    private double seekTime = 0;

    /**
     * End time in seconds of each element, read in order by the lookups below; null until the
     * Python call succeeds and again after unload.
     */
    private double[] assetTimes;

    /**
     * Element index requested before assetTimes existed; -1 means no seek is pending.
     */
    private int startAsset = -1;

    /**
     * Overlay children found by platform ids in onFinishInflate; any of them may be null if the
     * layout lacks it.
     */
    private View progressView, pauseView, errorView;
    private Animation progressViewAnimation;

    private TextView debugRenderView;
    private TextView debugStateTextView;

    // region Initialization

    public SXPreview(Context context) {
        super(context);
    }

    public SXPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SXPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SXPreview(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Width over height, so {16, 9} gives about 1.778 and the default gives 1.0.
     */
    private double getRatio() {
        return ratio[0] / ratio[1];
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setKeepScreenOn(true);
        progressView = findViewById(android.R.id.progress);
        pauseView = findViewById(android.R.id.button1);
        errorView = findViewById(android.R.id.message);
    }

    /**
     * The render statistics label sits in the bottom end corner, opposite the state label.
     */
    private void setUpRenderDebugViews() {
        debugRenderView = new TextView(getContext());
        debugRenderView.setBackgroundColor(Color.GRAY);
        addView(debugRenderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));

    }

    private void setUpStateTextView() {
        debugStateTextView = new TextView(getContext());
        debugStateTextView.setBackgroundColor(Color.GRAY);
        addView(debugStateTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));
    }

    // endregion

    // region Load SX Project

    public void load(SXProject sxProject) {
        load(new SXDirectorInput(sxProject));
    }

    public void load(SXDirectorInput sxDirectorInput) {
        load(sxDirectorInput, false);
    }

    /**
     * When the ratio changes while a render thread exists, this only requests a layout and
     * returns. The new layout resizes the texture, and onSurfaceTextureSizeChanged calls load
     * again if the ratio moved by more than one percent. On that second call the ratios match and
     * loading proceeds.
     */
    public void load(SXDirectorInput sxDirectorInput, boolean resetSeekTime) {
        this.sxDirectorInput = sxDirectorInput;
        isPaused = false;
        hidePauseAction();
        if (resetSeekTime) {
            seekTime = 0;
        }
        double[] ratio = sxDirectorInput.parameters.getRatio();
        if (ratio[0] != this.ratio[0] || ratio[1] != this.ratio[1]) {
            this.ratio = ratio;
            if (sxRenderThread != null) {
                requestLayout();
                return;
            }
        }
        showProgress();
        hideError();
        // Project will load when SXAndroidBridge is installed.
        SXAndroidBridge.notifyWhenInstalled(this);
    }

    @Override
    public void onSXDataInstalled() {
        startProject();
    }

    /**
     * A ready surface means a render thread already exists, so the old project is unloaded and the
     * new one is sent to that same thread. Otherwise a new TextureView is added, and its
     * surface-available callback does the loading.
     */
    private void startProject() {
        if (isTextureViewAttached() && textureView.isAvailable()) {
            // Unload current project
            unloadProject();
            loadProject();
        } else {
            setUpTextureView();
        }
    }

    /**
     * Any previous texture view is removed first, so at most one is attached. Index 0 places it
     * beneath the progress, pause and error overlays.
     */
    private void setUpTextureView() {
        destroySurface();
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private boolean isTextureViewAttached() {
        return indexOfChild(textureView) >= 0;
    }

    // endregion

    // region Texture View

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Ratios are compared as integer percent of width over height. For example, 1920x1080 gives
     * 177 and 1080x1080 gives 100, a difference of 77, so the project reloads. A difference of 1
     * from rounding is tolerated. The old size must be read before setSurfaceSize overwrites it.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateRenderDimensions(width, height);
        int heightBefore = sxRenderThread.getSurfaceHeight();
        int ratioBefore = sxRenderThread.getSurfaceWidth() * 100 / heightBefore;
        int ratioAfter = width * 100 / height;
        sxRenderThread.setSurfaceSize(width, height);
        if (Math.abs(ratioBefore - ratioAfter) > 1) {
            // The Surface Texture got resized, change in ratio (due to a View size change). Reload the project at the right resolution.
            load(sxDirectorInput);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The render thread gets the display refresh rate and the surface size, and its listener
        // is set before start.
        updateRenderDimensions(width, height);
        sxRenderThread = SXRenderThread.newInstance(getDisplayRefreshRate(getContext()), surface, width, height);
        sxRenderThread.setListener(this);
        sxRenderThread.start();
        loadProject();
    }

    /**
     * At 16:9 with a 1080 high surface, the height is capped to 640 and the width becomes
     * (int)(640 * 1.778) = 1137. A 360 high surface keeps 360 and gives 640.
     */
    private void updateRenderDimensions(int width, int height) {
        // Force resolution to a maximum of 640 in height.
        renderDimensions = new int[]{(int) (Math.min(height, MAX_RENDERING_HEIGHT) * getRatio()), Math.min(height, MAX_RENDERING_HEIGHT)};
    }

    /**
     * Render size is written into the parameters before serializing, so the Python call and the
     * render thread see the same JSON. The call is asynchronous. Its result is a JSON array of
     * element end times.
     */
    private void loadProject() {
        sxDirectorInput.parameters.width = renderDimensions[0];
        sxDirectorInput.parameters.height = renderDimensions[1];
        final String json = sxDirectorInput.toJson();
        pyCallIdentifier = SXPythonInterpreter.executeFunction("get_elements_end_times", "director.api.mobile", new String[]{json},
                new SXPythonInterpreter.Listener() {
                    @Override
                    public void onSuccess(String identifier, String result) {
                        assetTimes = new Gson().fromJson(result, double[].class);
                        // A seek requested before the times were known is resolved here, so the
                        // project starts at that element.
                        if (startAsset > -1) {
                            seekTime = getTimeForAsset(startAsset, true);
                            startAsset = -1;
                        }
                        notifyDurationReady();
                        updateRenderThread(json);
                    }

                    @Override
                    public void onError(String identifier, String error) {
                        SXPreview.this.onError(error);
                    }
                });
    }

    /**
     * If the handler is null, the load message is skipped, but the play or pause state is still
     * applied to the thread.
     */
    private void updateRenderThread(String json) {
        SXRenderThread.RenderHandler rh = sxRenderThread.getHandler();
        // Send message to render thread to load project.
        if (rh != null) {
            rh.sendLoadProject(json, seekTime, sxDirectorInput.project.hasAudio());
        }
        if (isPaused) {
            sxRenderThread.pause();
        } else {
            sxRenderThread.play();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        unloadProject();
        finishRenderThread(surface);
        // Returning false leaves release of the SurfaceTexture to finishRenderThread. That release
        // happens only after the render thread has exited.
        return false;
    }

    /**
     * Stops frame pacing and cancels the pending Python call. Clearing assetTimes makes
     * getDuration return 0 and makes seekToAsset store a pending index instead of seeking.
     */
    private void unloadProject() {
        Choreographer.getInstance().removeFrameCallback(this);
        // Cancel pending python call
        SXPythonInterpreter.cancelCall(pyCallIdentifier);
        // Reset asset end times
        assetTimes = null;
        hidePauseAction();
        resetStatsViews();
        // Notify end of project
        if (listener != null) {
            listener.onProjectDestroyed();
        }
    }

    /**
     * Without a handler, no shutdown or join happens, but the surface is still released and the
     * thread reference dropped. Removing the frame callback stops doFrame from reposting itself.
     */
    private void finishRenderThread(SurfaceTexture surface) {
        if (sxRenderThread != null) {
            // Send message to render thread to shut down.
            SXRenderThread.RenderHandler rh = sxRenderThread.getHandler();
            // Shutdown is sent, then join blocks the UI thread until the render thread has
            // exited, so the surface is released only once nothing renders into it.
            if (rh != null) {
                rh.sendShutdown();
                try {
                    sxRenderThread.join();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
            surface.release();
            sxRenderThread = null;
            Choreographer.getInstance().removeFrameCallback(this);
        }
    }

    public void resetStatsViews() {
        if (debugStateTextView != null) {
            debugStateTextView.setText(null);
        }
        if (debugRenderView != null) {
            debugRenderView.setText(null);
        }
    }

    // endregion

    // region Playing State

    public void seekToAsset(int index, boolean seekToAssetStart) {
        // Before the times load, the index is kept in startAsset and applied in loadProject's
        // success callback.
        if (assetTimes == null) {
            startAsset = index;
        } else if (index < 0 || index >= assetTimes.length) {
            // Invalid requested element. Ignore
        } else {
            // seekTo truncates to milliseconds, so seekTime is set again to the exact value. For
            // example, 2.3456 s becomes 2345 ms and is then restored to 2.3456.
            double targetTime = getTimeForAsset(index, seekToAssetStart);
            seekTo((int) (targetTime * 1000));
            seekTime = targetTime;
        }
    }

    /**
     * With times {3, 4.5, 10} and index 1, the start is 3. The not-at-start target is min(4, 3 +
     * 0.75) = 3.75. For index 0 the start is 0 and the other target is min(1, 1.5) = 1.
     */
    private double getTimeForAsset(int index, boolean seekToAssetStart) {
        double targetTime = index > 0 ? assetTimes[index - 1] : 0;
        if (!seekToAssetStart) {
            // Go 1s from the beginning of the element or to the middle if the duration is less than 2s
            targetTime = Math.min(targetTime + 1, targetTime + (assetTimes[index] - targetTime) / 2);
        }
        return targetTime;
    }

    /**
     * Returns the first element whose end in ms exceeds the position. With {3, 4.5, 10} and
     * position 3000, element 0 fails because 3000 < 3000 is false, so 1 is returned.
     * getCurrentPosition also refreshes seekTime as a side effect.
     */
    public int getCurrentAssetIndex() {
        if (assetTimes != null) {
            int time = getCurrentPosition();
            for (int i = 0; i < assetTimes.length; i++) {
                if (time < (int) (assetTimes[i] * 1000)) {
                    return i;
                }
            }
            // At the total duration, the last element is the current one.
            return assetTimes.length - 1;
        }
        return startAsset >= 0 ? startAsset : 0;
    }

    // Send toggle to render thread.
    @Override
    public void start() {
        // Acts only when paused; the state label changes only if a render thread exists.
        if (isPaused) {
            isPaused = false;
            hidePauseAction();
            if (sxRenderThread != null) {
                sxRenderThread.play();
                setStateText("Playing");
            }
        }
    }

    @Override
    public void pause() {
        // The pause overlay and label update even when no render thread exists yet, and
        // updateRenderThread applies the pause later.
        if (!isPaused) {
            isPaused = true;
            showPauseAction();
            if (sxRenderThread != null) {
                sxRenderThread.pause();
            }
            setStateText("Paused");
        }
    }

    @Override
    public int getDuration() {
        // Last element's end time in ms, for example 10.0 s gives 10000, and 0 while the times are
        // unknown.
        return assetTimes != null ? (int) (assetTimes[assetTimes.length - 1] * 1000) : 0;
    }

    @Override
    public int getCurrentPosition() {
        // The render thread's position is cached in seekTime, so saved state and later reloads
        // resume from it.
        if (sxRenderThread != null) {
            seekTime = sxRenderThread.position();
        }
        return (int) (seekTime * 1000);
    }

    @Override
    public void seekTo(int timeMS) {
        seekTime = timeMS / 1000.;
        if (sxRenderThread != null) {
            sxRenderThread.seek(seekTime);
        }
    }

    @Override
    public boolean isPlaying() {
        // Playing requires not paused, the progress indicator hidden and the end times loaded.
        return !isPaused && isRendering() && assetTimes != null;
    }

    /**
     * The progress view is hidden on the first frame, on error and on stop, so those mark
     * rendering.
     */
    public boolean isRendering() {
        return progressView.getVisibility() != VISIBLE;
    }

    /**
     * No buffering takes place, so 0 is reported.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Ignored while the progress indicator shows, so a tap during loading changes nothing.
     */
    public void togglePause() {
        if (isRendering()) {
            if (isPaused) {
                start();
            } else {
                pause();
            }
        }
    }

    /**
     * Removing the texture view detaches it from the window, which destroys its surface and leads
     * to onSurfaceTextureDestroyed unloading and shutting down the render thread.
     */
    public void stop() {
        hideProgress();
        destroySurface();
    }

    /**
     * Returns whether a texture view was attached and removed.
     */
    private boolean destroySurface() {
        if (!isTextureViewAttached()) {
            return false;
        }
        removeView(textureView);
        return true;
    }

    /**
     * Reposts itself on every vsync while a handler exists and forwards the frame time.
     * readyToDraw starts this chain, and removeFrameCallback or a null handler ends it.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        if (sxRenderThread != null) {
            // Send message to render thread to do frame
            final SXRenderThread.RenderHandler rh = sxRenderThread.getHandler();
            if (rh != null) {
                Choreographer.getInstance().postFrameCallback(this);
                rh.sendDoFrame(frameTimeNanos);
            }
        }
    }

    // endregion

    // region Render Handler For SXRenderThread To Communicate With This

    @Override
    public void readyToDraw() {
        // Called from the render thread. Posting makes Choreographer.getInstance return the UI
        // thread's instance, because that instance is per thread.
        post(new Runnable() {
            @Override
            public void run() {
                setStateText(isPaused ? "Paused" : "Playing");
                Choreographer.getInstance().postFrameCallback(SXPreview.this);
                if (listener != null) {
                    listener.onReadyToDraw();
                }
            }
        });
    }

    @Override
    public void onRenderDebugUpdate(final int fps, final int drop, final double time) {
        // Produces text like 60fps-2drop-1.50, with Locale.US keeping a dot as the decimal
        // separator.
        final String text = String.format(Locale.US, "%1$dfps-%2$ddrop-%3$.2f", fps, drop, time);
        post(new Runnable() {
            @Override
            public void run() {
                if (debugRenderView != null) {
                    debugRenderView.setText(text);
                }
            }
        });
    }

    @Override
    public void onFirstFrame() {
        // Progress is hidden before showPauseAction runs. That order matters, because
        // showPauseAction only shows the pause view when isRendering, which needs the progress
        // view hidden.
        post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                hideError();
                if (isPaused) {
                    showPauseAction();
                }
                if (listener != null) {
                    listener.onFirstFrame();
                }
            }
        });
    }

    @Override
    public void onError(final String info) {
        // Reached both from the render thread and from a failed Python call, so the view changes
        // are posted to the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                showError();
                hideProgress();
            }
        });
    }

    // endregion

    // region UI

    private void notifyDurationReady() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDurationReady();
                }
            }
        });
    }

    /**
     * Restarts the optional animation each time progress is shown.
     */
    private void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(VISIBLE);
            if (progressViewAnimation != null) {
                progressView.startAnimation(progressViewAnimation);
            }
        }
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.clearAnimation();
            progressView.setVisibility(GONE);
        }
    }

    /**
     * Clearing the listener removes a pending hide's end listener, so a fade-in is not followed by
     * GONE.
     */
    private void showPauseAction() {
        if (pauseView != null && isRendering()) {
            pauseView.setVisibility(VISIBLE);
            pauseView.animate().setListener(null).alpha(1.0f).setDuration(150);
        }
    }

    /**
     * The view stays visible during the 150 ms fade-out and becomes GONE only when the animation
     * ends.
     */
    private void hidePauseAction() {
        if (pauseView != null) {
            pauseView.setVisibility(VISIBLE);
            pauseView.animate().setListener(null).alpha(0.0f).setDuration(150).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            pauseView.setVisibility(GONE);
                        }
                    });
        }
    }

    private void showError() {
        if (errorView != null) {
            errorView.setVisibility(VISIBLE);
        }
    }

    private void hideError() {
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }

    private void setStateText(String state) {
        if (debugStateTextView != null) {
            debugStateTextView.setText(state);
        }
    }

    /**
     * Refresh rate of the default display in frames per second, used to create the render thread.
     */
    public static double getDisplayRefreshRate(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRefreshRate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A raw spec of 0 is UNSPECIFIED mode with size 0. In that case the other dimension's size
        // is scaled by the ratio, in that dimension's mode.
        if (heightMeasureSpec == 0) {
            // With width 1080 at 16:9, the height becomes 607 in the width spec's mode.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    (int) (MeasureSpec.getSize(widthMeasureSpec) / getRatio()), MeasureSpec.getMode(widthMeasureSpec)));
            return;
        }
        if (widthMeasureSpec == 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(
                    (int) (MeasureSpec.getSize(heightMeasureSpec) * getRatio()), MeasureSpec.getMode(heightMeasureSpec)), heightMeasureSpec);
            return;
        }
        // Get incoming widthMeasureSpec and heightMeasureSpec. Set them to
        // calculated value according to aspect ratio.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // calcHeight is the height that fits the full width. At 16:9 a 1080 wide spec gives 607. If
        // that exceeds the available height, the width is shrunk instead.
        int calcHeight = (int) (widthSize * (1 / getRatio()));
        // With a 1920x1000 spec at 16:9, calcHeight is 1080, which exceeds 1000, so the width
        // becomes (int)(1000 * 1.778) = 1777.
        if (calcHeight > heightSize) {
            // Too tall, set width to match required ratio
            widthSize = (int) (heightSize * getRatio());
        } else {
            // Too wide, set height to match required ratio
            heightSize = calcHeight;
        }
        // Both dimensions are forced EXACTLY, so the MATCH_PARENT texture view receives the
        // ratio-correct size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }
    // endregion

    // region Public methods for interaction

    public void setProgressAnimation(int progressViewAnimResId) {
        // Ids of zero or less are ignored, and the loaded animation is used by the next
        // showProgress.
        if (progressViewAnimResId > 0) {
            progressViewAnimation = AnimationUtils.loadAnimation(getContext(), progressViewAnimResId);
        }
    }

    /**
     * Existing debug labels are removed before new ones are created, so repeated calls do not
     * stack labels.
     */
    public void showDebugViews(boolean enabled) {
        removeView(debugRenderView);
        removeView(debugStateTextView);
        if (enabled) {
            setUpRenderDebugViews();
            setUpStateTextView();
        }
    }

    /**
     * Callbacks other than onProjectDestroyed are posted to the UI thread before reaching the
     * listener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // endregion

    // region State

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only seekTime is kept beside the superclass state, so a restored view starts its next
        // load at the saved position.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putDouble(STATE_SEEK_POSITION, seekTime);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States that are not a Bundle are passed straight to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("superState");
            seekTime = bundle.getDouble(STATE_SEEK_POSITION);
            state = superState;
        }
        super.onRestoreInstanceState(state);
    }

    // endregion

    // region Interfaces

    public interface Listener {
        /**
         * Called when the duration of the current project is available.
         */
        void onDurationReady();

        /**
         * Called when the preview is ready to draw.
         */
        void onReadyToDraw();

        /**
         * Called when the first frame has been processed and displayed.
         */
        void onFirstFrame();

        /**
         * Called when the current project has been destroyed.
         */
        void onProjectDestroyed();
    }

    // endregion

}
