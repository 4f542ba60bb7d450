package stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.GroupDispatchResponse;
import com.prisatra.aldiov2engine.base.LoginResponse;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.TalkGroupList;
import com.prisatra.aldiov2engine.chat.ChatEntry;
import com.prisatra.aldiov2engine.notify.AcquireRttNotify;
import com.prisatra.aldiov2engine.notify.ChatEntryAddedNotify;
import com.prisatra.aldiov2engine.notify.VoiceFrameNotify;
import com.prisatra.aldiov2engine.outbound.AcquireRttReq;
import com.prisatra.aldiov2engine.outbound.AcquireRttRes;
import com.prisatra.aldiov2engine.outbound.ChatGetEntryByIdReq;
import com.prisatra.aldiov2engine.outbound.ChatGetEntryByIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetMaxIdReq;
import com.prisatra.aldiov2engine.outbound.ChatGetMaxIdRes;
import com.prisatra.aldiov2engine.outbound.ChatSendDataReq;
import com.prisatra.aldiov2engine.outbound.ChatSendDataRes;
import com.prisatra.aldiov2engine.outbound.LoginTalkGroupReq2;
import com.prisatra.aldiov2engine.outbound.LoginTalkGroupRes;
import com.prisatra.aldiov2engine.outbound.PresenceGetListReq;
import com.prisatra.aldiov2engine.outbound.PresenceGetListRes2;
import com.prisatra.aldiov2engine.outbound.ReleaseRttReq;
import com.prisatra.aldiov2engine.outbound.ReleaseRttRes;
import com.prisatra.aldiov2engine.outbound.SetSubscribeReq;
import com.prisatra.aldiov2engine.outbound.SetSubscribeRes;
import com.prisatra.aldiov2engine.outbound.VoiceFrameReq;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Two clients on the stand-in server, sending the client's own request packets and parsing the replies with its own parser. */
public class StubServerTest {
    private static final int TENANT = 1001;
    private final Gson gson = new Gson();
    private StubServer server;
    private OkHttpClient http;

    @Before
    public void start() throws Exception {
        server = new StubServer(Paths.get("stubs/server/data.json"), 0, 0);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/truststore.p12")) {
            trusted.load(in, StubServer.KEYSTORE_PASSWORD);
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trusted);
        X509TrustManager trust = (X509TrustManager) factory.getTrustManagers()[0];
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[] {trust}, null);
        http = new OkHttpClient.Builder().sslSocketFactory(tls.getSocketFactory(), trust).build();
    }

    @After
    public void stop() throws IOException {
        server.close();
    }

    @Test
    public void twoClientsTakeTheFloorInTurnChatAndSeeEachOther() throws Exception {
        LoginResponse alice = login("alice", "alice-pass");
        LoginResponse bob = login("bob", "bob-pass");
        TalkGroupList groups = gson.fromJson(call("/talkgrouplist?username=alice&token=" + alice.loginResult.token, null), TalkGroupList.class);
        assertEquals(0, groups.result.get(0L).talkgroupId);
        assertEquals(0, groups.result.get(10L).type);

        Client a = connect(alice, 10, "");
        Client b = connect(bob, 10, "");
        for (Client c : new Client[] {a, b}) {
            assertEquals(0, c.next(LoginTalkGroupRes.class).i16());
            c.send(new SetSubscribeReq(c.packetId++, Const.ChannelPurpose.Chat, (byte) 1));
            assertEquals(1, ((SetSubscribeRes) c.next(SetSubscribeRes.class).packet).getCurrentMode());
        }
        a.send(new PresenceGetListReq(a.packetId++));
        Frame presence = a.next(PresenceGetListRes2.class);
        assertEquals(0, presence.i16());
        Set<String> online = new HashSet<>();
        for (int n = presence.in.i32(); n > 0; n--) {
            presence.in.i32();
            presence.in.i32();
            String name = presence.in.str();
            if (presence.in.u8() == 1) online.add(name);
            presence.in.str();
            presence.in.i32();
        }
        assertEquals(new HashSet<>(Arrays.asList("Alice", "Bob")), online);

        talk(a, b, 1, new byte[] {1, 2, 3});
        b.send(new AcquireRttReq(b.packetId++));
        assertEquals(2, b.next(AcquireRttRes.class).i16());
        a.send(new ReleaseRttReq(a.packetId++));
        assertEquals(0, a.next(ReleaseRttRes.class).i16());
        awaitTalker(b, 0);
        talk(b, a, 2, new byte[] {4, 5});

        a.send(new ChatSendDataReq(a.packetId++, 77L, ChatEntry.DataType.ChatText, "hello bob", null));
        ChatSendDataRes sent = (ChatSendDataRes) a.next(ChatSendDataRes.class).packet;
        assertEquals(77L, sent.getClientId());
        Frame added = b.next(ChatEntryAddedNotify.class);
        assertEquals(sent.getServerId(), added.in.i64());
        b.send(new ChatSendDataReq(b.packetId++, 78L, ChatEntry.DataType.ChatText, "hello alice", null));
        b.next(ChatSendDataRes.class);
        b.send(new ChatGetEntryByIdReq(b.packetId++, sent.getServerId(), sent.getServerId() + 1));
        ChatGetEntryByIdRes read = (ChatGetEntryByIdRes) b.next(ChatGetEntryByIdRes.class).packet;
        assertEquals(2, read.getEntries().size());
        assertEquals("hello bob", read.getEntries().get(0).data);
        assertEquals(1, read.getEntries().get(0).userId);
        assertEquals("hello alice", read.getEntries().get(1).data);
        a.send(new ChatGetMaxIdReq(a.packetId++));
        assertEquals(sent.getServerId() + 1, ((ChatGetMaxIdRes) a.next(ChatGetMaxIdRes.class).packet).getLastId());
    }

    @Test
    public void badPasswordTokenAndE2EHashAreRefused() throws Exception {
        assertEquals(-3, gson.fromJson(call("/login", new FormBody.Builder().add("username", "alice")
                .add("password", Dispatch.sha256("wrong")).build()), LoginResponse.class).status);
        LoginResponse alice = login("alice", "alice-pass");
        assertEquals(-24, connect(alice, 30, Dispatch.sha256("wrong")).next(LoginTalkGroupRes.class).i16());
        assertEquals(0, connect(alice, 30, Dispatch.sha256("e2e-secret")).next(LoginTalkGroupRes.class).i16());
        Client forged = new Client();
        forged.ws = http.newWebSocket(new Request.Builder().url("wss://127.0.0.1:" + server.commPort() + "/ws").build(), forged);
        forged.send(new LoginTalkGroupReq2(forged.packetId++, TENANT, 10, Const.ChannelPurpose.Voice, "alice", "forged", "", (short) 8));
        assertEquals(-3, forged.next(LoginTalkGroupRes.class).i16());
    }

    /** The talker list with the talker reaches the listener before the talker's frame. */
    private void talk(Client talker, Client listener, int talkerId, byte[] voice) throws Exception {
        talker.send(new AcquireRttReq(talker.packetId++));
        assertEquals(0, talker.next(AcquireRttRes.class).i16());
        awaitTalker(listener, talkerId);
        talker.send(new VoiceFrameReq(talker.packetId++, Const.CodecType.Opus, voice, voice.length, 0, null));
        Frame frame = listener.next(VoiceFrameNotify.class);
        assertEquals(0, frame.in.u8());
        frame.in.u8();
        assertArrayEquals(voice, frame.in.bin());
    }

    private static void awaitTalker(Client c, int userId) throws Exception {
        for (int seen = -1; seen != userId; ) {
            Frame talkers = c.next(AcquireRttNotify.class);
            seen = talkers.in.u8() == 0 ? 0 : talkers.skip(5).in.i32();
        }
    }

    private LoginResponse login(String username, String password) throws IOException {
        LoginResponse login = gson.fromJson(call("/login", new FormBody.Builder().add("username", username)
                .add("password", Dispatch.sha256(password)).build()), LoginResponse.class);
        assertEquals(0, login.status);
        return login;
    }

    private Client connect(LoginResponse login, int talkgroupId, String e2eHash) throws IOException {
        String user = login.loginResult.username;
        String token = login.loginResult.token;
        GroupDispatchResponse dispatch = gson.fromJson(call("/groupdispatch?username=" + user + "&token=" + token + "&talkgroupTenantId="
                + TENANT + "&talkgroupId=" + talkgroupId + "&protocol=8&recheck=0", null), GroupDispatchResponse.class);
        assertEquals(0, dispatch.status);
        Client c = new Client();
        c.ws = http.newWebSocket(new Request.Builder().url("wss://" + dispatch.result).build(), c);
        c.send(new LoginTalkGroupReq2(c.packetId++, TENANT, talkgroupId, Const.ChannelPurpose.Voice, user, token, e2eHash, (short) 8));
        return c;
    }

    private String call(String pathAndQuery, FormBody form) throws IOException {
        Request.Builder request = new Request.Builder().url("https://127.0.0.1:" + server.dispatchPort() + pathAndQuery);
        try (Response response = http.newCall(form == null ? request.build() : request.post(form).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    /** A received packet parsed by the client's Packet.newResponsePacket, and a reader over its body. */
    private static final class Frame {
        Packet packet;
        Wire.In in;

        short i16() { return in.i16(); }

        Frame skip(int bytes) {
            in.buffer.position(in.buffer.position() + bytes);
            return this;
        }
    }

    private static final class Client extends WebSocketListener {
        final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        WebSocket ws;
        int packetId = 1;

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            frames.add(bytes.toByteArray());
        }

        void send(Packet packet) {
            ws.send(ByteString.of(packet.toByteBuffer()));
        }

        /** The next packet of this type; other pushes before it are passed over. */
        Frame next(Class<? extends Packet> type) throws Exception {
            while (true) {
                byte[] bytes = frames.poll(5, TimeUnit.SECONDS);
                assertNotNull("no " + type.getSimpleName() + " arrived", bytes);
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                Frame frame = new Frame();
                frame.packet = Packet.newResponsePacket(buffer, null);
                assertTrue("client parser left bytes of " + frame.packet.getClass().getSimpleName(), !buffer.hasRemaining());
                if (type.isInstance(frame.packet)) {
                    frame.in = new Wire.In(bytes);
                    return frame;
                }
            }
        }
    }
}
