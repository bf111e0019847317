/*
 * Checks the library's file and buffer utilities and its logging. The tests cover a forced data
 * import replacing what initLibrary installed, recursive deletion, the lifecycle of a
 * malloc-backed SXBufferWrapper, and how SXLog maps levels onto Android's log, read back through
 * Robolectric's ShadowLog.
 */
package com.meltatia.androidbridge.utils;

import android.app.Application;
import android.util.Log;

import animation.textwiz.panchdev.videomaker.Waits;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.nio.SXBufferWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryUtilsTest {

    @Test
    public void aForcedImportReplacesTheInstalledDataButKeepsTheRoot() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        SXAndroidBridge.initLibrary(context, SXAndroidBridge.INSTALL_INTERNAL, false);
        // The install runs in the background, so the stale file is created only once isInstalled
        // is true, when nothing is still writing the folder.
        Waits.until("the install", () -> SXAndroidBridge.isInstalled);
        File stale = new File(SXAndroidBridge.LIB_DATA_INSTALL_PATH, "effects/stale.json");
        assertTrue(stale.createNewFile());

        // Forcing the import clears the installed data and copies it again. The added file is gone
        // afterwards, while the bundle's effects list is back.
        LibDataUtils.importLibraryDataOnDevice(context, true);

        assertFalse(stale.exists());
        assertTrue(new File(SXAndroidBridge.BUNDLE_PATH, "effects/text.json").isFile());
        // The install folder is named after the app's version code, for example data_12/ for
        // version 12.
        assertTrue(SXAndroidBridge.LIB_DATA_INSTALL_PATH.endsWith("data_" + LibDataUtils.getAppVersionCode(context) + File.separator));
        assertEquals("clip", FileUtils.filenameWithoutExtension("clip.mp4", ".mp4"));
    }

    @Test
    public void deleteRecursiveEmptiesAFolderAndDeletesItOnlyWhenAsked() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "root");
        File file = new File(FileUtils.createDirectory(new File(root, "a/b")), "c.txt");
        assertTrue(file.createNewFile());

        // false empties root but keeps the folder itself; true then removes root too.
        FileUtils.deleteRecursive(root, false);
        assertTrue(root.isDirectory());
        assertEquals(0, root.list().length);
        FileUtils.deleteRecursive(root, true);
        assertFalse(root.exists());
    }

    @Test
    public void aMallocBufferHasTheSizeAskedForUntilReleased() {
        SXBufferWrapper wrapper = SXBufferWrapper.wrapMallocBuffer(42, 1024);
        assertEquals(1024, wrapper.getByteBuffer().capacity());
        assertTrue(wrapper.getByteBuffer().isDirect());

        // After release, the wrapper holds no buffer and a zero pointer, and it reports the Java
        // allocator.
        wrapper.release();
        assertNull(wrapper.getByteBuffer());
        assertEquals(0, wrapper.getNativePtr());
        assertEquals(SXBufferWrapper.MEMORY_ALLOCATOR_JAVA, wrapper.getAllocator());
        // a Java buffer stays the caller's
        ByteBuffer own = ByteBuffer.allocate(8);
        // Wrapping a Java buffer hands back an equal buffer from getByteBuffer.
        assertEquals(own, SXBufferWrapper.wrapByteBuffer(own).getByteBuffer());
    }

    @Test
    public void aDebugBuildLogsEachLevel() {
        SXLog.log(Log.WARN, "tag", "careful");
        // 123 is not an Android level, so it is logged as VERBOSE, which is the second entry
        // checked below.
        SXLog.log(123, "tag", "odd level");

        assertEquals(Log.WARN, ShadowLog.getLogsForTag("tag").get(0).type);
        assertEquals(Log.VERBOSE, ShadowLog.getLogsForTag("tag").get(1).type);
    }
}
