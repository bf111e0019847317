/*
 * Stand-in for the device's media codecs, on top of Robolectric's own: a codec's buffers hold the
 * KEY_MAX_INPUT_SIZE that its format asks for. The AAC encoder ("audio/mp4a-latm") hands its
 * 16-bit PCM on as it is: the muxer's stand-in (ShadowDeviceMuxer) encodes it to AAC when it
 * writes the file.
 */
package stubs.device;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@Implements(MediaCodec.class)
public class ShadowDeviceCodec extends ShadowMediaCodec {

    @Implementation(minSdk = Build.VERSION_CODES.O_MR1)
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                    @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        int maxInputSize = Arrays.asList(keys).indexOf(MediaFormat.KEY_MAX_INPUT_SIZE);
        if (maxInputSize >= 0) {
            ByteBuffer[] inputBuffers = getBuffers(true), outputBuffers = getBuffers(false);
            for (int i = 0; i < inputBuffers.length; i++) {
                inputBuffers[i] = ByteBuffer.allocateDirect((Integer) values[maxInputSize]).order(ByteOrder.LITTLE_ENDIAN);
                outputBuffers[i] = ByteBuffer.allocateDirect((Integer) values[maxInputSize]).order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
    }
}
