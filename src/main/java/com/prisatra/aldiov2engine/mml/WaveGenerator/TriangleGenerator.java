/*
 * One triangle sample per call; the 0.25 shift makes phase 0 give 0, phase 0.25 give +1 and phase
 * 0.75 give -1.
 */
package com.prisatra.aldiov2engine.mml.WaveGenerator;

public class TriangleGenerator extends WaveGenerator{

    @Override
    public short generate(SampleManager manager, short amplitude) {
        double tmp = manager.incriment() - 0.25;

        double tri = 1.0 - 4.0 * Math.abs(Math.round(tmp) - tmp);

        return (short) (amplitude * tri);
    }
}
