/*
 * Drives the share screen through ShareScreen and checks three things: what it shows on opening,
 * how picking an effect or a colour changes the project and reloads the preview, and how the tune
 * dialog's choices reach the stored preferences and the preview's shape. Each test opens a fresh
 * screen with the legend Hello. tearDown clears the export preferences, so a ratio or quality
 * saved in one test does not carry into the next.
 */
package animation.textwiz.panchdev.videomaker.ex;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.Waits;
import animation.textwiz.panchdev.videomaker.helpers.TextExportPreferencesHelper;

import com.meltatia.androidbridge.models.SXLegendProject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    @After
    public void tearDown() {
        new TextExportPreferencesHelper(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void opensWithTheLegendItsEffectsAndARandomColourThenPlays() {
        ShareScreen screen = new ShareScreen("Hello");

        assertEquals("Hello", screen.input().project.getLegendText());
        assertEquals(22, screen.effects.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.pbEffectProgress).getVisibility());
        assertEquals(SXLegendProject.COLORS.length, screen.colors.getAdapter().getItemCount());
        // The LegendColor is built with zeros in its other two arguments, so indexOf finds a match
        // only if LegendColor equality ignores them.
        int color = Arrays.asList(SXLegendProject.COLORS).indexOf(new SXLegendProject.LegendColor(screen.input().project.color, 0, 0));
        // The opening colour must be one of the first seven entries; a name missing from COLORS
        // gives -1 and fails here as well.
        assertTrue(color >= 0 && color < 7);
        assertTrue(screen.preview.isPlaying());

        // A tap on the preview toggles playback: the first tap pauses it, and the second plays it
        // again.
        screen.preview.performClick();
        assertFalse(screen.preview.isPlaying());
        screen.preview.performClick();
        assertTrue(screen.preview.isPlaying());
    }

    @Test
    public void anEffectOrAColourPickedChangesTheProjectAndReloadsThePreview() {
        ShareScreen screen = new ShareScreen("Hello");

        ShareScreen.clickItem(screen.effects, 3);
        assertEquals(3, screen.input().project.effect);
        // Rendering has stopped right after the pick; the wait below then lets the preview for
        // effect 3 come up.
        assertFalse(screen.preview.isRendering());
        Waits.until("the preview of the effect", screen.preview::isRendering);

        // Picks a colour among the first four that always differs from the current index: index 3
        // gives (3 + 1) % 4 = 0, index 0 gives 1, and index 6 gives 3.
        int color = (Arrays.asList(SXLegendProject.COLORS).indexOf(new SXLegendProject.LegendColor(screen.input().project.color, 0, 0)) + 1) % 4;
        ShareScreen.clickItem(screen.colors, color);
        assertEquals(SXLegendProject.COLORS[color].name, screen.input().project.color);
        assertFalse(screen.preview.isRendering());
        Waits.until("the preview of the colour", screen.preview::isRendering);
    }

    @Test
    public void theSettingsAreKeptAndANewRatioReloadsThePreview() {
        ShareScreen screen = new ShareScreen("Hello");

        screen.click(R.id.btnTune);
        // A fragment added by a commit can be found by tag only after the pending transactions
        // have run.
        screen.activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("tune");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // The note starts INVISIBLE and must be VISIBLE once Large and 720p are both chosen.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tvVideoExportOnly).getVisibility());
        dialog.findViewById(R.id.rbLarge).performClick();
        dialog.findViewById(R.id.rb720p).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvVideoExportOnly).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button applies the choices; the wait lets the new ratio reach the director
        // input before the stored preferences are read.
        Waits.until("the settings to apply", () -> "large".equals(screen.input().parameters.aspect_ratio));

        SharedPreferences preferences = screen.activity.getSharedPreferences(TextExportPreferencesHelper.PREFERENCE_KEY, 0);
        assertEquals("large", preferences.getString(TextExportPreferencesHelper.ASPECT_RATIO_KEY, null));
        assertEquals(720, preferences.getInt(TextExportPreferencesHelper.QUALITY_KEY, 0));
        // Compares width to height against 16:9 by cross-multiplying, with a small tolerance. For
        // example, 1280x720 gives 11520 - 11520 = 0 and passes, while 1280x721 gives 11520 -
        // 11536, an absolute gap of 16, and fails.
        Waits.until("the preview at 16:9", () -> screen.preview.isRendering()
                && Math.abs(screen.preview.getWidth() * 9 - screen.preview.getHeight() * 16) < 16);
    }
}
