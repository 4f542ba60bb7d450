/*
 * Has no fields, so the event's type alone is its whole content.
 */
package com.prisatra.aldiov2engine.events;

public class ControlReceiverAppStatusNotificationEvent {
}
