/*
 * Bundles the CommServerChannel with the list of Talker objects; both are stored by reference, so
 * later changes to the list show through.
 */
package com.prisatra.aldiov2engine.events;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Talker;

import java.util.List;

//RTT開始のRTTアラートを受け取ったことを通知し、CommServerChannelとTalkerを渡す

public class RttNotifyEvent {

    public CommServerChannel channel;
    public List<Talker> talkers;
    public RttNotifyEvent(CommServerChannel channel, List<Talker> talkers){
        this.channel = channel;
        this.talkers = talkers;
    }
}
