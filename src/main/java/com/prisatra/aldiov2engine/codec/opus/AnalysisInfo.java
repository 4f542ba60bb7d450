/*
 * Holder passed with each native Opus encode call; its activity probability starts at 0.
 */
package com.prisatra.aldiov2engine.codec.opus;

public class AnalysisInfo {

    public float activityProbablity = 0;
    public AnalysisInfo(){

    }
}
