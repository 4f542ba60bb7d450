package com.prisatra.aldiov2engine.base;

import com.prisatra.aldiov2engine.Const;

/**
 * The class holding information about an active video transmitter.
 */
public class VideoSender {
  // Data members
  /**
   * The display name of the user.
   */
  public String userName;
  /**
   * The tenant id of the user.
   */
  public int userTenantId;
  /**
   * The user id of the user.
   */
  public int userId;
  /**
   * The name of the video device at the user's side.
   */
  public String videoDevice;
  /**
   * The channel by which the video is streamed.
   */
  public byte slot;
  /**
   * The epoch (in milliseconds) at which the video client app acquired the video channel.
   */
  public long acquiredTime;
  /**
   * The video codec used by the video client app.
   */
  public Const.VideoCodecType codecType;
  /**
   * The targetting tenant id of the video.
   */
  public int targetTenantId;
  /**
   * It either contains the target user id of the video or the target subgroup id, depending on
   * the broadcasting methods.
   */
  public int targetUserIdOrSubgroupId;
  /**
   * To indicate whether the video sender is the most recent change in drawing video information
   * screen under subgroup mode.
   */
  public boolean latestChange;
  /**
   * The resolution width in horizontal pixels, to be used for displaying the video.
   */
  public short width;
  /**
   * The resolution height in vertical pixels, to be used for displaying the video.
   */
  public short height;

  /**
   * The constructor of the video sender information.
   *
   * @param slot           The channel by which the video is streamed.
   * @param userTenantId   The tenant id of the current user.
   * @param userId         The user id of the current user.
   * @param acquiredTime   The epoch (in milliseconds) at which the video client app acquired the
   *                       video channel.
   * @param latestChange   To indicate whether the video sender is the most recent change in drawing
   *                       video information screen under subgroup mode.
   * @param userName       The display name of the user.
   * @param videoDevice    The name of the video device at the user's side.
   * @param targetTenantId The targetting tenant id of the video.
   * @param targetUserIdOrSubgroupId It either contains the target user id of the video or the
   *                       target subgroup id, depending on the broadcasting methods.
   * @param codecType      The video codec used by the video client app.
   * @param width          The resolution width in horizontal pixels, to be used for displaying the video.
   * @param height         The resolution height in vertical pixels, to be used for displaying the video.
   */
  public VideoSender(byte slot, int userTenantId, int userId, long acquiredTime, boolean latestChange, String userName,
      String videoDevice, int targetTenantId, int targetUserIdOrSubgroupId, byte codecType, short width, short height) {
    this.slot = slot;
    this.userTenantId = userTenantId;
    this.userId = userId;
    this.acquiredTime = acquiredTime;
    this.userName = userName;
    this.videoDevice = videoDevice;
    this.targetTenantId = targetTenantId;
    this.targetUserIdOrSubgroupId = targetUserIdOrSubgroupId;
    this.latestChange = latestChange;
    this.width = width;
    this.height = height;
    this.codecType = Const.VideoCodecType.getEnum(codecType);
  }
}
