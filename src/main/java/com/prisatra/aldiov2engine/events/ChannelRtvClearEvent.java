/*
 * Carries only a short result code, with no channel reference.
 */
package com.prisatra.aldiov2engine.events;

//RTVが解除されたときのアラート（送信側）
public class ChannelRtvClearEvent {

    public short resultCode;

    public ChannelRtvClearEvent(short resultCode){
        this.resultCode = resultCode;
    }
}
