/*
 * Decodes a notify listing video senders and routes it by channel purpose. The constructor reads a
 * one-byte count, then per sender a slot, two ints, a long, a video type byte, width and height
 * shorts, a flag byte and a display name. process posts an RtvNotifyEvent on Video channels and a
 * StartVideoNotifyEvent on Voice channels; other purposes are ignored.
 */
package com.prisatra.aldiov2engine.notify;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.VideoSender;
import com.prisatra.aldiov2engine.events.RtvNotifyEvent;
import com.prisatra.aldiov2engine.events.StartVideoNotifyEvent;

import java.nio.ByteBuffer;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AcquireRtvNotify extends Packet {

    //
    // 応答
    //
    HashMap<Byte, VideoSender> senders = new HashMap<>();

    public AcquireRtvNotify(ByteBuffer in) throws Exception {
        super(in);

        int numVideoSenders = readByte(in);

        byte slot;
        int tenContId;
        int userId;
        long startTime;
        byte videoType;
        short videoWidth;
        short videoHeight;
        boolean isGroupSend;
        String displayName;
        for (byte i = 0; i < numVideoSenders; i++) {
            slot = readByte(in);
            tenContId = readInt(in);
            userId = readInt(in);
            startTime = readLong(in);
            videoType = readByte(in);
            videoWidth = readShort(in);
            videoHeight = readShort(in);
            isGroupSend = readByte(in) != 0;
            displayName = readString(in);

            // Keyed by slot, so a repeated slot keeps only its last sender; the positions that
            // AcquireRtvNotify2 fills with location name, latitude and longitude get null, 0 and
            // -1 here.
            senders.put(slot, new VideoSender(slot, tenContId, userId, startTime, isGroupSend, displayName, null, 0, -1, videoType, videoWidth, videoHeight));
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {

        if (channel.getChannelPurpose() == Const.ChannelPurpose.Video) {
            EventBus.getDefault().post(new RtvNotifyEvent(channel, senders));

            // Activity is raised only when at least one sender is listed.
            if (senders.size() > 0) {
                channel.invokeActivity();
            }
        } else if (channel.getChannelPurpose() == Const.ChannelPurpose.Voice) {
            EventBus.getDefault().post(new StartVideoNotifyEvent(channel, senders));
        }
    }

}
