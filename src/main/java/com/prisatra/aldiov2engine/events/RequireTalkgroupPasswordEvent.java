/*
 * Immutable event naming the talkgroup that needs a password or authorization: the long channel
 * id, the int talkgroup id and its name.
 */
package com.prisatra.aldiov2engine.events;

/**
 * TGログイン時にパスワードが必要になったこと、TGの認証が必要なことを通知するイベント
 */
public class RequireTalkgroupPasswordEvent {

    public final long channelId;
    public final int talkgroupId;
    public final String talkgroupName;
    public RequireTalkgroupPasswordEvent(long channelId,int talkgroupId, String talkgroupName) {
        this.channelId=channelId;
        this.talkgroupId=talkgroupId;
        this.talkgroupName=talkgroupName;
    }
}
