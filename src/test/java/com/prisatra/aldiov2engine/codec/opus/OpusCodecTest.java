/*
 * Round-trips a 440 Hz sine at 16 kHz through the Opus encoder and decoder, one 320-sample (20 ms)
 * frame per packet. It passes if the decoded signal, slid over lags up to 640 samples, correlates
 * with the input above 0.9.
 */
package com.prisatra.aldiov2engine.codec.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpusCodecTest {

    @Test
    public void sineFramesSurviveEncodeAndDecode() {
        // Encoded as VoiceRecorder does (auto bitrate, 320-sample frames into a 640-byte buffer),
        // decoded as VoicePlayer does (16 kHz decoder, 320-sample output frame).
        OpusEncoder encoder = new OpusEncoder();
        assertTrue(encoder.init(-1000));
        OpusDecoder decoder = new OpusDecoder(16000);
        assertTrue(decoder.init());

        // 25 frames of 320 samples give 8000 samples, half a second at 16 kHz.
        int frames = 25;
        short[] input = new short[320 * frames];
        short[] decoded = new short[320 * frames];
        // An amplitude of 8000 keeps the tone well inside the 16-bit range of ±32767.
        for (int i = 0; i < input.length; i++)
            input[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));

        short[] frame = new short[320];
        byte[] output = new byte[640];
        short[] pcmData = new short[320];
        for (int f = 0; f < frames; f++) {
            System.arraycopy(input, f * 320, frame, 0, 320);
            // Each call encodes one 320-sample frame and returns the packet length in bytes, which
            // must be positive.
            int encodedLength = encoder.encode(frame, 320, output, new AnalysisInfo(), false);
            assertTrue(encodedLength > 0);
            // The packet is trimmed to its real length so the decoder sees only encoded bytes, not
            // the leftovers of the 640-byte buffer.
            byte[] packet = Arrays.copyOf(output, encodedLength);
            // Each packet must decode to a full 320-sample frame.
            assertEquals(320, decoder.decode(packet, packet.length, pcmData));
            System.arraycopy(pcmData, 0, decoded, f * 320, 320);
        }
        encoder.close();

        // The codec delays the signal, so the best correlation over the possible delays is taken.
        double best = -1;
        // Lags run to 640 samples, 40 ms at 16 kHz.
        for (int lag = 0; lag < 640; lag++) {
            double sxy = 0, sxx = 0, syy = 0;
            // The first 5 frames (1600 samples) are skipped while the codec settles. Stopping 640
            // samples before the end keeps i + lag inside decoded: the largest index is 8000 - 641
            // + 639 = 7998.
            for (int i = 320 * 5; i < input.length - 640; i++) {
                sxy += (double) input[i] * decoded[i + lag];
                sxx += (double) input[i] * input[i];
                syy += (double) decoded[i + lag] * decoded[i + lag];
            }
            // This is the normalized correlation, between -1 and 1; the added 1 avoids dividing by
            // zero when the decoded signal is silent.
            best = Math.max(best, sxy / Math.sqrt(sxx * syy + 1));
        }
        assertTrue("correlation " + best, best > 0.9);
    }
}
