package com.prisatra.aldiov2engine.events;

/**
 * アラートで受信するトークグループが変更された時のイベント
 */
public class ChangeAlertGroupsEvent {
}
