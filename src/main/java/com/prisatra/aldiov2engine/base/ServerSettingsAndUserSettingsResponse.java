/*
 * Wraps the combined settings result with an overall status.
 */
package com.prisatra.aldiov2engine.base;

public class ServerSettingsAndUserSettingsResponse {
    public ServerSettingsAndUserSettings result;
    public short status;
}
