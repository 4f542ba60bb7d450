package com.prisatra.aldiov2engine.base.sensor;

import android.location.Location;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * A class that aggregates the location information of the user together other sensory data
 */
public class Information {
  /**
   * An indication that the information is about location.
   */
  public final static byte LOCATION = 2;
  /**
   * An indication that the information is about indoor location of the tested subject.
   */
  public final static byte INDOOR_LOCATION = 3;
  /**
   * A user-defined information that contains sensory data.
   */
  public final static byte SENSOR_DATA = 4;
  /**
   * This information contains both the indoor location and the user-defined sensory data.
   */
  public final static byte INDOOR_SENSOR_DATA = 5;
  private final Location location;
  private final double indoorX;
  private final double indoorY;
  private final double indoorZ;
  private final List<Entry> entries;

  /**
   * The constructor to be used when the information only carries the location of the user. In
   * the case when the altitude data is absent, it should be set to Double.NaN.
   *
   * @param location The location containing, at least, the latitude and longitude data.
   */
  public Information(Location location) {
    this(location, Double.NaN, Double.NaN, Double.NaN, Collections.emptyList());
  }

  /**
   * The constructor to be used when the information carries the location of the user along with
   * sensory data.
   *
   * @param location The location containing, at least, the latitude and longitude data.
   * @param entries  The list of entries containing sensory data values.
   */
  public Information(Location location, List<Entry> entries) {
    this(location, Double.NaN, Double.NaN, Double.NaN, entries);
  }

  /**
   * The constructor to be used when the information carries the location of the user as well as
   * entries containing sensory data. In the case when the altitude value and/or sensory data are
   * not available, they should be set to Double.NaN or null reference when appropriate.
   *
   * @param location The location containing, at least, the latitude and longitude data.
   * @param indoorX  The x coordinate of the indoor location of the user.
   * @param indoorY  The y coordinate of the indoor location of the user.
   * @param indoorZ  The z coordinate or altitude of the indoor location of the user.
   * @param entries  The list of entries containing sensory data values.
   */
  public Information(Location location, double indoorX, double indoorY, double indoorZ,
                     List<Entry> entries) {
    this.location = location;
    this.indoorX = indoorX;
    this.indoorY = indoorY;
    this.indoorZ = indoorZ;
    this.entries = entries;
  }

  /**
   * To pack and return a byte array under the location information format.
   *
   * @param type The type of information to be packed under the information format.
   * @return The byte block of the packed location information.
   */
  public byte[] pack(byte type) {
    switch (type) {
      case LOCATION: {
        return packLocation();
      }

      case INDOOR_LOCATION: {
        return packIndoorLocation();
      }

      case SENSOR_DATA: {
        return packSensorData();
      }

      case INDOOR_SENSOR_DATA: {
        return packIndoorSensorData();
      }

      default: {
        // Invalid information type.
        return null;
      }
    }
  }

  /**
   * To pack and return a location byte array to be used by the engine.
   *
   * @return The byte array of the location information to be used by the engine.
   */
  private byte[] packLocation() {
    ByteBuffer locationInfoBuffer = ByteBuffer.allocate(24);
    putLocation(locationInfoBuffer);
    return locationInfoBuffer.array();
  }

  /**
   * To pack and return an indoor location byte array to be used by the engine.
   *
   * @return The byte array of the indoor location information to be used by the engine.
   */
  private byte[] packIndoorLocation() {
    ByteBuffer locationInfoBuffer = ByteBuffer.allocate(48);
    putLocation(locationInfoBuffer);
    locationInfoBuffer.putDouble(indoorX);
    locationInfoBuffer.putDouble(indoorY);
    locationInfoBuffer.putDouble(indoorZ);
    return locationInfoBuffer.array();
  }

  /**
   * To pack and return a sensory data byte array to be used by the engine.
   *
   * @return The byte array of the sensory data to be used by the engine.
   */
  private byte[] packSensorData() {
    ByteBuffer locationInfoBuffer = ByteBuffer.allocate(26 + 9 * entries.size());
    putLocation(locationInfoBuffer);
    putEntry(locationInfoBuffer);
    return locationInfoBuffer.array();
  }

  /**
   * To pack both indoor location and sensory data and return the corresponding byte array to be
   * used by the engine.
   *
   * @return The byte array of the indoor location and sensory data information to be used by the
   * engine.
   */
  private byte[] packIndoorSensorData() {
    ByteBuffer locationInfoBuffer = ByteBuffer.allocate(50 + 9 * entries.size());
    putLocation(locationInfoBuffer);
    locationInfoBuffer.putDouble(indoorX);
    locationInfoBuffer.putDouble(indoorY);
    locationInfoBuffer.putDouble(indoorZ);
    putEntry(locationInfoBuffer);
    return locationInfoBuffer.array();
  }

  /**
   * To extract and place the location information, which consists of the latitude, longitude and
   * altitude values of the user's position, into the given byte buffer.
   *
   * @param locationInfoBuffer The buffer to which the user's position information is put.
   */
  private void putLocation(ByteBuffer locationInfoBuffer) {
    locationInfoBuffer.putDouble(location.getLatitude());
    locationInfoBuffer.putDouble(location.getLongitude());

    if (location.hasAltitude()) {
      locationInfoBuffer.putDouble(location.getAltitude());
    } else {
      locationInfoBuffer.putDouble(Double.NaN);
    }
  }

  /**
   * To extract and place entries of sensory data into the given byte buffer.
   *
   * @param locationInfoBuffer The buffer to which the user's position information is put.
   */
  private void putEntry(ByteBuffer locationInfoBuffer) {
    locationInfoBuffer.putShort((short) entries.size());

    for (Entry entry : entries) {
      locationInfoBuffer.put(entry.getType());
      locationInfoBuffer.putDouble(entry.getValue());
    }
  }

  /**
   * To get the time of the client side when the attached information has been generated.
   *
   * @return The time of the client side when the attached information has been generated.
   */
  public long getClientTime() {
    return location.getTime();
  }
}
