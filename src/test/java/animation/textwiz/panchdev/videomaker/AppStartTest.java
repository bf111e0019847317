package animation.textwiz.panchdev.videomaker;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.meltatia.androidbridge.SXAndroidBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStartTest {

    @Test
    public void startInstallsTheLibraryDataAndRemovesTheOldTempFolder() throws Exception {
        File temp = new File(TextLegendConfig.EXTERNAL_DIRECTORY_PATH, "temp/old");
        assertTrue(temp.mkdirs() && new File(temp, "frame.png").createNewFile());
        // the start of a process that holds no library yet
        VideoMessengerApplication application = new VideoMessengerApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, application, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));

        application.onCreate();
        Waits.until("the install", () -> SXAndroidBridge.isInstalled);
        Waits.until("the cleanup", () -> !temp.getParentFile().exists());

        assertTrue(new File(SXAndroidBridge.BUNDLE_PATH, "effects/text.json").isFile());
        assertTrue(new File(TextLegendConfig.EXTERNAL_DIRECTORY_PATH).isDirectory());
    }
}
