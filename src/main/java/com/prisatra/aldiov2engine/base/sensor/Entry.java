package com.prisatra.aldiov2engine.base.sensor;

/**
 * A class that aggregates entries to hold sensory-based data such as bearing and altitude value.
 */
public class Entry {
  private final byte type;
  private final double value;

  /**
   * The class' constructor.
   *
   * @param type  The type of the sensory-based information.
   * @param value The value of the sensory data.
   */
  public Entry(byte type, double value) {
    this.type = type;
    this.value = value;
  }

  /**
   * To get the type of the sensory data.
   *
   * @return The type of the sensory data.
   */
  public byte getType() {
    return type;
  }

  /**
   * To get the value of the sensory data.
   *
   * @return The value of the sensory data.
   */
  public double getValue() {
    return value;
  }
}
