/*
 * Event carrying the external camera type as a plain int code in a public field.
 */
package com.prisatra.aldiov2engine.events;

public class ExternalCameraTypeChangedEvent {

    public int externalCameraType;

    public ExternalCameraTypeChangedEvent(int externalCameraType) {
        this.externalCameraType = externalCameraType;
    }
}
