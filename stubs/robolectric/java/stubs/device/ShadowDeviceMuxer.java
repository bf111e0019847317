/*
 * Stand-in for the device's MP4 muxer, on top of Robolectric's own, which keeps the samples as they
 * come in the output file. On stop(), the samples of an audio track, the 16-bit PCM that the AAC
 * encoder's stand-in (ShadowDeviceCodec) hands on, are written as AAC in MP4 by Debian's ffmpeg,
 * at the track format's sample rate, channel count and bit rate. One track a file.
 */
package stubs.device;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaMuxer.class)
public class ShadowDeviceMuxer extends ShadowMediaMuxer {

    private static final Map<Long, String> paths = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Object>> tracks = new ConcurrentHashMap<>();

    @RealObject
    private MediaMuxer muxer;

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        paths.put(ReflectionHelpers.getField(muxer, "mNativeObject"), path);
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        int index = ShadowMediaMuxer.nativeAddTrack(handle, keys, values);
        Map<String, Object> format = new HashMap<>();
        for (int i = 0; i < keys.length; i++) format.put(keys[i], values[i]);
        tracks.put(handle, format);
        return index;
    }

    @Implementation
    protected static void nativeStop(long handle) {
        ShadowMediaMuxer.nativeStop(handle);
        String path = paths.remove(handle);
        Map<String, Object> track = tracks.remove(handle);
        if (path == null || track == null || !String.valueOf(track.get(MediaFormat.KEY_MIME)).startsWith("audio/")) return;
        File samples = new File(path + ".pcm");
        List<String> arguments = new ArrayList<>(Arrays.asList("-f", "s16le",
                "-ar", String.valueOf(track.get(MediaFormat.KEY_SAMPLE_RATE)),
                "-ac", String.valueOf(track.get(MediaFormat.KEY_CHANNEL_COUNT)), "-i", samples.getPath(), "-c:a", "aac"));
        if (track.containsKey(MediaFormat.KEY_BIT_RATE)) arguments.addAll(Arrays.asList("-b:a", String.valueOf(track.get(MediaFormat.KEY_BIT_RATE))));
        arguments.addAll(Arrays.asList("-f", "mp4", path));
        try {
            Files.move(new File(path).toPath(), samples.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Ffmpeg.run(arguments);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to stop the muxer", e);
        } finally {
            samples.delete();
        }
    }

    @Implementation
    protected static void nativeRelease(long handle) {
        paths.remove(handle);
        tracks.remove(handle);
    }
}
