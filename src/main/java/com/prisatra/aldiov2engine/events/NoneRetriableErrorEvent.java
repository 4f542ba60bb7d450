/*
 * Carries only a short status code in a public mutable field.
 */
package com.prisatra.aldiov2engine.events;

/**　処理継続不可能なエラーが発生したことを伝えるイベント
 */
public class NoneRetriableErrorEvent {
public short status;

    public NoneRetriableErrorEvent(short status){
        this.status=status;
    }
}
