/*
 * Decodes Opus packets to 16 kHz mono PCM and plays them on a streaming AudioTrack. submitFrame
 * drops packets while voice or master output is off. Otherwise it posts the decode, the per-packet
 * volume handling and the write to a private HandlerThread, so the caller returns without waiting.
 * dispose stops that thread before releasing the track.
 */
package com.prisatra.aldiov2engine.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.codec.opus.OpusDecoder;

public class VoicePlayer {
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int OUT_CHANNEL_CONFIG =  AudioFormat.CHANNEL_OUT_MONO;
    private OpusDecoder opusDecoder;
    private Engine engine;
    private AudioTrack audioTrack;
    /**
     * Decode target touched only by the worker thread; 320 samples is 20 ms at 16 kHz.
     */
    private short pcmData[] = new short[320];
    private HandlerThread handlerThread;
    private Handler handler;
    private float gain = 1.0f;
    /**
     * -1 makes the first packet apply its volume, unless that volume is also -1.
     */
    private int voiceVolume = -1;

    public VoicePlayer(Engine engine) {
        this.engine = engine;
        this.opusDecoder = new OpusDecoder(16000);
        this.opusDecoder.init();

        int bufSize = AudioTrack.getMinBufferSize(16000, OUT_CHANNEL_CONFIG, AUDIO_FORMAT);

        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                16000,
                OUT_CHANNEL_CONFIG,
                AUDIO_FORMAT,
                bufSize,
                AudioTrack.MODE_STREAM
        );

        handlerThread = new HandlerThread ("PlayerWorker");
        handlerThread.start();

        handler = new Handler (handlerThread.getLooper());
    }

    public void dispose() {
        // quit drops posted frames that have not yet run, and join waits for a running one to
        // finish before the track is released beneath it.
        this.handlerThread.quit();
        try {
            this.handlerThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the track is still released afterwards.
            Thread.currentThread().interrupt();
        }
        this.handlerThread = null;
        this.audioTrack.release();
        this.audioTrack = null;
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
            this.audioTrack.pause();
            this.audioTrack.flush();
            this.audioTrack.stop();
        }
    }

    /**
     * Same mapping as the echo path: 80 sets the track to 0.8 times max with unit gain, while 250
     * keeps the track at max and multiplies the samples by 2.5.
     */
    private void setVolume(int transmitterVoiceVolume) {
        if (this.voiceVolume == transmitterVoiceVolume ) return;

        this.voiceVolume = transmitterVoiceVolume;
        float volume = 1.0f;
        if (this.voiceVolume > 100) {
            this.gain = (float) this.voiceVolume / 100.f;
        }else {
            this.gain = 1.0f;
            volume = (float)this.voiceVolume / 100.f;
        }
        this.audioTrack.setVolume(AudioTrack.getMaxVolume() * volume);
    }

    public void submitFrame(byte[] frame, int volume) {
        if ( !this.engine.getVoiceEnabled() || !this.engine.getMasterEnabled() ) return;

        // The frame array is held by reference until the task runs, so the caller must not refill
        // it in the meantime.
        this.handler.post(new Runnable() {
            @Override public void run() {
                int decodedCount = opusDecoder.decode(frame, frame.length, pcmData);
                setVolume(volume);
                if (gain != 1.0f) {
                    // Gain is applied to all 320 slots, but only the decodedCount samples returned
                    // by the decoder are written.
                    for (int i = 0; i < 320; ++i) {
                        float sampleFloat = pcmData[i] * gain;
                        if (sampleFloat > 0x7fff) {
                            sampleFloat = 0x7fff;
                        }else if(sampleFloat < -0x8000) {
                            sampleFloat = -0x8000;
                        }
                        pcmData[i] = (short)sampleFloat;
                    }
                }
                // Any exception from write is caught, and only this packet is lost.
                try {
                    audioTrack.write(pcmData, 0, decodedCount);
                }catch (Exception e){}
            }
        });
    }
}
