/*
 * Carries only the affected CommServerChannel, in a public mutable field set by the constructor.
 */
package com.prisatra.aldiov2engine.events;

import com.prisatra.aldiov2engine.base.CommServerChannel;

//RTTが解除されたときのアラート（送信側）
public class ChannelRttClearEvent {

    public CommServerChannel channel;

    public ChannelRttClearEvent(CommServerChannel channel){
        this.channel = channel;
    }
}
