/*
 * Base of the binary wire protocol: each packet starts with a 4-byte packet id followed by a
 * 2-byte protocol id, and the typed read and write helpers step through a ByteBuffer in order,
 * using its byte order. Incoming data goes through newResponsePacket, which peeks at the protocol
 * id and builds the matching response or notify subclass, handing some of them the AES instance. A
 * subclass reads its header through the ByteBuffer constructor and then its own fields. Outgoing
 * packets use the id constructor, writeHeader and toByteBuffer. process is then called with the
 * channel the packet belongs to.
 */
package com.prisatra.aldiov2engine.base;

import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.exception.InvalidProtocolException;
import com.prisatra.aldiov2engine.notify.AcquireRttNotify;
import com.prisatra.aldiov2engine.notify.AcquireRtvNotify;
import com.prisatra.aldiov2engine.notify.AcquireRtvNotify2;
import com.prisatra.aldiov2engine.notify.ChangeUserStatusNotify;
import com.prisatra.aldiov2engine.notify.ChangeUserStatusNotify2;
import com.prisatra.aldiov2engine.notify.ChatEntryAddedNotify;
import com.prisatra.aldiov2engine.notify.ChatEntryChangedNotify;
import com.prisatra.aldiov2engine.notify.CommLimitedChangedNotify;
import com.prisatra.aldiov2engine.notify.PinnedChatEntryAddedNotify;
import com.prisatra.aldiov2engine.notify.PinnedChatEntryRemovedNotify;
import com.prisatra.aldiov2engine.notify.ReleaseRttNotify;
import com.prisatra.aldiov2engine.notify.ReleaseRtvNotify;
import com.prisatra.aldiov2engine.notify.VideoSampleNotify;
import com.prisatra.aldiov2engine.notify.VideoSampleNotify2;
import com.prisatra.aldiov2engine.notify.VoiceFrameNotify;
import com.prisatra.aldiov2engine.outbound.AcquireAssistantRes;
import com.prisatra.aldiov2engine.outbound.AcquirePeerRttRes;
import com.prisatra.aldiov2engine.outbound.AcquireRttRes;
import com.prisatra.aldiov2engine.outbound.AcquireRtvRes;
import com.prisatra.aldiov2engine.outbound.ChangeUserStatusRes;
import com.prisatra.aldiov2engine.outbound.ChatGetEntryByIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetMaxIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetMinIdByDatetimeRes;
import com.prisatra.aldiov2engine.outbound.ChatGetMinIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetOffloadURLRes;
import com.prisatra.aldiov2engine.outbound.ChatGetUrlRes;
import com.prisatra.aldiov2engine.outbound.ChatPeerSetSubscriTargetRes;
import com.prisatra.aldiov2engine.outbound.ChatSendDataRes;
import com.prisatra.aldiov2engine.outbound.ChatTranslateRes;
import com.prisatra.aldiov2engine.outbound.EnforcedSettingRes;
import com.prisatra.aldiov2engine.outbound.GetCommLimitedRes;
import com.prisatra.aldiov2engine.outbound.GetGroupUrlRes;
import com.prisatra.aldiov2engine.outbound.GetMapImageOverlayUrlRes;
import com.prisatra.aldiov2engine.outbound.KeepAliveRes;
import com.prisatra.aldiov2engine.outbound.LocationGetListRes;
import com.prisatra.aldiov2engine.outbound.LoginTalkGroupRes;
import com.prisatra.aldiov2engine.outbound.PinnedChatAddRes;
import com.prisatra.aldiov2engine.outbound.PinnedChatGetEntryListRes;
import com.prisatra.aldiov2engine.outbound.PinnedChatRemoveRes;
import com.prisatra.aldiov2engine.outbound.PresenceGetListRes;
import com.prisatra.aldiov2engine.outbound.PresenceGetListRes2;
import com.prisatra.aldiov2engine.outbound.PresenceGetNumberRes;
import com.prisatra.aldiov2engine.outbound.ReleaseAssistantRes;
import com.prisatra.aldiov2engine.outbound.ReleasePeerRttRes;
import com.prisatra.aldiov2engine.outbound.ReleaseRttRes;
import com.prisatra.aldiov2engine.outbound.ReleaseRtvRes;
import com.prisatra.aldiov2engine.outbound.SendAssistantDataRes;
import com.prisatra.aldiov2engine.outbound.SetLanguageRes;
import com.prisatra.aldiov2engine.outbound.SetSubscribeRes;
import com.prisatra.aldiov2engine.outbound.SetUserStatusRes;
import com.prisatra.aldiov2engine.outbound.thirdai.ChatBotGetListRes;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class Packet {

    protected int packetId;
    private short protocolId;

    /**
     * Picks the subclass from the protocol id at absolute byte 4, just after the 4-byte packet id.
     * An absolute getShort leaves the position unchanged, so the chosen constructor sees the
     * buffer as given and reads the header itself. A buffer shorter than six bytes fails with
     * IndexOutOfBoundsException before any case runs. Several ids share a class: 6 and 118 both
     * give KeepAliveRes, and 36, 37, 108 and 109 all give ChatGetEntryByIdRes. An id with no case
     * throws InvalidProtocolException naming it; for example, 4 gives "Invalid protocol id [4]
     * received.".
     */
    public static Packet newResponsePacket(ByteBuffer buffer, AES aes) throws Exception {
        short protocolId = buffer.getShort(4);
        switch (protocolId) {
            case 1:
                return new LoginTalkGroupRes(buffer);
            case 2:
                return new AcquireRttRes(buffer);
            case 3:
                return new ReleaseRttRes(buffer);
            case 5:
                return new SetLanguageRes(buffer);
            case 6:
            case 118:
                return new KeepAliveRes(buffer);
            case 7:
            case 9:
                return new AcquirePeerRttRes(buffer);
            case 8:
                return new ReleasePeerRttRes(buffer);
            case 10:
                return new AcquireRttNotify(buffer);
            case 11:
                return new ReleaseRttNotify(buffer);
            case 12:
                return new VoiceFrameNotify(buffer, aes);
            case 14:
                return new PresenceGetNumberRes(buffer);
            case 15:
                return new PresenceGetListRes(buffer);
            case 19:
            case 20:
                // Ids 19 and 20 build LocationGetListRes with a null AES, while 84 and 85 below
                // pass the instance.
                return new LocationGetListRes(buffer, null);
            case 21:
                return new ChatGetOffloadURLRes(buffer);
            case 25:
                return new SetSubscribeRes(buffer);
            case 27:
                return new LoginTalkGroupRes(buffer);
            case 31:
            case 32:
                return new ChatGetMinIdRes(buffer);
            case 33:
                return new ChatPeerSetSubscriTargetRes(buffer);
            case 34:
            case 35:
                return new ChatGetMaxIdRes(buffer);
            case 36:
            case 37:
            case 108:
            case 109:
                return new ChatGetEntryByIdRes(buffer, aes);
            case 40:
            case 41:
                return new ChatSendDataRes(buffer);
            case 43:
            case 44:
                return new ChatTranslateRes(buffer);
            case 45:
                return new ChatEntryAddedNotify(buffer);
            case 46:
            case 105:
                return new ChatEntryChangedNotify(buffer, aes);
            case 47:
                return new EnforcedSettingRes(buffer);
            case 48:
            case 49:
                return new ChatGetUrlRes(buffer);
            case 50:
                return new AcquireRtvRes(buffer);
            case 51:
                return new ReleaseRtvRes(buffer);
            case 53:
                return new AcquireRtvNotify(buffer);
            case 54:
                return new ReleaseRtvNotify(buffer);
            case 55:
                return new VideoSampleNotify(buffer);
            case 56:
                return new AcquireRtvNotify2(buffer);
            case 60:
                return new AcquireAssistantRes(buffer);
            case 61:
                return new ReleaseAssistantRes(buffer);
            case 64:
                return new SendAssistantDataRes(buffer);
            case 75:
                return new SetUserStatusRes(buffer);
            case 76:
            case 77:
                return new ChatGetMinIdByDatetimeRes(buffer);
            case 84:
            case 85:
                return new LocationGetListRes(buffer, aes);
            case 87:
                return new VideoSampleNotify2(buffer, aes);
            case 90:
                return new GetCommLimitedRes(buffer);
            case 91:
                return new CommLimitedChangedNotify(buffer);
            case 100:
                return new PinnedChatGetEntryListRes(buffer, aes);
            case 101:
                return new PinnedChatAddRes(buffer);
            case 102:
                return new PinnedChatRemoveRes(buffer);
            case 103:
                return new PinnedChatEntryAddedNotify(buffer, aes);
            case 104:
                return new PinnedChatEntryRemovedNotify(buffer);
            case 106:
                return new ChangeUserStatusRes(buffer);
            case 107:
                return new ChangeUserStatusNotify(buffer);
            case 110:
                return new GetGroupUrlRes(buffer);
            case 111:
                return new ChatBotGetListRes(buffer);
            case 112:
                return new ChangeUserStatusNotify2(buffer);
            case 113:
                return new PresenceGetListRes2(buffer);
            case 119:
                return new GetMapImageOverlayUrlRes(buffer);
            default:
                throw new InvalidProtocolException(
                    "Invalid protocol id [" + protocolId + "] received."
                );
        }
    }

    /**
     * Consumes six bytes from the current position, packetId then protocolId, in the same order
     * writeHeader produces; throws BufferUnderflowException if fewer bytes remain.
     */
    public Packet(ByteBuffer source) {
        packetId   = readInt(source);
        protocolId = readShort(source);
    }

    /**
     * Leaves packetId and protocolId at zero for subclasses that set them later, for example
     * through setProtocolId.
     */
    public Packet() {
    }

    public Packet(int packetId, short protocolId) {
        this.packetId   = packetId;
        this.protocolId = protocolId;
    }

    /**
     * Appends the six-byte header at the target's position; it has to come before the body so a
     * reader's ByteBuffer constructor finds it first.
     */
    public void writeHeader(ByteBuffer res) {
        writeInt(res, this.packetId);
        writeShort(res, this.protocolId);
    }

    public short getProtocolId(){
        return this.protocolId;
    }

    public void setProtocolId(short protocolId){
        this.protocolId = protocolId;
    }

    /**
     * Called with the channel the packet belongs to; each subclass supplies the handling.
     */
    public abstract void process(CommServerChannel channel) throws Exception;

    public abstract ByteBuffer toByteBuffer();

    /**
     * Each read helper is a relative get: it advances the position by the value's size and throws
     * BufferUnderflowException when too few bytes remain.
     */
    public byte readByte(ByteBuffer source) {
        return source.get();
    }

    public short readShort(ByteBuffer source) {
        return source.getShort();
    }

    public int readInt(ByteBuffer source) {
        return source.getInt();
    }

    public long readLong(ByteBuffer source) {
        return source.getLong();
    }

    public double readDouble(ByteBuffer source) {
        return source.getDouble();
    }

    public float readFloat(ByteBuffer source) {
        return source.getFloat();
    }

    /**
     * Reads a signed 2-byte length, then that many bytes decoded as UTF-8. A length of 0 returns
     * an empty string and reads nothing more. A negative length, which any prefix from 0x8000 up
     * produces, or one larger than the remaining bytes throws BufferUnderflowException before any
     * array is allocated.
     */
    public String readString(ByteBuffer source) throws Exception {
        short length = source.getShort();
        if ( length == 0 ) { return ""; }
        checkLength(source, length);
        byte[] str = new byte[length];
        source.get(str, 0, length);
        // This String constructor declares the checked UnsupportedEncodingException, which the
        // method's throws clause covers.
        return new String(str, "UTF-8");
    }

    /**
     * Same scheme with a 4-byte length and raw bytes; there is no early return for zero, and a
     * length of 0 yields an empty array.
     */
    public byte[] readBinary(ByteBuffer source) {
        int length = source.getInt();
        checkLength(source, length);
        byte[] bin = new byte[length];
        source.get(bin, 0, length);
        return bin;
    }

    /**
     * Runs before allocation, so a bad length never causes a large array; e.g. length 10 with 4
     * bytes remaining throws.
     */
    private static void checkLength(ByteBuffer source, int length) {
        if (length < 0 || length > source.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    /**
     * Each write helper is a relative put that advances the position and throws
     * BufferOverflowException when the target lacks room.
     */
    public void writeByte(ByteBuffer target, byte value) {
        target.put(value);
    }

    public void writeShort(ByteBuffer target, short value) {
        target.putShort(value);
    }

    public void writeInt(ByteBuffer target, int value) {
        target.putInt(value);
    }

    public void writeLong(ByteBuffer target, long value) {
        target.putLong(value);
    }

    public void writeDouble(ByteBuffer target, double value) {
        target.putDouble(value);
    }

    public void writeFloat(ByteBuffer target, float value) {
        target.putFloat(value);
    }

    /**
     * The prefix is the UTF-8 byte count, not the char count: "é" writes length 2 followed by its
     * two bytes, which readString reads back.
     */
    public void writeString(ByteBuffer target, String value) {
        byte[] bytes = value.getBytes(Charset.forName("UTF-8"));
        target.putShort((short) bytes.length);
        target.put(bytes);
    }

    /**
     * Writes a 4-byte length equal to the whole array, then the array, matching what readBinary
     * expects.
     */
    public void writeBinary(ByteBuffer target, byte[] value) {
        target.putInt(value.length);
        target.put(value);
    }

    /**
     * Prefixes length and copies only the first length bytes, so a partly filled buffer can be
     * sent without trimming it first.
     */
    public void writeBinary(ByteBuffer target, byte[] value, int length) {
        target.putInt(length);
        target.put(value, 0, length);
    }

    /**
     * Copies bytes offset through offset+length-1 and prefixes only length; for example, offset 2
     * and length 3 sends elements 2, 3 and 4.
     */
    public void writeBinary(ByteBuffer target, byte[] value, int offset, int length) {
        target.putInt(length);
        target.put(value, offset, length);
    }

}
