/*
 * Plays raw 16-bit mono PCM at 16 kHz on a streaming AudioTrack, one 320-sample frame per
 * submitFrame call. Each frame is copied into a reused buffer. The engine's echo volume is mapped
 * to either track volume or software gain, and the samples are then written to the track. play and
 * stop start and halt the track; after dispose they return at once.
 */
package com.prisatra.aldiov2engine.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.prisatra.aldiov2engine.Engine;

public class EchoVoicePlayer {
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int OUT_CHANNEL_CONFIG =  AudioFormat.CHANNEL_OUT_MONO;
    private Engine engine;
    private AudioTrack audioTrack;
    private float gain = 1.0f;

    /**
     * Starts at -1 so the first frame applies the engine's echo volume, unless that value is also
     * -1.
     */
    private int echoVolume = -1;
    /**
     * Reused for every frame, so a submitted frame may hold at most 320 samples or arraycopy
     * throws.
     */
    private short[] audioSample = new short[320];

    public EchoVoicePlayer(Engine engine) {
        this.engine = engine;
        int bufSize = AudioTrack.getMinBufferSize(16000, OUT_CHANNEL_CONFIG, AUDIO_FORMAT);

        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                16000,
                OUT_CHANNEL_CONFIG,
                AUDIO_FORMAT,
                bufSize,
                AudioTrack.MODE_STREAM
        );
    }

    public synchronized void  dispose() {
        audioTrack.release();
        audioTrack = null;
    }

    public void play() {
        if (this.audioTrack == null) return;
        if (this.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            return;
        }
        this.audioTrack.play();
    }

    public void stop() {
        if (this.audioTrack == null) return;
        if (this.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            // Pausing and flushing first discards the queued audio; stop alone would let the
            // buffered samples drain.
            this.audioTrack.pause();
            this.audioTrack.flush();
            this.audioTrack.stop();
        }
    }

    /**
     * Values up to 100 lower the track volume and keep unit gain; above 100 the track stays at max
     * and the samples are amplified. For example, 60 gives track volume 0.6 times max, and 150
     * gives gain 1.5.
     */
    private void setVolume() {
        if (this.echoVolume == this.engine.getEchoVolume() ) return;

        this.echoVolume = this.engine.getEchoVolume();
        float volume = 1.0f;
        if (this.echoVolume > 100) {
            this.gain = (float)this.echoVolume / 100.f;
        }else {
            this.gain = 1.0f;
            volume = (float)this.echoVolume / 100.f;
        }
        this.audioTrack.setVolume(AudioTrack.getMaxVolume() * volume);
    }

    public synchronized void  submitFrame(short[] frame) {
        if ( !this.engine.getVoiceEnabled() || !this.engine.getMasterEnabled() ) return;

        System.arraycopy(frame, 0, this.audioSample, 0, frame.length);
        this.setVolume();
        if (this.gain != 1.0f) {
            for (int i = 0; i < 320; ++i) {
                float sampleFloat = audioSample[i] * this.gain;
                // Clipping keeps the short cast from wrapping: 30000 times 1.5 is 45000, which
                // becomes 32767.
                if (sampleFloat > 0x7fff) {
                    sampleFloat = 0x7fff;
                }else if(sampleFloat < -0x8000) {
                    sampleFloat = -0x8000;
                }
                audioSample[i] = (short)sampleFloat;
            }
        }
        this.audioTrack.write(this.audioSample, 0, this.audioSample.length);
    }
}
