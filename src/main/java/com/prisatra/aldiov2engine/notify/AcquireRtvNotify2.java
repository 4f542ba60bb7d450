/*
 * Decodes the extended video-sender notify and routes it by channel purpose. Each record matches
 * AcquireRtvNotify's layout, then adds a location name string and latitude and longitude ints,
 * which must be read in this order for the next record to line up. process posts an RtvNotifyEvent
 * on Video channels, raising activity only for a non-empty map, and a StartVideoNotifyEvent on
 * Voice channels; other purposes do nothing.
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

public class AcquireRtvNotify2 extends Packet {

    //
    // 応答
    //
    HashMap<Byte, VideoSender> senders = new HashMap<>();

    public AcquireRtvNotify2(ByteBuffer in) throws Exception {
        super(in);

        // The sender count is a single byte, read before any record.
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
        String locationName;
        int latitude;
        int longitude;
        for (byte i = 0; i < numVideoSenders; i++) {
            slot = readByte(in);
            tenContId = readInt(in);
            userId = readInt(in);
            startTime = readLong(in);
            videoType = readByte(in);
            videoWidth = readShort(in);
            videoHeight = readShort(in);
            // Any non-zero flag byte means group send.
            isGroupSend = readByte(in) != 0;
            displayName = readString(in);
            locationName = readString(in);
            latitude = readInt(in);
            longitude = readInt(in);

            // A later record with the same slot replaces the earlier one in the map.
            senders.put(slot, new VideoSender(slot, tenContId, userId, startTime, isGroupSend, displayName, locationName, latitude, longitude, videoType, videoWidth, videoHeight));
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

            if (senders.size() > 0) {
                channel.invokeActivity();
            }
        } else if (channel.getChannelPurpose() == Const.ChannelPurpose.Voice) {
            EventBus.getDefault().post(new StartVideoNotifyEvent(channel, senders));
        }
    }
}
