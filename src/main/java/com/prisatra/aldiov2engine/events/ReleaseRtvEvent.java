/*
 * Carries only a short result code, with no channel reference.
 */
package com.prisatra.aldiov2engine.events;

//RTVが解除されたときのアラート（受信側）
public class ReleaseRtvEvent {

    public short resultCode;

    public ReleaseRtvEvent(short resultCode){
        this.resultCode = resultCode;
    }
}
