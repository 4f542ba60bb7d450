/*
 * Wraps a native mono Opus decoder whose state is a Java byte array: init sizes and fills that
 * array at the stored sample rate, and decode hands it back to native code with each frame.
 */
package com.prisatra.aldiov2engine.codec.opus;

import android.util.Log;

public class OpusDecoder {

    private byte[] decControl;
    private int sampleRate;
    private int moreInternalDecoderFrames = 0;

    private native int nativeDecodeBytes(byte[] decControl, byte[] opusFrame, int numOfBytesInFrame, short[] pcmFrame);
    private native boolean nativeInitDecoder(byte[] decControl, int numOfSamplesPerSecond, int numOfChannels, double prevFrameLossCoefficient);
    private native int nativeGetDecoderControlSize(int numOfChannels);

    static {
        System.loadLibrary("aldioopus");
        Log.d("OpusDec", "OpusDecoder loadlibrary completed.");
    }

    public OpusDecoder(int numOfSamplesPerSecond) {
        this.sampleRate = numOfSamplesPerSecond;
        init();
    }

    public boolean init() {
        int controlSize = nativeGetDecoderControlSize(1);
        // A negative size returns false before allocation, leaving decControl unchanged.
        if (controlSize < 0) return false;

        decControl = new byte[controlSize];

        // Channels and loss coefficient are fixed at 1 and 0.0; each init call replaces decControl
        // with new state.
        return nativeInitDecoder(decControl, sampleRate, 1, 0.0);
    }

    public int decode(byte[] opusFrame,
                      int numOfBytesInFrame,
                      short[] pcmFrame) {

        return nativeDecodeBytes(decControl, opusFrame, numOfBytesInFrame, pcmFrame);
    }



}
