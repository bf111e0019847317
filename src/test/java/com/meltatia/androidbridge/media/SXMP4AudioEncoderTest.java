/*
 * Checks that SXMP4AudioEncoder turns raw 16-bit PCM into an AAC track in an MP4 file. The file is
 * read back with Media.audio: its first line is compared as codec, sample rate and channel count,
 * and its second is parsed as the duration in seconds. Both tests go through encode, which calls
 * configure, start, the buffer loop, signalEndOfStream and join in that order.
 */
package com.meltatia.androidbridge.media;

import android.app.Application;

import animation.textwiz.panchdev.videomaker.Media;

import com.meltatia.androidbridge.nio.SXBufferWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SXMP4AudioEncoderTest {

    @Test
    public void aSecondOfStereoBecomesAnAacTrackOfASecondUntilTheEndOfStream() throws Exception {
        SXMP4AudioEncoder encoder = new SXMP4AudioEncoder();
        String[] probe = Media.audio(encode(encoder, 2, 44100)).split("\n");

        assertEquals("aac,44100,2", probe[0]);
        // The 0.05 s tolerance leaves room for AAC framing, since 1024 samples per frame at 44100
        // Hz is about 0.023 s.
        assertEquals(1.0, Double.parseDouble(probe[1]), 0.05);
        try {
            // After the end of stream, getBuffer must throw a RuntimeException. If it returns a
            // buffer, the test fails.
            encoder.getBuffer();
            fail("a stopped encoder gives no buffer");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void theTrackHasTheConfiguredChannelsAndSampleRate() throws Exception {
        assertEquals("aac,8000,1", Media.audio(encode(new SXMP4AudioEncoder(), 1, 8000)).split("\n")[0]);
    }

    /**
     * Pushes a second of a 440 Hz sine through the encoder, 2048 bytes at a time.
     *
     * @return the encoded file
     */
    private static String encode(SXMP4AudioEncoder encoder, int channels, int sampleRate) throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio.mp4");
        encoder.configure(channels, sampleRate, 64000, output.getPath());
        encoder.start();
        // One second is sampleRate frames of channels 16-bit samples, so 44100 Hz stereo takes
        // 44100 × 2 × 2 = 176400 bytes.
        ByteBuffer sine = ByteBuffer.allocate(sampleRate * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int frame = 0; frame < sampleRate; frame++) {
            for (int channel = 0; channel < channels; channel++) {
                // Every channel gets the same sample, and the amplitude of 16000 keeps the peak
                // well inside the short range of ±32767.
                sine.putShort((short) (Math.sin(2 * Math.PI * 440 * frame / sampleRate) * 16000));
            }
        }
        sine.flip();
        // For 44100 Hz stereo, the 176400 bytes go out as 86 full chunks of 2048 bytes and a last
        // chunk of 272 bytes.
        while (sine.hasRemaining()) {
            SXBufferWrapper buffer = encoder.getBuffer();
            ByteBuffer samples = buffer.getByteBuffer();
            // clear resets the reused buffer so that the copy starts at zero, whatever a previous
            // push left in it.
            samples.clear();
            // The slice starts at sine's position and is capped at 2048 bytes. put advances only
            // the slice, so sine's position has to be moved by hand two lines down.
            ByteBuffer chunk = sine.slice();
            chunk.limit(Math.min(2048, chunk.remaining()));
            samples.put(chunk);
            sine.position(sine.position() + chunk.limit());
            // flip lets the encoder read from zero up to the bytes just copied.
            samples.flip();
            encoder.pushBuffer(buffer);
        }
        encoder.signalEndOfStream();
        // Waits up to ten seconds for the encoder to finish. If it is still alive the file may be
        // incomplete, so the test fails before probing it.
        encoder.join(10_000);
        assertFalse(encoder.isAlive());
        return output.getPath();
    }
}
