package com.prisatra.aldiov2engine.base;

/**
 * The class aggregating the information on which the presence of a user consists.
 */
public class UserPresence {
  // Enum
  /**
   * The enum specifying the possible user presence states.
   */
  public enum PresenceStatus {
    /**
     * The state when the client is offline.
     */
    OFFLINE((byte) 0),
    /**
     * The state when the client is online.
     */
    ONLINE((byte) 1);

    private byte value;

    private PresenceStatus(byte value) {
      this.value = value;
    }

    /**
     * To get the presence status value.
     * @return  The presence status value.
     */
    public byte getValue() {
      return value;
    }

    /**
     * To get the actual PresenceStatus enum matching the status value.
     * @param value The presence status value.
     * @return  A PresenceStatus enum or null if no enum is found.
     */
    public static PresenceStatus getEnum(byte value) {
      switch (value) {
        case 1:
          return ONLINE;
        case 0:
          return OFFLINE;
        default:
          return null;
      }
    }
  }

  // Data members
  /**
   * The tenant id of the user.
   */
  public int userTenantId;
  /**
   * The user id of the user.
   */
  public int userId;
  /**
   * The display name of the user.
   */
  public String displayName;
  /**
   * The user status in short text format.
   */
  public String userStatus;
  /**
   * The user status code.
   */
  public int userStatusCode;
  /**
   * The indicator of the current status of the user.
   */
  public PresenceStatus status;
  /**
   * To indicate whether the user is in the shortcut list.
   */
  public boolean inShortCut;
  /**
   * The latitude coordinate of the location of the user.
   */
  public double latitude = Double.NaN;
  /**
   * The longitude coordinate of the location of the user.
   */
  public double longitude = Double.NaN;
  /**
   * The altitude coordinate of the location of the user.
   */
  public double altitude = Double.NaN;
  /**
   * The update time (in epoch milliseconds in UTC) of the location information of the user.
   */
  public long updateTime;
  /**
   * An option raw data where some application may decide to store further information that's relevant
   * to the location of the user.
   */
  public byte[] locationBinary;
}
