/*
 * Puts two GIFs and one MP4 in a folder named after the app under external storage, then opens
 * TextMyImageActivity for the gif format. The grid must list only the GIFs. Tapping the first item
 * must start TextShowGifActivity for a result, with the file's path and the show flag. Feeding
 * RESULT_OK back must make the gallery drop one entry.
 */
package animation.textwiz.panchdev.videomaker.introtext;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void listsTheFilesOfItsFormatOpensOneAndDropsItWhenDeleted() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // mkdirs returns false for a folder that already exists, so a folder left over from an
        // earlier run fails the test here.
        assertTrue(folder.mkdirs());
        for (String name : new String[]{"a.gif", "b.mp4", "c.gif"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        // The extra picks which files are listed; with gif, b.mp4 must be left out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextMyImageActivity.class).putExtra("extention", "gif");
        TextMyImageActivity gallery = Robolectric.buildActivity(TextMyImageActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gallryGridView);
        // The grid's adapter may not be set when setup returns, so the test waits for it before
        // reading any count.
        Waits.until("the listing", () -> grid.getAdapter() != null);

        assertEquals("Gif Gallery", ((TextView) gallery.findViewById(R.id.textView1)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        String first = (String) grid.getAdapter().getItem(0);
        // Only the suffix is checked, because the test does not fix the order of a.gif and c.gif.
        assertTrue(first.endsWith(".gif"));

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowActivity.IntentForResult viewer = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(TextShowGifActivity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals(first, viewer.intent.getStringExtra("path"));
        assertTrue(viewer.intent.getBooleanExtra("show", false));

        // The file is still on disk at this point, so the drop to one entry comes from the
        // RESULT_OK alone.
        shadowOf(gallery).receiveResult(viewer.intent, Activity.RESULT_OK, null);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(((String) grid.getAdapter().getItem(0)).endsWith(".gif"));
    }
}
