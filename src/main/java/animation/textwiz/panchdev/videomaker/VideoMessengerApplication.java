/*
 * Runs once per process start. It initializes the OneSignal push SDK, then starts a background
 * thread that deletes the "temp" folder under the external app directory, then initializes the SX
 * bridge with the application context. The deletion runs alongside the rest of startup, so
 * onCreate returns without waiting for it, and later code cannot assume the folder is gone yet.
 */
package animation.textwiz.panchdev.videomaker;

import android.app.Application;

import animation.textwiz.panchdev.videomaker.utils.TextFileUtils;

import com.onesignal.OneSignal;
import com.meltatia.androidbridge.SXAndroidBridge;

import java.io.File;

public class VideoMessengerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.startInit(this).init();

        removeLegacyCache();
        initSXLibrary();
    }

    /**
     * Remove the temp directory left on the external storage.
     */
    private void removeLegacyCache() {
        // create new thread for IO task
        new Thread(new Runnable() {
            @Override
            public void run() {
                // remove the temp dir
                TextFileUtils.deleteRecursive(new File(TextLegendConfig.EXTERNAL_DIRECTORY_PATH + File.separator + "temp"));
            }
        }).start();
    }

    private void initSXLibrary() {
        SXAndroidBridge.initLibrary(getApplicationContext(), 0, false);
    }
}
