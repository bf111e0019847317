/*
 * Runs SXAndroidBridge's install, failure and uninstall against the internal files folder with a
 * plain Application. Each test starts the library with initLibrary. It then waits on the static
 * isInstalled flag or on the paths the bridge exposes, since that work finishes on another thread.
 * Calls to callbacks registered with notifyWhenInstalled are counted in told.
 */
package com.meltatia.androidbridge;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import animation.textwiz.panchdev.videomaker.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SXAndroidBridgeTest {

    // the library holds its callbacks weakly
    private final AtomicInteger told = new AtomicInteger();
    /**
     * Kept in a field so a strong reference lasts the whole test; a lambda passed inline could be
     * collected before the install ends.
     */
    private final SXAndroidBridge.InstallationCallback callback = told::incrementAndGet;

    @Test
    public void installsTheDataBundleThenTellsEachCallbackOnce() throws InterruptedException {
        SXAndroidBridge.initLibrary(RuntimeEnvironment.getApplication(), SXAndroidBridge.INSTALL_INTERNAL, false);
        SXAndroidBridge.notifyWhenInstalled(callback);
        Waits.until("the install", () -> SXAndroidBridge.isInstalled);

        // One install and one registration give exactly one call.
        assertEquals(1, told.get());
        assertTrue(new File(SXAndroidBridge.BUNDLE_PATH, "effects/text.json").isFile());
        assertTrue(new File(SXAndroidBridge.LIB_ROOT_PATH, ".nomedia").isFile());
        // once installed, a callback runs at once
        SXAndroidBridge.notifyWhenInstalled(callback);
        assertEquals(2, told.get());

        // a second init installs again, and its notice tells no callback twice
        SXAndroidBridge.initLibrary(RuntimeEnvironment.getApplication(), SXAndroidBridge.INSTALL_INTERNAL, true);
        // The second install posts its notice to the main looper; the loop sleeps until a message
        // is queued there, for up to a minute.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 60_000; main.isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        // Fails if nothing was queued within the minute, so the count check below cannot pass just
        // because the notice never ran.
        assertFalse("the second install's notice", main.isIdle());
        main.idle();
        // Still two: running the second install's notice did not call the callback again.
        assertEquals(2, told.get());
    }

    @Test
    public void aBundleThatCanNotBeWrittenIsAnErrorNotAnInstall() throws IOException {
        // a file stands where the library's folder goes
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), SXAndroidBridge.LIB_DIR_NAME).createNewFile());

        SXAndroidBridge.initLibrary(RuntimeEnvironment.getApplication(), SXAndroidBridge.INSTALL_INTERNAL, false);
        // Ends on whichever comes first, an install or a log line under the SXAndroidBridge tag,
        // so a failure stops the wait.
        Waits.until("the install", () -> SXAndroidBridge.isInstalled || !ShadowLog.getLogsForTag("SXAndroidBridge").isEmpty());

        assertFalse(SXAndroidBridge.isInstalled);
        // The first line logged under the tag must be an error.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("SXAndroidBridge").get(0).type);
    }

    @Test
    public void uninstallDeletesTheDataAndForgetsThePaths() {
        SXAndroidBridge.initLibrary(RuntimeEnvironment.getApplication(), SXAndroidBridge.INSTALL_INTERNAL, false);
        Waits.until("the install", () -> SXAndroidBridge.isInstalled);
        // Taken before uninstalling, because BUNDLE_PATH is null afterwards.
        final File bundle = new File(SXAndroidBridge.BUNDLE_PATH);

        SXAndroidBridge.uninstallLibrary();
        // LIB_ROOT_PATH going null is the signal that the uninstall has finished.
        Waits.until("the uninstall", () -> SXAndroidBridge.LIB_ROOT_PATH == null);

        assertFalse(bundle.exists());
        assertNull(SXAndroidBridge.BUNDLE_PATH);
        // checkInitialization must throw once the paths are gone.
        try {
            SXAndroidBridge.checkInitialization();
            fail("an uninstalled library must not pass its check");
        } catch (RuntimeException expected) {
        }
    }
}
