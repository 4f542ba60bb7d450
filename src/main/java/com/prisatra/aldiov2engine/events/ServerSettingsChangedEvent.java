/*
 * Has no fields; the event type alone signals that server settings changed.
 */
package com.prisatra.aldiov2engine.events;

public class ServerSettingsChangedEvent {
}
