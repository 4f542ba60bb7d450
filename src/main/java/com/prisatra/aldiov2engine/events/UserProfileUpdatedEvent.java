/*
 * Carries only the short status of the registration result.
 */
package com.prisatra.aldiov2engine.events;

/**
 * ユーザー情報登録の結果を通知するイベント
 */
public class UserProfileUpdatedEvent {

    public short status;
    public UserProfileUpdatedEvent(short status){
        this.status=status;
    }
}
