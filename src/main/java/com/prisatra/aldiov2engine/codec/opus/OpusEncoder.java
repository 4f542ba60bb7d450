/*
 * Wraps a native Opus encoder kept as a pointer in a long: init creates it at 16000 Hz mono,
 * encode passes that pointer to native code for each frame, and close releases it and resets the
 * pointer to 0. encode relies on the pointer that init set.
 */
package com.prisatra.aldiov2engine.codec.opus;

import android.util.Log;

public class OpusEncoder {

    private long pointerValueToEncoder = 0;

    static {
        System.loadLibrary("aldioopus");
        Log.d("OpusEnc", "OpusEncoder loadlibrary completed.");
    }

    private native long nativeInitEncoder(int numOfSamplesPerSecond, int numOfChannels, double frameLoss, int application);
    private native int nativeEncodeBytes2(long inEncoderValue, short[] inPcmData, int bytesEncoded, byte[] outEncodedData, AnalysisInfo analysisInfo, boolean isTalkingFlag);
    private native boolean nativeReleaseEncoder(long inEncoderValue);

    public boolean init(int application) {


        // Releases the encoder from an earlier init first, so repeated init calls do not leave the
        // previous native encoder behind.
        if(pointerValueToEncoder != 0) {
            close();
        }
        pointerValueToEncoder = nativeInitEncoder(16000, 1, 0.0, application);
        if(pointerValueToEncoder == 0)
            return false;
        return true;
    }

    public int encode(short[] pcmFrame, int numOfBytesInFrame, byte[] opusFrame, AnalysisInfo analysisInfo, boolean isTalking) {
        int encodedBytes = nativeEncodeBytes2(pointerValueToEncoder, pcmFrame, numOfBytesInFrame, opusFrame, analysisInfo, isTalking);
        return encodedBytes;
    }

    public void close() {

        nativeReleaseEncoder(pointerValueToEncoder);

        pointerValueToEncoder = 0;
    }
}
