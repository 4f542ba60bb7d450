/*
 * Carries only the short result code of the change, in a final field.
 */
package com.prisatra.aldiov2engine.events;

/**
 * GA専用機の起動・停止変更の結果を通知するイベント
 */
public class ReleaseAssistantEvent {

    public final short resultCode;

    public ReleaseAssistantEvent(short resultCode) {
        this.resultCode = resultCode;
    }
}
