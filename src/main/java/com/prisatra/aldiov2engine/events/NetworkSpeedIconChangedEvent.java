/*
 * Event carrying a start and an end time as longs, marking the span for the network speed icon.
 */
package com.prisatra.aldiov2engine.events;

public class NetworkSpeedIconChangedEvent {

    public long startTime;
    public long endTime;

    public NetworkSpeedIconChangedEvent(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
