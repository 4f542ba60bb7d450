/*
 * Carries only a short result code in a public mutable field.
 */
package com.prisatra.aldiov2engine.events;

//RTTが解除されたときのアラート（受信側）
public class ReleaseRttEvent {

    public short resultCode;

    public ReleaseRttEvent(short resultCode){
        this.resultCode = resultCode;
    }
}
