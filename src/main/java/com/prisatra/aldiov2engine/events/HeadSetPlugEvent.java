/*
 * Event carrying whether the headset is now active, as one boolean.
 */
package com.prisatra.aldiov2engine.events;

public class HeadSetPlugEvent {

    public boolean isActive;

    public HeadSetPlugEvent(boolean isActive) {
        this.isActive = isActive;
    }
}
