/*
 * Public fields only, with no behaviour: one overlay's id, name, key, two corner coordinates,
 * z-order, opacity and last-modified value.
 */
package com.prisatra.aldiov2engine.mapImageOverlay;

public class MapImageOverlayInfo {

	public int id;
	public String name;
	public String objectKey;
	public double topRightLat;
	public double topRightLng;
	public double underLeftLat;
	public double underLeftLng;
	public float zIndex;
	public double opacity;
	public long lastModified;

}
