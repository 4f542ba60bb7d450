/*
 * Base for per-sample waveform generators that read their phase from a shared SampleManager.
 */
package com.prisatra.aldiov2engine.mml.WaveGenerator;

public abstract class WaveGenerator {
    public abstract short generate(SampleManager manager, short amplitude);
}
