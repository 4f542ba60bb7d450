/*
 * Decodes an incoming voice frame and submits it to the player for its slot on the channel it
 * arrived on. The constructor reads slot, codec, frame bytes and timestamp in wire order. process
 * uses only slot and frame, and picks the volume from the engine singleton.
 */
package com.prisatra.aldiov2engine.notify;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.audio.VoicePlayer;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.cipher.AES;

import java.nio.ByteBuffer;

public class VoiceFrameNotify extends Packet {
    byte slot;
    Const.CodecType codecType;
    byte[] frame;
    int timeStamp;

    public VoiceFrameNotify(ByteBuffer buff, AES aes) {
        super(buff);
        slot=readByte(buff);
        codecType = Const.CodecType.getEnum(readByte(buff));
        if (aes != null) {
            frame = aes.decrypt(readBinary(buff));
        }else{
            frame = readBinary(buff);
        }
        // The timestamp is read last to match the wire layout, though process never uses it.
        timeStamp = readInt(buff);
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        VoicePlayer voicePlayer = channel.getVoicePlayer(slot);
        // if overlap talk detected then the received voice frame will be played with duplicate volume(means quite few)
        CommServerChannel primaryChannel = Engine.getInstance().getPrimaryChannel();
        // The duplicate volume applies only when a primary channel exists, is a different channel
        // from this one, and has current RTT talkers.
        if (primaryChannel != null && primaryChannel != channel && !primaryChannel.getCurrentRttTalkers().isEmpty()) {
            voicePlayer.submitFrame(frame, Engine.getInstance().getDuplicateVoiceVolume());
        } else {
            voicePlayer.submitFrame(frame, Engine.getInstance().getVoiceVolume());
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
