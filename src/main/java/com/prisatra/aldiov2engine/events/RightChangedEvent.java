package com.prisatra.aldiov2engine.events;

/**
 * 何らかの権限が変更された時に発行されるイベント.
 */
public class RightChangedEvent {
}
