package animation.textwiz.panchdev.videomaker.ads;

import android.content.Intent;
import android.widget.EditText;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.ex.TextVideoMessengerShareActivity;
import animation.textwiz.panchdev.videomaker.introtext.TextMyImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theTypedLegendGoesToTheShareScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etLegend)).setText("Happy birthday");

        activity.findViewById(R.id.btnCreate).performClick();

        assertEquals("Happy birthday", MainActivity.name);
        assertEquals(TextVideoMessengerShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachGalleryButtonOpensTheGalleryOfItsFormat() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.btnGifGallery).performClick();
        Intent gif = shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.btnVideoGallery).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();

        assertEquals(TextMyImageActivity.class.getName(), gif.getComponent().getClassName());
        assertEquals("gif", gif.getStringExtra("extention"));
        assertEquals("mp4", video.getStringExtra("extention"));
    }
}
