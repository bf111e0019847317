package animation.textwiz.panchdev.videomaker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads exported clips with ffprobe and ffmpeg.
 */
public final class Media {

    private Media() {
    }

    /**
     * "codec,width,height" of the first video stream.
     */
    public static String stream(String path) throws IOException, InterruptedException {
        return new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=codec_name,width,height",
                "-of", "csv=p=0", path), StandardCharsets.UTF_8).trim();
    }

    /**
     * "codec,sample rate,channels" of the first audio stream, then a line with the duration in seconds.
     */
    public static String audio(String path) throws IOException, InterruptedException {
        return new String(run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=codec_name,sample_rate,channels:format=duration", "-of", "csv=p=0", path), StandardCharsets.UTF_8).trim();
    }

    /**
     * The RGB colour of the first frame's top left pixel.
     */
    public static int firstPixel(String path) throws IOException, InterruptedException {
        byte[] rgb = run("ffmpeg", "-v", "error", "-i", path, "-vframes", "1", "-vf", "crop=1:1:0:0", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        return (rgb[0] & 0xFF) << 16 | (rgb[1] & 0xFF) << 8 | (rgb[2] & 0xFF);
    }

    /**
     * Whether each channel of two RGB colours is within a few steps, as video encoding keeps them.
     */
    public static boolean near(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 12) return false;
        }
        return true;
    }

    private static byte[] run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) throw new IOException(String.join(" ", command) + " failed");
        return out;
    }
}
