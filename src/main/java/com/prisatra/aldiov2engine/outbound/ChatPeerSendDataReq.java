/*
 * Builds a chat message for a peer, as plain text or as AES-encrypted bytes, and serializes it
 * after the peer ids, a client id and the data type byte. The constructor makes the choice once:
 * an AES instance selects the encrypted packet code and keeps only the ciphertext, and without one
 * the text is kept as is. toByteBuffer then writes whichever field is set.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.chat.ChatEntry;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class ChatPeerSendDataReq extends Packet {
    private int peerTenantId;
    private int peerUserId;
    private long clientId;
    private ChatEntry.DataType type;
    private byte[] encryptedData;
    private String data;

    public ChatPeerSendDataReq(int packetId, int peerTenantId, int peerUserId, long clientId, ChatEntry.DataType type, String data, AES aes) {
        super(packetId, aes != null ? (short) 81 : (short) 41);
        this.peerTenantId = peerTenantId;
        this.peerUserId = peerUserId;
        this.clientId = clientId;
        this.type = type;

        if(aes != null) {
            // The text is encoded as UTF-8 before encryption, so data must be non-null here.
            this.encryptedData = aes.encrypt(data.getBytes(StandardCharsets.UTF_8));
        } else {
            this.data = data;
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {
        int allocLen = 25;

        // The size is 25 fixed bytes plus 4 per character or per ciphertext byte. For "hi" in
        // plain mode that gives 25 + 2 * 4 = 33.
        allocLen += (data != null ? data.length() : this.encryptedData.length) * 4;

        ByteBuffer byteBuffer = ByteBuffer.allocate(allocLen);

        writeHeader(byteBuffer);

        writeInt(byteBuffer, peerTenantId);
        writeInt(byteBuffer, peerUserId);
        writeLong(byteBuffer, clientId);
        writeByte(byteBuffer, type.getValue());

        if(data != null) {
            writeString(byteBuffer, data);
        } else if(encryptedData != null) {
            writeBinary(byteBuffer, encryptedData);
        }

        ((Buffer) byteBuffer).flip();

        return byteBuffer;
    }

    @Override
    public void process(CommServerChannel commServerChannel) throws Exception {

    }
}
