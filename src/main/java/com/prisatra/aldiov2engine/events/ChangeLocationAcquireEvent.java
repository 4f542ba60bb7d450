package com.prisatra.aldiov2engine.events;

/**
 * 位置情報取得機能の設定が変更された時のイベント
 */
public class ChangeLocationAcquireEvent {
}
