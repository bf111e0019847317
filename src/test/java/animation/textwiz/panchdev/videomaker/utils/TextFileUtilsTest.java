/*
 * Checks TextLegendConfig's storage path and unique names, and TextFileUtils' folder, copy and
 * recursive-delete helpers, all against the app's cache under Robolectric. The storage path must
 * end in the FileProvider path segment plus a separator, and must already exist as a directory
 * once it is asked for.
 */
package animation.textwiz.panchdev.videomaker.utils;

import android.content.Context;

import animation.textwiz.panchdev.videomaker.TextLegendConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextFileUtilsTest {

    @Test
    public void legendsAreStoredInTheCacheUnderUniqueNames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String storage = TextLegendConfig.getLegendsStorage(context);

        assertTrue(storage.endsWith(File.separator + TextLegendConfig.FILE_PROVIDER_PATH + File.separator));
        assertTrue(new File(storage).isDirectory());
        String first = TextLegendConfig.getLegendUniqueName();
        // The 2 ms sleep keeps the two calls apart in time, so back-to-back calls must still give
        // different names.
        Thread.sleep(2);
        assertFalse(first.equals(TextLegendConfig.getLegendUniqueName()));
        assertTrue(first.matches("IntroText_\\d{8}_\\d{6}_\\d{3}"));
    }

    @Test
    public void aCopyReplacesItsTargetAndDeleteRecursiveRemovesAFolder() throws Exception {
        // getDirectory must create both nested folders, a and b; Files.write below throws if b
        // does not exist.
        File folder = new File(TextFileUtils.getDirectory(RuntimeEnvironment.getApplication().getCacheDir() + "/a/b"));
        File from = new File(folder, "from.txt"), to = new File(folder, "to.txt");
        Files.write(from.toPath(), "legend".getBytes());
        Files.write(to.toPath(), "an older and longer legend".getBytes());

        // The target starts out longer than the source, so reading back exactly "legend" shows the
        // copy replaces the file instead of overwriting only its start.
        assertTrue(TextFileUtils.copyFileTo(from, to));
        assertEquals("legend", new String(Files.readAllBytes(to.toPath())));
        // A missing source gives false rather than an exception.
        assertFalse(TextFileUtils.copyFileTo(new File(folder, "missing.txt"), to));

        // Deletes a, which still holds b and its two files, so the delete must descend into b
        // before removing a.
        TextFileUtils.deleteRecursive(folder.getParentFile());
        assertFalse(folder.getParentFile().exists());
    }
}
