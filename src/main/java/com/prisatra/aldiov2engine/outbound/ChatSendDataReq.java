/*
 * Builds a chat message as plain text or as AES-encrypted bytes and serializes it after a client
 * id and a data type byte. An AES instance selects the encrypted packet code and keeps only the
 * ciphertext. Without one, the text is stored and written as a string.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.chat.ChatEntry;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class ChatSendDataReq extends Packet {
    long clientId;
    ChatEntry.DataType type;
    byte[] encryptedData;
    String data;

    public ChatSendDataReq(int packetId, long clientId, ChatEntry.DataType type, String data, AES aes) {
        super(packetId, aes != null ? (short) 80 : (short) 40);

        this.clientId = clientId;
        this.type = type;

        if(aes != null) {
            // data must be non-null in both modes, because it is either encoded here or measured
            // later in toByteBuffer.
            this.encryptedData = aes.encrypt(data.getBytes(StandardCharsets.UTF_8));
        } else {
            this.data = data;
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {

        int allocLen = 17;

        // The size is 17 fixed bytes plus 4 per character or ciphertext byte, so a 16-byte
        // ciphertext gives 17 + 64 = 81.
        allocLen += (data != null ? data.length() : this.encryptedData.length) * 4;

        ByteBuffer byteBuffer = ByteBuffer.allocate(allocLen);

        writeHeader(byteBuffer);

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
