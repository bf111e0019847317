/*
 * Stand-in for the library's native renderer (sx-jni): its image resizer. It decodes the input,
 * scales it to fit a square of `ratio` pixels (or crops it to fill that square) and writes the
 * output, as PNG or as JPEG after the output's name.
 */
package stubs.renderer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meltatia.androidbridge.utils.ResizeImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@Implements(ResizeImage.class)
public class ShadowResizeImage {

    @Implementation
    protected static boolean resizeImage(String input, String output, int ratio, int cropAndFill, int rotation, int compressionLevel) {
        Bitmap image = BitmapFactory.decodeFile(input);
        if (image == null || ratio <= 0) return false;
        int width = image.getWidth(), height = image.getHeight();
        Bitmap resized;
        if (cropAndFill == 1) {
            int side = Math.min(width, height);
            Bitmap square = Bitmap.createBitmap(image, (width - side) / 2, (height - side) / 2, side, side);
            resized = Bitmap.createScaledBitmap(square, ratio, ratio, true);
        } else {
            double scale = (double) ratio / Math.max(width, height);
            resized = Bitmap.createScaledBitmap(image, Math.max(1, (int) Math.round(width * scale)),
                    Math.max(1, (int) Math.round(height * scale)), true);
        }
        boolean png = output.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(output)) {
            return resized.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
