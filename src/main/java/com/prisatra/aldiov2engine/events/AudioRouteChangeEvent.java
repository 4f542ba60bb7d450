/*
 * Event carrying a single device name string for an audio route change.
 */
package com.prisatra.aldiov2engine.events;

public class AudioRouteChangeEvent {

    public String deviceName;

    public AudioRouteChangeEvent(String deviceName){
        this.deviceName = deviceName;
    }
}
