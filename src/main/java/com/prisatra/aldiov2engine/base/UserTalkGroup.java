package com.prisatra.aldiov2engine.base;

/**
 * The class holding user talk group information into which user related features are abstracted.
 */
public class UserTalkGroup implements Cloneable {
  /**
   * The group id of the talk group.
   */
  public long id;
  /**
   * The overall type of the talk group.
   */
  public byte type;
  /**
   * The tenant id of the talk group.
   */
  public int talkgroupTenantId;
  /**
   * The talk group id.
   */
  public int talkgroupId;
  /**
   * The display name of the talk group.
   */
  public String displayName;
  /**
   * The default flag.
   */
  public byte defaultFlag;
  /**
   * The default for second group flag.
   */
  public byte defaultSecondGroupFlag;
  /**
   * The mandatory flag.
   */
  public byte mandatoryFlag;
  /**
   * The option flag.
   */
  public short optionFlag;

}
