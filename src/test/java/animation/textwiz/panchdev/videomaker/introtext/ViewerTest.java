package animation.textwiz.panchdev.videomaker.introtext;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import animation.textwiz.panchdev.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Test
    public void aGifFromTheGalleryIsSharedOrDeleted() throws Exception {
        File gif = file("legend.gif");
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Share");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers an activity with a DEFAULT-category ACTION_SEND filter for image/gif, so a
        // share intent of that type resolves to at least one app.
        packageManager.addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/gif");
        packageManager.addIntentFilterForActivity(messenger, filter);
        Activity viewer = open(TextShowGifActivity.class, gif, true);

        viewer.findViewById(R.id.btnShare).performClick();
        // The started intent is the chooser itself; the send intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/gif", share.getType());
        assertEquals(viewer.getString(R.string.share_legend), chooser.getStringExtra(Intent.EXTRA_TITLE));

        viewer.findViewById(R.id.btnDelete).performClick();
        assertFalse(gif.exists());
        // RESULT_OK is the result the gallery acts on to drop the deleted file from its list.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aJustExportedVideoPlaysWithNoDelete() throws Exception {
        File video = file("legend.mp4");
        TextShowVideoActivity viewer = (TextShowVideoActivity) open(TextShowVideoActivity.class, video, false);

        // vvVideo is read directly off the activity, so the field must stay visible to this
        // package.
        assertEquals(video.getPath(), shadowOf(viewer.vvVideo).getVideoPath());
        assertEquals(View.GONE, viewer.findViewById(R.id.btnDelete).getVisibility());
        assertTrue(video.exists());
    }

    /**
     * createNewFile returns false for an existing file, so a file left over from an earlier run
     * fails here.
     */
    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        assertTrue(file.createNewFile());
        return file;
    }

    /**
     * Both viewers read the same two extras, path and show; fromGallery is passed in as show.
     */
    private static Activity open(Class<? extends Activity> viewer, File file, boolean fromGallery) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer)
                .putExtra("path", file.getPath()).putExtra("show", fromGallery);
        return Robolectric.buildActivity(viewer, intent).setup().get();
    }
}
