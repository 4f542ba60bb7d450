/*
 * Builds and sends chat, peer-chat, translation, assistant and pinned-chat requests over a
 * CommServerChannel, and most methods return a CompletableFuture of the typed response. Each such
 * method takes a packet id from the channel, registers the future in the channel's map under that
 * id, then writes the request. When the write returns a nonzero code, the future is removed again
 * and completed at once with a response built from that code. The channel's cryptor is attached
 * only to text and onload sends on an encrypted channel. Client ids are handed out from a range
 * above chat-object and setting ids.
 */
package com.prisatra.aldiov2engine.chat;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.outbound.ChatGetEntryByIdReq;
import com.prisatra.aldiov2engine.outbound.ChatGetEntryByIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetFilteredEntryByIdReq;
import com.prisatra.aldiov2engine.outbound.ChatGetMaxIdReq;
import com.prisatra.aldiov2engine.outbound.ChatGetMaxIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetMinIdByDatetimeReq;
import com.prisatra.aldiov2engine.outbound.ChatGetMinIdByDatetimeRes;
import com.prisatra.aldiov2engine.outbound.ChatGetMinIdReq;
import com.prisatra.aldiov2engine.outbound.ChatGetMinIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetOffloadURLReq;
import com.prisatra.aldiov2engine.outbound.ChatGetOffloadURLRes;
import com.prisatra.aldiov2engine.outbound.ChatGetUrlReq;
import com.prisatra.aldiov2engine.outbound.ChatGetUrlRes;
import com.prisatra.aldiov2engine.outbound.ChatPeerGetEntryByIdReq;
import com.prisatra.aldiov2engine.outbound.ChatPeerGetFilteredEntryByIdReq;
import com.prisatra.aldiov2engine.outbound.ChatPeerGetMaxIdReq;
import com.prisatra.aldiov2engine.outbound.ChatPeerGetMinIdByDatetimeReq;
import com.prisatra.aldiov2engine.outbound.ChatPeerGetMinIdReq;
import com.prisatra.aldiov2engine.outbound.ChatPeerGetUrlReq;
import com.prisatra.aldiov2engine.outbound.ChatPeerSendDataReq;
import com.prisatra.aldiov2engine.outbound.ChatPeerSetSubscriTargetReq;
import com.prisatra.aldiov2engine.outbound.ChatSendDataReq;
import com.prisatra.aldiov2engine.outbound.ChatSendDataRes;
import com.prisatra.aldiov2engine.outbound.ChatTranslateReq;
import com.prisatra.aldiov2engine.outbound.ChatTranslateRes;
import com.prisatra.aldiov2engine.outbound.PeerChatTranslateReq;
import com.prisatra.aldiov2engine.outbound.PinnedChatAddReq;
import com.prisatra.aldiov2engine.outbound.PinnedChatAddRes;
import com.prisatra.aldiov2engine.outbound.PinnedChatGetEntryListReq;
import com.prisatra.aldiov2engine.outbound.PinnedChatGetEntryListRes;
import com.prisatra.aldiov2engine.outbound.PinnedChatRemoveReq;
import com.prisatra.aldiov2engine.outbound.PinnedChatRemoveRes;
import com.prisatra.aldiov2engine.outbound.SendAssistantDataReq;
import com.prisatra.aldiov2engine.outbound.SendAssistantDataRes;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import java8.util.concurrent.CompletableFuture;

public class ChatClient {

    Engine engine;

    /**
     * Starts at MIN_CLIENT_ID. getClientIdAndIncriment increments before it reads, so the first id
     * handed out is MIN_CLIENT_ID + 1, that is 4611686018427392904.
     */
    AtomicLong clientId = new AtomicLong(MIN_CLIENT_ID);

    /**
     * Long.MAX_VALUE / 2 truncates to 4611686018427387903, and subtracting 1 gives
     * 4611686018427387902 as the highest chat object id. The ranges below follow on with no gap or
     * overlap.
     */
    public static long MAX_CHATOBJRCT_ID = Long.MAX_VALUE / 2 - 0x01L;
    /**
     * The first setting id is 4611686018427387903, one past the chat object range.
     */
    public static long MIN_SETTING_CLIENT_ID = MAX_CHATOBJRCT_ID + 1L;
    /**
     * Adding 4999 gives 4611686018427392902, so the setting range holds 5000 ids inclusive.
     */
    public static long MAX_SETTING_CLIENT_ID = MIN_SETTING_CLIENT_ID + 4999L;
    /**
     * Client ids begin at 4611686018427392903. Static fields initialize in textual order, so every
     * bound is set before the next one reads it, and before any instance's clientId reads this
     * one.
     */
    public static long MIN_CLIENT_ID = MAX_SETTING_CLIENT_ID + 1L;


    public ChatClient(Engine engine) {
        this.engine = engine;
    }

    /**
     * incrementAndGet is atomic, so two threads calling at once never get the same id. No upper
     * bound is checked.
     */
    public long getClientIdAndIncriment(){
        return clientId.incrementAndGet();
    }

    public CompletableFuture<ChatGetMinIdRes> getMinId(CommServerChannel channel) {
        // Every call uses up a packet id from the channel, even when the write below fails.
        int packetId = channel.getPacketIdAndIncrement();
        ChatGetMinIdReq req = new ChatGetMinIdReq(packetId);
        CompletableFuture<ChatGetMinIdRes> future = new CompletableFuture<>();
        // The future is registered under packetId before the write, so it is already in the map
        // when the request leaves.
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        // On a nonzero write code the map entry is dropped so it does not linger. The future then
        // completes normally and is already done when returned, so callers read the code from the
        // response rather than from an exceptional completion.
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetMinIdRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatGetMinIdByDatetimeRes> getMinIdByDatetime(CommServerChannel channel, Date datetime){
        // Same register, write and rollback steps as getMinId. The datetime goes to the request as
        // given and is not checked for null here.
        int packetId = channel.getPacketIdAndIncrement();
        ChatGetMinIdByDatetimeReq req = new ChatGetMinIdByDatetimeReq(packetId,datetime);
        CompletableFuture<ChatGetMinIdByDatetimeRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetMinIdByDatetimeRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatGetMaxIdRes> getMaxId(CommServerChannel channel) {
        // Same steps again. The failure path builds a ChatGetMaxIdRes holding only the write code.
        int packetId = channel.getPacketIdAndIncrement();
        ChatGetMaxIdReq req = new ChatGetMaxIdReq(packetId);
        CompletableFuture<ChatGetMaxIdRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetMaxIdRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatGetEntryByIdRes> getEntryById(CommServerChannel channel, long chatId, long id){
        int packetId = channel.getPacketIdAndIncrement();
        // chatId and id reach the request in that order, after the packet id.
        ChatGetEntryByIdReq req = new ChatGetEntryByIdReq(packetId,chatId,id);
        CompletableFuture<ChatGetEntryByIdRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetEntryByIdRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatSendDataRes> sendData(CommServerChannel channel, long chatId,ChatEntry.DataType dataType, String data){
        CompletableFuture<ChatSendDataRes> future = new CompletableFuture<>();
        ChatSendDataReq req=null;
        int packetId = channel.getPacketIdAndIncrement();
        // The && short-circuits, so dataType is compared only on an encrypted channel. Any type
        // other than ChatText or OnloadData, or any type on an unencrypted channel, gets a null
        // cryptor.
        if (channel.isEncrypted() && (dataType.equals(ChatEntry.DataType.ChatText) || dataType.equals(ChatEntry.DataType.OnloadData))) {
            AES cryptor = channel.getCryptor();
            req = new ChatSendDataReq(packetId,chatId,dataType,data,cryptor);
        }
        else{
            req = new ChatSendDataReq(packetId,chatId,dataType,data,null);
        }
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            // The failure response also carries chatId, so a caller can tell which chat's send
            // failed.
            future.complete(new ChatSendDataRes(rc,chatId));
        }
        return future;
    }

    public CompletableFuture<ChatSendDataRes> peerSendData(CommServerChannel channel, int peerId,int peerType, long chatId, ChatEntry.DataType dataType, String data){
        CompletableFuture<ChatSendDataRes> future = new CompletableFuture<>();
        ChatPeerSendDataReq req=null;
        int packetId = channel.getPacketIdAndIncrement();
        // Follows the cryptor rule of sendData. peerId and peerType come before chatId in the
        // request.
        if (channel.isEncrypted() && (dataType.equals(ChatEntry.DataType.ChatText) || dataType.equals(ChatEntry.DataType.OnloadData))) {
            AES cryptor = channel.getCryptor();
            req = new ChatPeerSendDataReq(packetId,peerId,peerType,chatId,dataType,data,cryptor);
        }
        else{
            req = new ChatPeerSendDataReq(packetId,peerId,peerType,chatId,dataType,data,null);
        }
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            // As in sendData, chatId travels with the failure code.
            future.complete(new ChatSendDataRes(rc,chatId));
        }
        return future;
    }

    public CompletableFuture<ChatGetUrlRes> getUrl(CommServerChannel channel, long chatId, byte dataType){
        int packetId = channel.getPacketIdAndIncrement();
        // This dataType is a raw byte, not ChatEntry.DataType, and it passes to the request
        // untouched.
        ChatGetUrlReq req = new ChatGetUrlReq(packetId,chatId,dataType);
        CompletableFuture<ChatGetUrlRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetUrlRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatGetUrlRes> peerGetUrl(CommServerChannel channel, int peerId,int peerType, long chatId, byte dataType){
        int packetId = channel.getPacketIdAndIncrement();
        // Peer form of getUrl. It sends a ChatPeerGetUrlReq but completes with the same
        // ChatGetUrlRes type as getUrl.
        ChatPeerGetUrlReq req = new ChatPeerGetUrlReq(packetId,peerId,peerType,chatId,dataType);
        CompletableFuture<ChatGetUrlRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetUrlRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatTranslateRes> translateById(CommServerChannel channel, long chatId, short languageType){
        int packetId = channel.getPacketIdAndIncrement();
        // languageType goes straight into the request as a short, with no range check here.
        ChatTranslateReq req = new ChatTranslateReq(packetId,chatId,languageType);
        CompletableFuture<ChatTranslateRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatTranslateRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatTranslateRes> peerTranslateById(CommServerChannel channel, int peerId,int peerType, long chatId, short languageType){
        int packetId = channel.getPacketIdAndIncrement();
        // The request class is PeerChatTranslateReq, named unlike the other ChatPeer requests, yet
        // the future type is ChatTranslateRes, as in translateById.
        PeerChatTranslateReq req = new PeerChatTranslateReq(packetId,peerId,peerType,chatId,languageType);
        CompletableFuture<ChatTranslateRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatTranslateRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatGetMinIdRes> peerGetMinId(CommServerChannel channel, int peerId,int peerType) {
        int packetId = channel.getPacketIdAndIncrement();
        // Peer form of getMinId. peerId and peerType go into the request, and the response type is
        // the same as getMinId's.
        ChatPeerGetMinIdReq req = new ChatPeerGetMinIdReq(packetId,peerId,peerType);
        CompletableFuture<ChatGetMinIdRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetMinIdRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatGetMinIdByDatetimeRes> peerGetMinIdByDatetime(CommServerChannel channel, int peerId,int peerType, Date datetime){
        int packetId = channel.getPacketIdAndIncrement();
        // Peer form of getMinIdByDatetime. The datetime follows peerId and peerType in the
        // request.
        ChatPeerGetMinIdByDatetimeReq req = new ChatPeerGetMinIdByDatetimeReq(packetId,peerId,peerType,datetime);
        CompletableFuture<ChatGetMinIdByDatetimeRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetMinIdByDatetimeRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatGetMaxIdRes> peerGetMaxId(CommServerChannel channel, int peerId,int peerType) {
        int packetId = channel.getPacketIdAndIncrement();
        // Peer form of getMaxId, with the same ChatGetMaxIdRes on the failure path.
        ChatPeerGetMaxIdReq req = new ChatPeerGetMaxIdReq(packetId,peerId,peerType);
        CompletableFuture<ChatGetMaxIdRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetMaxIdRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatGetEntryByIdRes> peerGetEntryById(CommServerChannel channel, int peerId,int peerType, long chatId, long id, short opt){
        int packetId = channel.getPacketIdAndIncrement();
        // Unlike getEntryById, this takes an opt short, which goes into the request after id.
        ChatPeerGetEntryByIdReq req = new ChatPeerGetEntryByIdReq(packetId,peerId,peerType,chatId,id,opt);
        CompletableFuture<ChatGetEntryByIdRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetEntryByIdRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatGetEntryByIdRes> getFilteredEntryById(CommServerChannel channel, List<Byte> filters, long chatId, long langType, long count){
        int packetId = channel.getPacketIdAndIncrement();
        // The request receives chatId and langType before filters and then count, an order that
        // differs from the method's parameters. Keep both in step when changing either one.
        ChatGetFilteredEntryByIdReq req = new ChatGetFilteredEntryByIdReq(packetId,chatId,langType,filters,count);
        CompletableFuture<ChatGetEntryByIdRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetEntryByIdRes(rc));
        }
        return future;
    }

    public CompletableFuture<ChatGetEntryByIdRes> getFilteredPeerEntryById(CommServerChannel channel,List<Byte> filters, int peerId,int peerType, long chatId,long langType, short type, long count){
        int packetId = channel.getPacketIdAndIncrement();
        // The request order is peerId, peerType, chatId, langType, filters, type, count, which
        // again differs from the parameter order.
        ChatPeerGetFilteredEntryByIdReq req = new ChatPeerGetFilteredEntryByIdReq(packetId,peerId,peerType,chatId,langType,filters,type,count);
        CompletableFuture<ChatGetEntryByIdRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetEntryByIdRes(rc));
        }
        return future;
    }

    public void peerSetSubscribeTarget(CommServerChannel channel, int peerId, int peerType){
        // The packet id is taken inline and no future is registered. The method returns nothing,
        // so the write's code does not reach the caller and no reply is waited for.
        ChatPeerSetSubscriTargetReq req = new ChatPeerSetSubscriTargetReq(channel.getPacketIdAndIncrement(),peerId,peerType);
        channel.write(req);
    }

    //get offloaded data's url
    public CompletableFuture<ChatGetOffloadURLRes> getOffloadURL(CommServerChannel channel, Const.OffloadDataType offloadDataType) {
        // offloadDataType passes straight into the request. On a write failure the future
        // completes with a ChatGetOffloadURLRes holding the code.
        int packetId = channel.getPacketIdAndIncrement();
        ChatGetOffloadURLReq req = new ChatGetOffloadURLReq(packetId,offloadDataType);
        CompletableFuture<ChatGetOffloadURLRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new ChatGetOffloadURLRes(rc));
        }
        return future;
    }

    public CompletableFuture<SendAssistantDataRes> sendAssistantData(CommServerChannel channel, int assistantId,ChatEntry.DataType dataType, String data, short opt1, short opt2){
        int packetId = channel.getPacketIdAndIncrement();
        // opt1 and opt2 follow data into the request unchanged. Unlike sendData, no cryptor is
        // attached here, whatever the channel's encryption state. chatAssistantSendData reuses
        // this path, so a failure result also flows through its mapping.
        SendAssistantDataReq req = new SendAssistantDataReq(packetId,assistantId,dataType,data,opt1,opt2);
        CompletableFuture<SendAssistantDataRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new SendAssistantDataRes(rc));
        }
        return future;
    }

    /**
     * Sends the same request as sendAssistantData. Its reply carries only a result, which callers
     * get with chatId as a ChatSendDataRes.
     */
    public CompletableFuture<ChatSendDataRes> chatAssistantSendData(CommServerChannel channel, Long chatId, int assistantId, ChatEntry.DataType dataType, String data, short opt1, short opt2) {
        // chatId is unboxed in the result, so a null chatId throws.
        return sendAssistantData(channel, assistantId, dataType, data, opt1, opt2).thenApply(res -> new ChatSendDataRes(res.resultCode, chatId.longValue()));
    }

    public CompletableFuture<PinnedChatAddRes> addPinnedChatRecord(CommServerChannel channel, long chatId){
        int packetId = channel.getPacketIdAndIncrement();
        // Sends a PinnedChatAddReq for chatId with the same register, write and rollback steps.
        PinnedChatAddReq req = new PinnedChatAddReq(packetId, chatId);
        CompletableFuture<PinnedChatAddRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new PinnedChatAddRes(rc));
        }
        return future;
    }

    public CompletableFuture<PinnedChatRemoveRes> removePinnedChat(CommServerChannel channel, long chatId){
        int packetId = channel.getPacketIdAndIncrement();
        // Sends a PinnedChatRemoveReq for chatId. A write failure completes a PinnedChatRemoveRes
        // with the code.
        PinnedChatRemoveReq req = new PinnedChatRemoveReq(packetId, chatId);
        CompletableFuture<PinnedChatRemoveRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new PinnedChatRemoveRes(rc));
        }
        return future;
    }

    public CompletableFuture<PinnedChatGetEntryListRes> getPinnedEntryList(CommServerChannel channel){
        int packetId = channel.getPacketIdAndIncrement();
        // The only argument besides the channel is the packet id. A write failure completes a
        // PinnedChatGetEntryListRes holding the code.
        PinnedChatGetEntryListReq req = new PinnedChatGetEntryListReq(packetId);
        CompletableFuture<PinnedChatGetEntryListRes> future = new CompletableFuture<>();
        channel.addFutureToMap(packetId,future);
        short rc = channel.write(req);
        if (rc != 0){
            channel.removeFutureFromMap(packetId);
            future.complete(new PinnedChatGetEntryListRes(rc));
        }
        return future;
    }
}
