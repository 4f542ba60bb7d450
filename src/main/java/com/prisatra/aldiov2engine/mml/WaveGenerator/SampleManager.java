/*
 * Tracks tone phase in cycles (freq × count / rate); each incriment call advances one sample and
 * returns the new phase.
 */
package com.prisatra.aldiov2engine.mml.WaveGenerator;

public class SampleManager {

    float freq;
    int samplingRate;
    int sampleCount;

    public SampleManager(float freq, int samplingRate) {
        this.freq = freq;
        this.samplingRate = samplingRate;
        this.sampleCount = 0;
    }

    public SampleManager (SampleManager old, float freq, int samplingRate) {
        this.freq = freq;
        this.samplingRate = samplingRate;

        if (old == null)
            this.sampleCount = 0;
        else
            this.sampleCount = (int) (samplingRate * ((double)old.freq * old.sampleCount / old.samplingRate) / freq);
    }

    public double incriment() {

        sampleCount++;

        return (double)this.freq * this.sampleCount / this.samplingRate;
    }

    public float getFreq() {
        return freq;
    }
}
