/*
 * Checks that TextExportPreferencesHelper starts at quality 512 and ratio square, and that values
 * set through one instance are read by a second one and sit in the preferences file under
 * QUALITY_KEY. It also checks that clear brings the defaults back for both instances. tearDown
 * clears too, so a failed assertion leaves no stored value behind for other tests.
 */
package animation.textwiz.panchdev.videomaker.helpers;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TextExportPreferencesHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        new TextExportPreferencesHelper(context).clear();
    }

    @Test
    public void defaultsThenWhatWasSetThenDefaultsAgainOnceCleared() {
        TextExportPreferencesHelper helper = new TextExportPreferencesHelper(context);
        assertEquals(512, helper.getQuality());
        assertEquals("square", helper.getAspectRatio());

        helper.setQuality(1080);
        helper.setAspectRatio("large");
        TextExportPreferencesHelper other = new TextExportPreferencesHelper(context);
        assertEquals(1080, other.getQuality());
        assertEquals("large", other.getAspectRatio());
        // Reads the raw preferences file as well, so the quality is known to be stored there as an
        // int.
        assertEquals(1080, context.getSharedPreferences(TextExportPreferencesHelper.PREFERENCE_KEY, 0)
                .getInt(TextExportPreferencesHelper.QUALITY_KEY, 0));

        other.clear();
        // The first helper sees the clear made through the other one, so neither helper can be
        // serving its own cached values.
        assertEquals(512, helper.getQuality());
        assertEquals("square", helper.getAspectRatio());
    }
}
