/*
 * Holds a lookup reply: status, dispatch URL and tenant id.
 */
package com.prisatra.aldiov2engine.base;



public class LookupDispatchUrlResponse {
    public short status;

    public String dispatchURL;
    public Integer tenantId;
}
