/*
 * Opens the share activity under Robolectric for a given legend and hands tests its preview, its
 * effect and colour lists, and the director input the activity holds. The constructor first pauses
 * the choreographer. It then sets the legend in MainActivity.name before the activity is built.
 * Finally it waits until the effect list has items and the preview renders. input() reads the
 * private field by reflection on every call, so it never holds a stale copy.
 */
package animation.textwiz.panchdev.videomaker.ex;

import android.support.v7.widget.RecyclerView;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.Waits;
import animation.textwiz.panchdev.videomaker.ads.MainActivity;

import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.androidbridge.widgets.SXPreview;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The share screen opened with a legend, once its effects and its preview's first frame show.
 */
final class ShareScreen {

    final TextVideoMessengerShareActivity activity;
    final SXPreview preview;
    final RecyclerView effects, colors;

    ShareScreen(String legend) {
        // frames come as the test's clock runs, not at once
        ShadowChoreographer.setPaused(true);
        // Set before the build, so the activity created next finds this legend in the static
        // field.
        MainActivity.name = legend;
        activity = Robolectric.buildActivity(TextVideoMessengerShareActivity.class).setup().get();
        preview = activity.findViewById(R.id.lPreview);
        effects = activity.findViewById(R.id.rvEffectPicker);
        colors = activity.findViewById(R.id.rvLegendColorPicker);
        Waits.until("the effects and the first frame",
                () -> effects.getAdapter() != null && effects.getAdapter().getItemCount() > 0 && preview.isRendering());
    }

    /**
     * Reads sxDirectorInput afresh each call, so a test sees whatever project the activity holds
     * at that moment.
     */
    SXDirectorInput<SXLegendProject> input() {
        return ReflectionHelpers.getField(activity, "sxDirectorInput");
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The holder at this position must already be laid out; otherwise
     * findViewHolderForAdapterPosition returns null and this line throws a NullPointerException.
     */
    static void clickItem(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
