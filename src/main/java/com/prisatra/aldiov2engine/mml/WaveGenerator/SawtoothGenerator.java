/*
 * One sawtooth sample per call: the phase minus its nearest integer, doubled, spans -1 to just
 * below 1.
 */
package com.prisatra.aldiov2engine.mml.WaveGenerator;

public class SawtoothGenerator extends WaveGenerator{

    @Override
    public short generate(SampleManager manager, short amplitude) {
        double ad = manager.incriment();

        double saw = (ad - Math.floor(0.5 + ad)) * 2.0;

        return (short) (amplitude * saw);
    }
}
