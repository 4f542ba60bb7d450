/*
 * Event carrying the switch direction: true for next, false otherwise.
 */
package com.prisatra.aldiov2engine.events;

public class GroupSwitchEvent {

    public boolean isNext;

    public GroupSwitchEvent(boolean isNext) {
        this.isNext = isNext;

    }
}
