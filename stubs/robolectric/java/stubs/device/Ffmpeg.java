/*
 * Part of the stand-ins for the device's media framework: runs Debian's ffmpeg, which does the
 * decoding and encoding that the device's codecs would do.
 */
package stubs.device;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Ffmpeg {

    private Ffmpeg() {
    }

    /**
     * Runs ffmpeg with these arguments.
     *
     * @return what ffmpeg wrote to its standard output
     * @throws IOException when ffmpeg fails, with what it said
     */
    static byte[] run(List<String> arguments) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-v", "error"));
        command.addAll(arguments);
        Process process = new ProcessBuilder(command).start();
        byte[] output = process.getInputStream().readAllBytes();
        String errors = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            if (process.waitFor() != 0) throw new IOException("ffmpeg failed: " + errors);
        } catch (InterruptedException e) {
            process.destroy();
            throw new InterruptedIOException("ffmpeg interrupted");
        }
        return output;
    }
}
