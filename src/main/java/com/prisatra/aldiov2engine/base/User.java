package com.prisatra.aldiov2engine.base;

/**
 * The class holding user information into which user related features are abstracted.
 */
public class User {
  // Data members
  /**
   * The tenant id of the user.
   */
  public int tenantId;
  /**
   * The user id of the user.
   */
  public int userId;
  /**
   * The display name of the user.
   */
  public String displayName;

  /**
   * The constructor of the class.
   * @param tenantId  The tenant id of the user.
   * @param userId  The user id of the user.
   * @param displayName The display name of the user.
   */
  public User(int tenantId, int userId, String displayName) {
    this.tenantId = tenantId;
    this.userId = userId;
    this.displayName = displayName;
  }
}
