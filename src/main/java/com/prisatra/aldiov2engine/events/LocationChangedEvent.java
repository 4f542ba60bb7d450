/*
 * Carries the android Location object passed in, stored by reference.
 */
package com.prisatra.aldiov2engine.events;

import android.location.Location;

/**
 * 位置情報が変更された時のイベント
 */
public class LocationChangedEvent {

    public Location location = null;
    public LocationChangedEvent(Location location){
        this.location=location;
    }
}
