/*
 * Stand-in for the device's MediaMetadataRetriever, on top of Robolectric's own: the frames of a
 * video file that it is given by path are decoded by Debian's ffmpeg, at the asked time, at full
 * size or scaled into the asked bounds with the aspect ratio kept. Other data sources answer as
 * Robolectric's retriever does.
 */
package stubs.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceMetadataRetriever extends ShadowMediaMetadataRetriever {

    private String path;

    @Implementation
    protected void setDataSource(String path) {
        super.setDataSource(path);
        this.path = path;
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        return path == null ? super.getFrameAtTime(timeUs, option) : decodeFrame(timeUs, null);
    }

    @Implementation(minSdk = Build.VERSION_CODES.O_MR1)
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        return path == null ? super.getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight)
                : decodeFrame(timeUs, String.format(Locale.US, "scale=%d:%d:force_original_aspect_ratio=decrease", dstWidth, dstHeight));
    }

    /**
     * @param scale the filter that scales the frame, or null for its full size
     * @return the frame, or null when the file has none at that time
     */
    private Bitmap decodeFrame(long timeUs, String scale) {
        List<String> arguments = new ArrayList<>(Arrays.asList(
                "-ss", String.format(Locale.US, "%.6f", timeUs / 1e6), "-i", path, "-frames:v", "1"));
        if (scale != null) arguments.addAll(Arrays.asList("-vf", scale));
        arguments.addAll(Arrays.asList("-f", "image2pipe", "-c:v", "png", "pipe:1"));
        try {
            byte[] png = Ffmpeg.run(arguments);
            return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (IOException e) {
            return null;
        }
    }
}
