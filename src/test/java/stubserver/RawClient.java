package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.GroupDispatchResponse;
import com.prisatra.aldiov2engine.base.LoginResponse;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.outbound.LoginTalkGroupReq2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A user on the stand-in server without the app: logs in over HTTPS and talks the app's own request packets on one
 * group socket, parsing what arrives with the app's Packet.newResponsePacket. The JVM trusts the server (surefire's trust store).
 */
public final class RawClient extends WebSocketListener implements AutoCloseable {
    public static final int TENANT = 1001;
    private static final Gson GSON = new Gson();
    private static final OkHttpClient HTTP = new OkHttpClient();

    final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final List<byte[]> held = new ArrayList<>();
    WebSocket ws;
    int packetId = 1;
    private int dispatchPort;
    private LoginResponse login;

    RawClient() {}

    /** A second socket of the same signed-in user, on another group (0: the peer-to-peer socket). */
    public RawClient open(int talkgroupId, String e2ePassword) throws IOException {
        return connect(dispatchPort, login, talkgroupId, e2ePassword.isEmpty() ? "" : Dispatch.sha256(e2ePassword));
    }

    /** Logs in with /login and joins the group's voice socket; e2ePassword "" for a plain group. Reads nothing yet. */
    public static RawClient join(int dispatchPort, String username, String password, int talkgroupId, String e2ePassword) throws IOException {
        return connect(dispatchPort, login(dispatchPort, username, password), talkgroupId, e2ePassword.isEmpty() ? "" : Dispatch.sha256(e2ePassword));
    }

    /** As join, on the group's socket of this purpose (Video for live video). */
    public static RawClient join(int dispatchPort, String username, String password, int talkgroupId, String e2ePassword,
                                 Const.ChannelPurpose purpose) throws IOException {
        return connect(dispatchPort, login(dispatchPort, username, password), talkgroupId, e2ePassword.isEmpty() ? "" : Dispatch.sha256(e2ePassword), purpose);
    }

    static LoginResponse login(int dispatchPort, String username, String password) throws IOException {
        LoginResponse login = GSON.fromJson(call(dispatchPort, "/login", new FormBody.Builder().add("username", username)
                .add("password", Dispatch.sha256(password)).build()), LoginResponse.class);
        assertEquals(0, login.status);
        return login;
    }

    static RawClient connect(int dispatchPort, LoginResponse login, int talkgroupId, String e2eHash) throws IOException {
        return connect(dispatchPort, login, talkgroupId, e2eHash, Const.ChannelPurpose.Voice);
    }

    static RawClient connect(int dispatchPort, LoginResponse login, int talkgroupId, String e2eHash, Const.ChannelPurpose purpose) throws IOException {
        String user = login.loginResult.username;
        String token = login.loginResult.token;
        GroupDispatchResponse dispatch = GSON.fromJson(call(dispatchPort, "/groupdispatch?username=" + user + "&token=" + token
                + "&talkgroupTenantId=" + TENANT + "&talkgroupId=" + talkgroupId + "&protocol=8&recheck=0", null), GroupDispatchResponse.class);
        assertEquals(0, dispatch.status);
        RawClient c = new RawClient();
        c.dispatchPort = dispatchPort;
        c.login = login;
        c.ws = HTTP.newWebSocket(new Request.Builder().url("wss://" + dispatch.result).build(), c);
        c.send(new LoginTalkGroupReq2(c.packetId++, TENANT, talkgroupId, purpose, user, token, e2eHash, (short) 8));
        return c;
    }

    static String call(int dispatchPort, String pathAndQuery, FormBody form) throws IOException {
        Request.Builder request = new Request.Builder().url("https://127.0.0.1:" + dispatchPort + pathAndQuery);
        try (Response response = HTTP.newCall(form == null ? request.build() : request.post(form).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    public int nextPacketId() { return packetId++; }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        frames.add(bytes.toByteArray());
    }

    public void send(Packet packet) {
        ws.send(ByteString.of(packet.toByteBuffer()));
    }

    /**
     * The next packet of this type, as raw bytes; other pushes before it are passed over, but a notify passed over
     * stays for a later call (a reply may overtake it). Fails after the timeout.
     */
    public byte[] next(Class<? extends Packet> type, long timeoutMs) throws Exception {
        for (byte[] bytes : held) {
            if (type.isInstance(Packet.newResponsePacket(ByteBuffer.wrap(bytes), null))) {
                held.remove(bytes);
                return bytes;
            }
        }
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            byte[] bytes = frames.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            assertNotNull("no " + type.getSimpleName() + " arrived", bytes);
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            Packet packet = Packet.newResponsePacket(buffer, null);
            assertTrue("client parser left bytes of " + packet.getClass().getSimpleName(), !buffer.hasRemaining());
            if (type.isInstance(packet)) return bytes;
            if (packet.getClass().getSimpleName().endsWith("Notify")) held.add(bytes);
        }
    }

    /** The body of a received packet, after its packet id and protocol id. */
    public static ByteBuffer body(byte[] frame) {
        return ByteBuffer.wrap(frame).position(6);
    }

    public void clear() {
        frames.clear();
        held.clear();
    }

    @Override
    public void close() {
        ws.close(1000, null);
    }
}
