/*
 * One sine sample per call: amplitude × sin(2π × advanced phase), truncated to short.
 */
package com.prisatra.aldiov2engine.mml.WaveGenerator;

public class SinGenerator extends WaveGenerator {

    @Override
    public short generate(SampleManager manager, short amplitude) {
        return (short)(amplitude * Math.sin(2 * Math.PI * manager.incriment()));
    }
}
