/*
 * Event object that carries whether an activity is now running or paused.
 */
package com.prisatra.aldio2.events;

public class ActivityStateChangeEvent {
    public ActivityState state;
    public ActivityStateChangeEvent(ActivityState state){
        this.state = state;
    }
    public enum ActivityState {
        Running,
        Paused,
    }
}
