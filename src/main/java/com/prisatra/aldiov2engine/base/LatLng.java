package com.prisatra.aldiov2engine.base;

/**
 * A point in degrees, as sent in LocationGetListReq polygons.
 */
public class LatLng {
    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
