/*
 * Decodes a notify listing the current talkers and applies it to a channel. The constructor reads
 * a one-byte count, then per talker a slot byte, two ints, a long, a flag byte and a display name,
 * in that wire order. process posts the list and updates the Engine singleton only when the
 * channel's StartAndStopVoicePlayer returns true.
 */
package com.prisatra.aldiov2engine.notify;

import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.Talker;
import com.prisatra.aldiov2engine.events.RttNotifyEvent;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AcquireRttNotify extends Packet {

    //
    // 応答
    //
    List<Talker> talkers = new ArrayList<>();

    public AcquireRttNotify(ByteBuffer in) throws Exception {
        super(in);

        int numTalkers = readByte(in);

        byte slot;
        int tenContId;
        int userId;
        long startTime;
        boolean isGroupSend;
        String displayName;
        for (byte i = 0; i < numTalkers; i++) {
            slot = readByte(in);
            tenContId = readInt(in);
            userId = readInt(in);
            startTime = readLong(in);
            // Any non-zero byte counts as a group send.
            isGroupSend = readByte(in) != 0;
            displayName = readString(in);

            talkers.add(new Talker(slot, tenContId, userId, startTime, isGroupSend, displayName));
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {

        if (channel.StartAndStopVoicePlayer(talkers)) {
            EventBus.getDefault().post(new RttNotifyEvent(channel, talkers));
            Engine.getInstance().setCurrentTalkers(talkers);
            Engine.getInstance().setCurrentGroupName(channel.getGroupName());
            Engine.getInstance().setCurrentTalkGroupId(channel.getTalkgroupId());
        }

        // Runs whether or not the player call returned true, but only for a non-empty list.
        if (talkers.size() > 0) {
            channel.invokeActivity();
        }
    }
}
