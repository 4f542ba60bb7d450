package com.prisatra.aldiov2engine.chat;

/**
 * Only hosts the QueueType enum naming the kinds of sound queue entry, plus NONE.
 */
public class SoundQueue {
    public enum QueueType {
        TTS,
        MEDIA,
        ALERT,
        MML,
        TTSLang,
        NONE;
    }
}
