/*
 * Immutable event identifying the talkgroup whose authorization failed, by tenant id and talkgroup
 * id.
 */
package com.prisatra.aldiov2engine.events;

/**
 * TGの認証リクエストが失敗したことを通知するイベント
 */
public class TalkgroupAuthorizationFailedEvent {
    public final int tenantId;
    public final int talkgroupId;
    public TalkgroupAuthorizationFailedEvent(int tenantId, int talkgroupId) {
        this.tenantId = tenantId;
        this.talkgroupId = talkgroupId;
    }

}
