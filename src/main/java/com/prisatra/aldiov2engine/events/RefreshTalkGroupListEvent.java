package com.prisatra.aldiov2engine.events;

/**
 * トークグループ一覧の更新が必要になったことを通知するイベント
 */
public class RefreshTalkGroupListEvent {
}
