/*
 * Plain mutable record of a subscription: tenant and talkgroup ids, an integer state and the
 * peer's display name.
 */
package com.prisatra.aldio2.base;

public class SubscribeInfo {

    public int tenantId;
    public int talkgroupId;
    public int state;
    public String peerDisplayName;

    public SubscribeInfo(int tenantId, int talkgroupId, int state, String peerDisplayName) {
        this.tenantId = tenantId;
        this.talkgroupId = talkgroupId;
        this.state = state;
        this.peerDisplayName = peerDisplayName;
    }
}
