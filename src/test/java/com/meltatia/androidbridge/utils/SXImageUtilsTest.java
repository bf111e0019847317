/*
 * Checks SXImageUtils against real decoded images: resizing a PNG to fit or to fill a bound,
 * refusing input that is not an image, and taking a thumbnail from a video made with the ffmpeg
 * command. NATIVE graphics mode gives Bitmap real pixels, so the sizes and colours read back are
 * those of the files written. setUp initialises the library and puts every file in the cache
 * folder. The thumbnail reaches the test through ShadowSXAndroidBridge.getThumbnail, looked up by
 * the identifier that was passed in.
 */
package com.meltatia.androidbridge.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import animation.textwiz.panchdev.videomaker.Media;

import com.meltatia.androidbridge.SXAndroidBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

import stubs.renderer.ShadowSXAndroidBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SXImageUtilsTest {

    private Context context;
    private File folder;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SXAndroidBridge.initLibrary(context, SXAndroidBridge.INSTALL_INTERNAL, false);
        folder = context.getCacheDir();
    }

    @Test
    public void resizesToFitOrCropsToFill() throws Exception {
        String input = png("wide.png", 200, 100);
        String fitted = new File(folder, "fitted.png").getPath();
        String filled = new File(folder, "filled.png").getPath();

        // The last argument picks the mode. false fits the 200×100 image so its longer side is 50,
        // giving 50×25. true fills a 50×50 square and crops the excess width.
        SXImageUtils.resizeImage(context, input, fitted, 50, false);
        SXImageUtils.resizeImage(context, input, filled, 50, true);

        Bitmap fit = BitmapFactory.decodeFile(fitted), fill = BitmapFactory.decodeFile(filled);
        assertEquals(50, fit.getWidth());
        assertEquals(25, fit.getHeight());
        assertEquals(50, fill.getWidth());
        assertEquals(50, fill.getHeight());
    }

    @Test
    public void anInputThatIsNoImageIsRefused() throws Exception {
        File text = new File(folder, "notes.png");
        try (OutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        try {
            // Decoding the text fails, and resizeImage must report that with
            // IllegalArgumentException; any other outcome fails the test.
            SXImageUtils.resizeImage(context, text.getPath(), new File(folder, "out.png").getPath(), 50, false);
            fail("a text file can't be resized");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aVideoThumbnailFitsItsBoundsInTheVideosColourAndIsHandedToTheProviderThenDropped() throws Exception {
        String video = new File(folder, "clip.mp4").getPath();
        // Makes a two-second, 320×240, solid red H.264 clip. inheritIO sends ffmpeg's messages to
        // the test's output.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=320x240:d=2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", video).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        File thumbnails = new File(folder, "thumbnails");

        // 7 is the identifier that the thumbnail is fetched back by below.
        SXImageUtils.createVideoThumbnail(context, thumbnails.getPath(), video, 7, 16, 1500);

        // 4:3 into 254x142
        Bitmap thumbnail = ShadowSXAndroidBridge.getThumbnail(7);
        // The height is the limiting side, so the width is 142 × 4 / 3 = 189.3, truncated to 189.
        assertEquals(189, thumbnail.getWidth());
        assertEquals(142, thumbnail.getHeight());
        // The centre pixel, with alpha masked off, must stay close to red after the video's lossy
        // encoding.
        assertTrue(Media.near(0xFF0000, thumbnail.getPixel(94, 71) & 0xFFFFFF));
        assertTrue(thumbnails.isDirectory());
        // The folder is left in place but empty, so the thumbnail's file was deleted after it was
        // handed over.
        assertEquals(0, thumbnails.list().length);
        // nor is the thumbnail's file left open
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse(Files.readSymbolicLink(fd.toPath()).toString().contains("/thumbnails/thumb"));
            } catch (NoSuchFileException closedMeanwhile) {
            }
        }
        // a frame that could not be decoded or loaded is logged as an error
        assertTrue(ShadowLog.getLogsForTag("SXImageUtils").isEmpty());
    }

    /**
     * Writes a solid blue ARGB_8888 bitmap of the given size as a PNG in the cache folder and
     * returns its path. PNG is lossless, so the quality of 100 has no effect.
     */
    private String png(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
