/*
 * One square sample per call: plus amplitude where the phase's sine is non-negative, otherwise
 * minus amplitude.
 */
package com.prisatra.aldiov2engine.mml.WaveGenerator;

public class SquareGenerator extends WaveGenerator{

    @Override
    public short generate(SampleManager manager, short amplitude) {

        double sig = Math.sin(2 * Math.PI * manager.incriment());

        return (short) (amplitude * (sig >= 0 ? 1.0 : -1.0));
    }
}
