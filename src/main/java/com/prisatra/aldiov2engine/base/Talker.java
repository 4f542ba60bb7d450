/*
 * Records a talker in one slot: user tenant and id, acquisition time, name and a latest-change
 * flag.
 */
package com.prisatra.aldiov2engine.base;

public class Talker {
    public byte slot;
    public int userTenantId;
    public int userId;
    public long acquiredTime;
    public String userName;
    public boolean latestChange;

    /**
     * Argument order differs from field order: isLatest comes before userName and fills
     * latestChange.
     */
    public Talker(byte slot, int tenantId, int userId, long acquiredTime, boolean isLatest, String userName) {
        this.slot = slot;
        this.userTenantId = tenantId;
        this.userId = userId;
        this.acquiredTime = acquiredTime;
        this.userName = userName;
        this.latestChange = isLatest;
    }
}
