/*
 * Event carrying a frame marker type, Start, End or Frame, and a short sample array stored by
 * reference.
 */
package com.prisatra.aldiov2engine.events;

public class onAudioFrameEvent {

    public EventType type;
    public short[] frame;
    public onAudioFrameEvent(EventType type, short[] frame){
        this.type = type;
        this.frame = frame;
    }

    public enum EventType {
        Start,
        End,
        Frame,
    }
}
