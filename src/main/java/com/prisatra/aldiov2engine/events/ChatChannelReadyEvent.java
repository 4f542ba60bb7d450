package com.prisatra.aldiov2engine.events;

/**
 * チャットチャンネルが使用可能になったときに発行されるイベント
 */
public class ChatChannelReadyEvent {
}
