/*
 * Immutable event carrying the new dispatch URL as a string.
 */
package com.prisatra.aldiov2engine.events;

public class DispatchURLChangedEvent {

    public final String url;

    public DispatchURLChangedEvent(String url) {
        this.url = url;
    }
}
