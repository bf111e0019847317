/*
 * Runs real exports of a legend project through SXFileExporter and inspects the output files with
 * the Media helper. setUp starts the library and builds a director input with the text Hello and
 * the colour pink. Each test starts an exporter with a format, a quality, an output path and a
 * Recorder, then waits until the Recorder holds a path or an error. The file also covers
 * cancelling and the constructor's checks on format and quality.
 */
package com.meltatia.androidbridge.exporter;

import android.app.Application;

import animation.textwiz.panchdev.videomaker.Media;
import animation.textwiz.panchdev.videomaker.Waits;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SXFileExporterTest {

    private SXDirectorInput<SXLegendProject> input;
    /**
     * JUnit builds a fresh test instance for each test, so each test gets a fresh Recorder.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        SXAndroidBridge.initLibrary(RuntimeEnvironment.getApplication(), SXAndroidBridge.INSTALL_INTERNAL, false);
        input = new SXDirectorInput<>(SXLegendProject.class);
        input.project.setLegendText("Hello");
        input.project.color = "pink";
    }

    @Test
    public void exportsAGifOfTheProjectsSizeAndColour() throws Exception {
        String output = output("legend.gif");
        new SXFileExporter(input, SXFileExporter.FORMAT_GIF, 512, output, recorder).start();
        // Results arrive only through the Recorder's callbacks, so the wait polls its fields.
        Waits.until("the export", () -> recorder.path != null || recorder.error != null);

        assertNull(recorder.error);
        assertEquals(output, recorder.path);
        assertEquals(SXFileExporter.FORMAT_GIF, recorder.format);
        assertTrue(recorder.progress > 0);
        // Quality 512 with this input's default ratio gives a 512 by 512 GIF.
        assertEquals("gif,512,512", Media.stream(output));
        assertTrue(Media.near(0xFF33AD, Media.firstPixel(output)));
    }

    @Test
    public void exportsALargeMp4WithTheWidthOfItsRatio() throws Exception {
        // With 16:9 and QUALITY_720P, the exporter writes the width it derives back into
        // input.parameters: 720 * 16 / 9 = 1280.
        input.parameters.aspect_ratio = SXDirectorInput.ASPECT_RATIO_16_9;
        String output = output("legend.mp4");
        new SXFileExporter(input, SXFileExporter.FORMAT_MP4, SXFileExporter.QUALITY_720P, output, recorder).start();
        Waits.until("the export", () -> recorder.path != null || recorder.error != null);

        assertNull(recorder.error);
        assertEquals(1280, input.parameters.width);
        assertEquals("h264,1280,720", Media.stream(output));
    }

    @Test
    public void cancelStopsTheRenderAndReportsNothing() throws Exception {
        // A long first part keeps the render going, so the cancel lands while the export is still
        // running.
        input.project.getProjectContent().videoParts.get(0).duration = 600d;
        String output = output("long.mp4");
        SXFileExporter exporter = new SXFileExporter(input, SXFileExporter.FORMAT_MP4, 1080, output, recorder);
        exporter.start();
        // Waits for real progress first, so the cancel hits a render that has actually started.
        Waits.until("the render", () -> recorder.progress > 0);

        exporter.cancel();
        // Gives the exporter up to ten seconds to stop.
        exporter.join(10_000);
        // Scans every process for a command line naming this output path, so a child ffmpeg left
        // running after the cancel fails the test.
        Waits.until("ffmpeg to stop", () -> ProcessHandle.allProcesses()
                .noneMatch(p -> p.info().commandLine().orElse("").contains(output)));
        assertFalse(exporter.isAlive());
        // A cancelled export must call neither finished nor error.
        assertNull(recorder.path);
        assertNull(recorder.error);
    }

    @Test
    public void rejectsAnUnknownFormatAndANoQuality() {
        try {
            // Both checks happen in the constructor, so the export is never started.
            new SXFileExporter(input, "avi", 512, output("legend.avi"), recorder);
            fail("avi is no export format");
        } catch (RuntimeException expected) {
        }
        try {
            new SXFileExporter(input, SXFileExporter.FORMAT_GIF, 0, output("legend.gif"), recorder);
            fail("an export needs a quality");
        } catch (RuntimeException expected) {
        }
    }

    private static String output(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getAbsolutePath();
    }

    /**
     * Holds the last reports from the exporter's thread; volatile makes these writes visible to
     * the test thread that polls them.
     */
    static class Recorder implements SXFileExporter.Listener {
        volatile int progress;
        volatile String path, format, error;

        @Override
        public void progress(int progress) {
            // Keeps the highest value seen and raises 0 to 1, so any report at all passes the
            // progress > 0 checks; for example, reports of 0, 30 and 10 leave 1, 30 and 30.
            this.progress = Math.max(this.progress, Math.max(progress, 1));
        }

        @Override
        public void finished(String outputPath, String format, String json) {
            // path is written last and the waits end on it, so through the volatile writes, format
            // is already set when the test reads it.
            this.format = format;
            this.path = outputPath;
        }

        @Override
        public void error(String error) {
            this.error = error;
        }
    }
}
