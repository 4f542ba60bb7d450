package com.prisatra.aldiov2engine.events;

/**
 * Restriction属性が変更された時に発行されるイベント
 */
public class RestrictionChangedEvent {
}
