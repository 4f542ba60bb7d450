/*
 * Bundles the CommServerChannel with a map from byte keys to VideoSender objects; the map is
 * stored by reference, not copied, so later changes to it show through.
 */
package com.prisatra.aldiov2engine.events;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.VideoSender;

import java.util.HashMap;

//RTV開始のRTVイベントを受け取ったことを通知し、CommServerChannelとSenderを渡す

public class RtvNotifyEvent {

    public CommServerChannel channel;
    public HashMap<Byte,VideoSender> senders;
    public RtvNotifyEvent(CommServerChannel channel, HashMap<Byte, VideoSender> senders){
        this.channel = channel;
        this.senders = senders;
    }
}
