/*
 * Bundles the CommServerChannel with a byte-keyed map of VideoSender objects, the same shape as
 * RtvNotifyEvent; the map is kept by reference, so changes to it show through.
 */
package com.prisatra.aldiov2engine.events;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.VideoSender;

import java.util.HashMap;

//RTV開始のアラート（rtva）を受け取ったことを通知し、CommServerChannelとSenderを渡す

public class StartVideoNotifyEvent {
    public CommServerChannel channel;
    public HashMap<Byte,VideoSender> senders;
    public StartVideoNotifyEvent(CommServerChannel channel, HashMap<Byte, VideoSender> senders){
        this.channel = channel;
        this.senders = senders;
    }
}
