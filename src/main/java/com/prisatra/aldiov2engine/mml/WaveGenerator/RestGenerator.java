/*
 * Silent generator: always returns 0 and never advances the sample manager's phase.
 */
package com.prisatra.aldiov2engine.mml.WaveGenerator;

public class RestGenerator extends WaveGenerator {

    public RestGenerator() {
    }

    @Override
    public short generate(SampleManager manager, short amplitude) {
        return 0;
    }
}
