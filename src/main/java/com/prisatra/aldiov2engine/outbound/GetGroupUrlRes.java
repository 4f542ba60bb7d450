/*
 * Parses a result code and a URL string, then publishes them as a StringArrivedEvent on the
 * default EventBus rather than completing a future keyed by packet id.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.events.StringArrivedEvent;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class GetGroupUrlRes extends Packet {

    private final short resultCode;
    private final String url;

    public GetGroupUrlRes(ByteBuffer buf) throws Exception {
        super(buf);
        this.resultCode = readShort(buf);
        this.url = readString(buf);
    }

    @Override
    public void process(CommServerChannel commServerChannel) {
        // The event is posted whatever the result code, so the code travels with the URL for
        // subscribers to check.
        EventBus.getDefault().post(new StringArrivedEvent(url, resultCode));
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
