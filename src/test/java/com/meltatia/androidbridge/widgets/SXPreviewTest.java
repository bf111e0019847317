/*
 * Drives SXPreview inside an activity: loading a legend project, playing it, pausing and seeking,
 * and measuring its height from the project's ratio. setUp adds a progress bar and calls
 * onFinishInflate by reflection before the preview becomes the content view, then builds a project
 * of two text parts, Hello and World. Rendering is asynchronous, so the tests poll isRendering and
 * the position with Waits.until.
 */
package com.meltatia.androidbridge.widgets;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import animation.textwiz.panchdev.videomaker.Waits;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SXPreviewTest {

    private SXPreview preview;
    private SXDirectorInput<SXLegendProject> input;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        SXAndroidBridge.initLibrary(RuntimeEnvironment.getApplication(), SXAndroidBridge.INSTALL_INTERNAL, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        preview = new SXPreview(activity);
        ProgressBar progress = new ProgressBar(activity);
        // The bar carries android.R.id.progress, and the preview hides it once the first frame is
        // drawn, as the first test asserts.
        progress.setId(android.R.id.progress);
        preview.addView(progress);
        // as inflating the preview from a layout does
        ReflectionHelpers.callInstanceMethod(preview, "onFinishInflate");
        activity.setContentView(preview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        input = new SXDirectorInput<>(SXLegendProject.class);
        input.project.setLegendText("Hello");
        input.project.getProjectContent().addVideoPart(-1, null, SXLegendProject.MEDIA_TYPE_TEXT, "World");
    }

    @Test
    public void loadsTheProjectAndPlaysItFromItsFirstFrame() {
        preview.showDebugViews(true);
        // The element is asked for before load, while its start time is not yet known.
        preview.seekToAsset(1, true);
        preview.load(input);
        // load returns before the first frame is drawn, so isRendering is still false at this
        // point.
        assertFalse(preview.isRendering());
        Waits.until("the first frame", preview::isRendering);

        assertTrue(preview.isPlaying());
        // Two text parts of 3 s each give a duration of 6000 ms.
        assertEquals(6000, preview.getDuration());
        assertEquals(View.GONE, preview.findViewById(android.R.id.progress).getVisibility());
        // the element asked for before the end times were known is where it starts
        assertEquals(1, preview.getCurrentAssetIndex());
        // the debug views show the state, then the frame rate of each ten frames drawn
        assertTrue(texts().contains("Playing"));
        // The pattern matches debug text such as 60fps-0drop-16.7 in any of the text views.
        Waits.until("the frame rate", () -> texts().matches(".*\\d+fps-\\d+drop-[\\d.]+.*"));
    }

    /**
     * Joins the text of every direct TextView child with spaces, so that one pattern can search
     * all the debug views.
     */
    private String texts() {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof TextView) texts.append(((TextView) preview.getChildAt(i)).getText()).append(' ');
        }
        return texts.toString();
    }

    @Test
    public void pauseHoldsThePositionThatSeekSets() {
        preview.load(input);
        Waits.until("the first frame", preview::isRendering);

        preview.togglePause();
        // 1500 ms falls within the first element, which runs to 3000 ms, so the asset index stays
        // 0.
        preview.seekTo(1500);
        // Waits until the preview reports a position, which must stay at the seek point while
        // paused.
        Waits.until("a few frames", () -> preview.getCurrentPosition() >= 0);

        assertFalse(preview.isPlaying());
        assertEquals(1500, preview.getCurrentPosition());
        assertEquals(0, preview.getCurrentAssetIndex());
        preview.togglePause();
        assertTrue(preview.isPlaying());
    }

    @Test
    public void aWideProjectTakesItsRatioWhenItsHeightIsLeftOpen() {
        input.parameters.aspect_ratio = SXDirectorInput.ASPECT_RATIO_16_9;
        preview.load(input);

        // The width is exactly 320 and the height is left open, so the 16:9 ratio sets the height:
        // 320 × 9 / 16 = 180.
        preview.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(320, preview.getMeasuredWidth());
        assertEquals(180, preview.getMeasuredHeight());
    }
}
