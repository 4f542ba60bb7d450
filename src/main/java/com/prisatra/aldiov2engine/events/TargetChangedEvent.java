package com.prisatra.aldiov2engine.events;

/**
 * トーク対象が変更された時に送出するイベント
 */
public class TargetChangedEvent {
}
