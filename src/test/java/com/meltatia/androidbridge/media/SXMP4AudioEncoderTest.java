package com.meltatia.androidbridge.media;

import android.app.Application;

import com.meltatia.androidbridge.nio.SXBufferWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SXMP4AudioEncoderTest {

    @Test
    public void everyPushedBufferIsEncodedIntoTheFileUntilTheEndOfStream() throws Exception {
        // the device's AAC encoder, which here hands each buffer on as it is
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio.mp4");
        SXMP4AudioEncoder encoder = new SXMP4AudioEncoder();
        encoder.configure(2, 44100, 128000, output.getPath());
        encoder.start();

        for (int i = 0; i < 3; i++) {
            SXBufferWrapper buffer = encoder.getBuffer();
            ByteBuffer samples = buffer.getByteBuffer();
            samples.clear();
            samples.put(new byte[4096]);
            samples.flip();
            encoder.pushBuffer(buffer);
        }
        encoder.signalEndOfStream();
        encoder.join(10_000);

        assertFalse(encoder.isAlive());
        assertEquals(3 * 4096, output.length());
        try {
            encoder.getBuffer();
            fail("a stopped encoder gives no buffer");
        } catch (RuntimeException expected) {
        }
    }
}
