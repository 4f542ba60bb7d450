/*
 * Loops a buffer of zero samples on a static-mode AudioTrack at 16 kHz mono, so play gives
 * continuous silence until stop pauses it.
 */
package com.prisatra.aldiov2engine.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SilencePlayer {
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int OUT_CHANNEL_CONFIG =  AudioFormat.CHANNEL_OUT_MONO;
    private AudioTrack audioTrack;

    private short[] audioSample = new short[320];

    public SilencePlayer() {
        int bufSize = AudioTrack.getMinBufferSize(16000, OUT_CHANNEL_CONFIG, AUDIO_FORMAT);

        this.audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                16000,
                OUT_CHANNEL_CONFIG,
                AUDIO_FORMAT,
                bufSize,
                AudioTrack.MODE_STATIC
        );

        // Static mode needs its data written before play, and a new short array is all zeros.
        this.audioTrack.write(this.audioSample, 0, this.audioSample.length);
        // Loop points count frames: here 0 to 160, repeated without end because the loop count is
        // -1.
        this.audioTrack.setLoopPoints(0, this.audioSample.length/2, -1);
    }

    public void  dispose() {
        this.audioTrack.release();
        this.audioTrack = null;
    }

    public synchronized void  play() {
        this.audioTrack.play();
    }

    public synchronized void  stop() {
        this.audioTrack.pause();
    }
}
