/*
 * Stand-in for the library's native renderer (sx-jni): its MP4 exporter, which renders through
 * FfmpegRender into <folder>/<name>.mp4, in H.264 at the given frame rate and bit rate, with no
 * audio track.
 */
package stubs.renderer;

import com.meltatia.androidbridge.exporter.SXMP4Exporter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;

@Implements(SXMP4Exporter.class)
public class ShadowSXMP4Exporter {

    @RealObject
    private SXMP4Exporter exporter;

    private FfmpegRender render;

    @Implementation
    protected long nativeCreate(String baseDirectory, String outputFileName, int width, int height, int framerate, int bitrate, boolean enableAudio) {
        render = new FfmpegRender(exporter, new File(baseDirectory, outputFileName + ".mp4").getPath(), width, height, framerate, null,
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-b:v", String.valueOf(bitrate));
        return Handles.next();
    }

    @Implementation
    protected void nativeStart(long ptr, String json) {
        render.start(json);
    }

    @Implementation
    protected void nativeCancel(long ptr) {
        render.cancel();
    }

    @Implementation
    protected void nativeRelease(long ptr) {
        render = null;
    }
}
