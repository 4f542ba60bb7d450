/*
 * Parses a result code and a JSON string, then passes both to the channel's enforced-setting
 * callback rather than completing a future keyed by packet id.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class EnforcedSettingRes extends Packet {
    private short resultCode;
    private String enforcedSettingJson;

    public EnforcedSettingRes(ByteBuffer buf) throws Exception {
        super(buf);

        resultCode = readShort(buf);
        enforcedSettingJson = readString(buf);
    }

    @Override
    public void process(CommServerChannel commServerChannel) {
        // The callback runs for every result code, since nothing here filters on its value.
        commServerChannel.invokeGetEnforceSettingComplete(resultCode, enforcedSettingJson);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
