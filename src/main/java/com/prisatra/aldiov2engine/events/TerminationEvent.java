/*
 * Has no fields; the event type alone carries the termination signal.
 */
package com.prisatra.aldiov2engine.events;

public class TerminationEvent {
}
