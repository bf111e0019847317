/*
 * Stand-in for the library's native renderer (sx-jni): renders a clip of the legend for the
 * exporters' shadows, handing the rendering on to Debian's ffmpeg: the project's background
 * colour, its text in its font colour, at the given size, as long as its elements. Runs on a
 * thread of its own and calls the exporter back as the native renderer would.
 */
package stubs.renderer;

import com.google.gson.JsonObject;
import com.meltatia.androidbridge.exporter.SXExporter;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class FfmpegRender extends Thread {

    private final SXExporter exporter;
    private final String outputPath;
    private final int width;
    private final int height;
    private final int framerate;
    private final String outputFilter;
    private final List<String> outputArguments;
    private String json;
    private volatile Process process;
    private volatile boolean cancelled;

    /**
     * @param outputFilter what the output format adds to the filter graph after the text, or null
     */
    FfmpegRender(SXExporter exporter, String outputPath, int width, int height, int framerate, String outputFilter,
                 String... outputArguments) {
        super("FfmpegRender");
        this.exporter = exporter;
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        this.outputFilter = outputFilter;
        this.outputArguments = Arrays.asList(outputArguments);
    }

    void start(String json) {
        this.json = json;
        start();
    }

    /**
     * Stops ffmpeg; the exporter is not called back any more.
     */
    void cancel() {
        cancelled = true;
        Process running = process;
        if (running != null) running.destroy();
    }

    @Override
    public void run() {
        File textFile = null;
        try {
            JsonObject input = Director.input(json);
            double length = Director.length(input);
            int[] colors = Director.colors(input);
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-v", "error", "-progress", "pipe:1",
                    "-f", "lavfi", "-i", String.format(Locale.US, "color=c=0x%06X:s=%dx%d:d=%.3f:r=%d",
                            colors[0] & 0xFFFFFF, width, height, length, framerate)));
            List<String> filters = new ArrayList<>();
            String text = Director.text(input);
            if (!text.isEmpty()) {
                textFile = File.createTempFile("legend", ".txt");
                Files.write(textFile.toPath(), text.getBytes(StandardCharsets.UTF_8));
                filters.add(String.format(Locale.US, "drawtext=textfile=%s:fontcolor=0x%06X:fontsize=h/8:x=(w-text_w)/2:y=(h-text_h)/2",
                        textFile.getAbsolutePath(), colors[1] & 0xFFFFFF));
            }
            if (outputFilter != null) filters.add(outputFilter);
            if (!filters.isEmpty()) {
                command.add("-vf");
                command.add(String.join(",", filters));
            }
            command.addAll(outputArguments);
            command.add(outputPath);
            process = new ProcessBuilder(command).start();
            if (cancelled) process.destroy();
            readProgress(length);
            String errors = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            int exitCode = process.waitFor();
            if (cancelled) return;
            if (exitCode == 0) {
                callBack("onSuccess", outputPath);
            } else {
                callBack("onError", "ffmpeg failed (" + exitCode + "): " + errors);
            }
        } catch (Exception e) {
            if (!cancelled) callBack("onError", e.toString());
        } finally {
            if (textFile != null) textFile.delete();
        }
    }

    /**
     * Reports ffmpeg's "out_time_us" lines as a fraction of the clip's length.
     */
    private void readProgress(double length) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("out_time_us=") && !cancelled) {
                try {
                    double seconds = Long.parseLong(line.substring("out_time_us=".length())) / 1e6;
                    ReflectionHelpers.callInstanceMethod(SXExporter.class, exporter, "onProgress",
                            ClassParameter.from(double.class, Math.max(0, Math.min(1, seconds / length))));
                } catch (NumberFormatException ignored) {
                    // "N/A" before the first frame
                }
            }
        }
    }

    private void callBack(String callback, String value) {
        ReflectionHelpers.callInstanceMethod(SXExporter.class, exporter, callback, ClassParameter.from(String.class, value));
    }
}
