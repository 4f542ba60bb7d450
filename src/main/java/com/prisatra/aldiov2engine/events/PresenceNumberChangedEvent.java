/*
 * Event carrying the new presence number as an int.
 */
package com.prisatra.aldiov2engine.events;

public class PresenceNumberChangedEvent {

    public int number;

    public PresenceNumberChangedEvent(int number) {
        this.number = number;
    }
}
