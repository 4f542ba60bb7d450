package com.prisatra.aldiov2engine.events;

/**
 * ログイン直後にチャット機能が利用可能でないと判定されたときに発行されるイベント
 */
public class ChatChannelInvalidEvent {
}
