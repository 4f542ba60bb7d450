/*
 * Manages one talkgroup connection over an OkHttp WebSocket and acts as that socket's listener.
 * connect() first asks a dispatch server over HTTPS for the socket address, then opens the socket;
 * onOpen sends the talkgroup login, and invokeLoginComplete moves the shared state to Ready, after
 * which write() sends packets. Incoming frames are parsed into Packet objects and handed to their
 * process method with this channel, whose invoke methods pass results on to the
 * CommServerCallback, the Engine or the EventBus. Voice playback per talker slot lives in a lazily
 * grown list of VoicePlayer guarded by this object's lock.
 */
package com.prisatra.aldiov2engine.base;

import android.util.Log;

import com.google.gson.Gson;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.audio.VoicePlayer;
import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.chat.ChatEntry;
import com.prisatra.aldiov2engine.events.NetworkSpeedIconChangedEvent;
import com.prisatra.aldiov2engine.events.OnGetCommLimitedEvent;
import com.prisatra.aldiov2engine.events.OnGroupDispatchSuccess;
import com.prisatra.aldiov2engine.events.PresenceNumberChangedEvent;
import com.prisatra.aldiov2engine.events.RequireTalkgroupPasswordEvent;
import com.prisatra.aldiov2engine.outbound.LoginTalkGroupReq2;
import com.prisatra.aldiov2engine.util.AldioUtil;
import com.prisatra.aldiov2engine.util.Endpoint;
import com.prisatra.aldiov2engine.util.FaultNotification;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import java8.util.concurrent.CompletableFuture;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

public class CommServerChannel extends WebSocketListener {
    private Engine engine;
    private CommServerCallback callback;
    private PresenceCallback presenceCallback;
    private LocationCallback locationCallback;
    private String url;
    private String groupName;
    private int talkgroupId;
    private int talkgroupTenantId;
    private int talkgroupOption;
    private String username;
    private String token;
    private String e2ePassword;
    private AES cryptor;
    /**
     * Holds a Const.ConnectionState value; steps use compareAndSet so they only happen from the
     * expected state, e.g. onOpen moves Connecting to Connected and invokeLoginComplete moves
     * Connected to Ready.
     */
    private AtomicInteger state = new AtomicInteger(0);
    private Const.ChannelPurpose purpose;
    private int userTenantId;
    private int userId;
    private WebSocket ws;
    /**
     * Request id counter; connect resets it to 1 before each new socket, so ids restart per
     * socket.
     */
    private AtomicInteger packetId = new AtomicInteger(0);
    /**
     * Stamped by every successful write; lastKeepAliveTime below is stamped only for protocol ids
     * 6 and 118.
     */
    private long lastSentTime = 0;
    /**
     * Set on every frame from the current socket, before it is parsed.
     */
    private long lastRecievedTime = 0;

    private long lastKeepAliveTime = 0;
    /**
     * Set in onMessage for protocol ids 6 or 118 on the primary or peer-to-peer channel and posted
     * together with lastKeepAliveTime.
     */
    private long lastRecievedKeepAliveTime = 0;
    public long id;
    /**
     * Voice players indexed by talker slot, grown on demand by getVoicePlayerWorker and read or
     * changed under synchronized(this).
     */
    List<VoicePlayer> voicePlayers = new ArrayList<>();

    public CommServerChannel(
            Engine engine,
            CommServerCallback callback,
            int talkgroupTenantId,
            int talkgroupId,
            Const.ChannelPurpose channelPurpose,
            String groupName,
            short talkgroupOption,
            String loginUserName,
            String token,
            long id,
            String e2ePassword
    ) {
        this.engine = engine;
        this.callback = callback;
        this.groupName = groupName;
        this.talkgroupOption = talkgroupOption;
        this.username = loginUserName;
        this.talkgroupTenantId = talkgroupTenantId;
        this.talkgroupId = talkgroupId;
        this.token = token;
        this.purpose = channelPurpose;
        this.id = id;
        this.e2ePassword = e2ePassword;
        // Channels start Offline, one of the states from which connect begins dispatch.
        this.state.set(Const.ConnectionState.Offline.getValue());
    }

    public int getState() {
        return this.state.get();
    }

    public String getUrl() {
        return url;
    }

    public int getUserTenantId() {
        return userTenantId;
    }

    public int getUserId() {
        return userId;
    }

    public int getTalkgroupOption() {
        return talkgroupOption;
    }

    public void setTalkgroupOption(int v) {
        this.talkgroupOption = v;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String n) {
        this.groupName = n;
    }

    public int getTalkgroupId() {
        return this.talkgroupId;
    }

    public int getTalkgroupTenantId() {
        return this.talkgroupTenantId;
    }

    /**
     * Returns the current id and advances it, so after a connect reset two calls give 1 then 2.
     */
    public int getPacketIdAndIncrement() {
        return packetId.getAndIncrement();
    }

    public Const.ChannelPurpose getChannelPurpose() {
        return purpose;
    }

    public long getLastSentTime() {
        return lastSentTime;
    }
    public long getLastKeepAliveTime() {return lastKeepAliveTime;}
    public long getLastReceivedKeepAliveTime() {return lastRecievedKeepAliveTime;}
    public long getLastRecievedTime() {
        return this.lastRecievedTime;
    }

    public void setPresenceCallback(PresenceCallback v) {
        this.presenceCallback = v;
    }

    public void setLocationCallback(LocationCallback v) {
        this.locationCallback = v;
    }

    private List<Talker> currentRttTalkers;

    public List<Talker> getCurrentRttTalkers() {
        return currentRttTalkers;
    }

    public void setCurrentRttTalkers(List<Talker> talkers) {
        currentRttTalkers = talkers;
    }

    /**
     * Bit test on the option mask, which invokeLoginComplete replaces with the server's value on a
     * successful login.
     */
    public boolean getVoiceLowBitrate() {
        return (talkgroupOption & Const.ChannelOption.VOICE_LOW_BITRATE.getValue()) != 0;
    }

    /**
     * Encryption is on only after a successful login on a group with the E2E option, when
     * invokeLoginComplete builds the cryptor.
     */
    public boolean isEncrypted() {
        return cryptor != null;
    }

    public AES getCryptor() {
        if (cryptor == null) return null;
        return cryptor;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Events from a socket that connect has replaced, or that disconnect, offline,
        // authenticateFailed or close have dropped, are ignored.
        if (webSocket != this.ws) {
            Log.d("CHANNEL", "too late socket event. ignore.");
            return;
        }
        if (!this.state.compareAndSet(Const.ConnectionState.Connecting.getValue(), Const.ConnectionState.Connected.getValue())) {
            Log.d("CHANNEL", "error");
        }

        super.onOpen(webSocket, response);

        // On an E2E group with no stored password the login is held back and a
        // RequireTalkgroupPasswordEvent asks for one; loginTalkgroup must then be called with that
        // password.
        if ((talkgroupOption & Const.ChannelOption.E2E_ENCRYPTION.getValue()) != 0) {
            if (this.e2ePassword == null || this.e2ePassword.length() <= 0) {
                EventBus.getDefault().post(
                        new RequireTalkgroupPasswordEvent(id, this.talkgroupId, this.groupName));
            } else {
                loginTalkgroup("");
            }
        } else {
            loginTalkgroup("");
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
    }

    /**
     * An empty argument keeps the stored password and a non-empty one replaces it; the password is
     * sent only as SHA-256 text, or as an empty string when none is stored. Send errors are
     * printed and swallowed, so a failure shows only as a missing login response.
     */
    public void loginTalkgroup(String optional) {
        if (!optional.equals("")) {
            this.e2ePassword = optional;
        }

        String e2ePasswordHashed = "";
        if (this.e2ePassword != null && this.e2ePassword.length() > 0) {
            byte[] digest = AldioUtil.sha256(this.e2ePassword);
            e2ePasswordHashed = AldioUtil.bytesToText(digest);
        }

        try {
            // The final (short) 8 matches the protocol=8 query parameter sent to the dispatch
            // server.
            LoginTalkGroupReq2 req = new LoginTalkGroupReq2(
                    getPacketIdAndIncrement(),
                    talkgroupTenantId,
                    talkgroupId,
                    purpose,
                    username,
                    token,
                    e2ePasswordHashed,
                    (short) 8);
            this.ws.send(ByteString.of(req.toByteBuffer()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        if (webSocket != this.ws) {
            Log.d("CHANNEL", "too late socket event. ignore.");
            return;
        }

        this.lastRecievedTime = System.currentTimeMillis();

        try {
            // The cryptor, null until an E2E login succeeds, is used to read the frame; parse or
            // processing errors are printed and the frame dropped.
            Packet p = Packet.newResponsePacket(bytes.asByteBuffer(), getCryptor());
            // Protocol ids 6 and 118 on the primary or peer-to-peer channel record a receive time
            // and post it with the matching send time from write, so listeners get a send/receive
            // pair.
            if ((p.getProtocolId() == 6 || p.getProtocolId() == 118)
            && (this == this.engine.getPeerToPeerChannel() || this == this.engine.getPrimaryChannel())) {
                this.lastRecievedKeepAliveTime = System.currentTimeMillis();
                EventBus.getDefault().post(new NetworkSpeedIconChangedEvent(this.lastKeepAliveTime, this.lastRecievedKeepAliveTime));
            }
            p.process(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (webSocket != this.ws) {
            Log.d("CHANNEL", "too late socket event. ignore.");
            return;
        }
        // State change and engine notification happen for every failure of the current socket;
        // only the listed exceptions reach callback.onFailure, -5 for ProtocolException and -6 for
        // the network ones, while timeouts and other errors get no callback.
        this.state.set(Const.ConnectionState.NotConnected.getValue());
        this.engine.notifyTalkGroupDisconnection(this);
        if (t instanceof SSLException) {
            callback.onFailure(this, (short) -6);
        } else if (t instanceof UnknownHostException) {
            callback.onFailure(this, (short) -6);
        } else if (t instanceof EOFException) {
            callback.onFailure(this, (short) -6);
        } else if (t instanceof ConnectException) {
            callback.onFailure(this, (short) -6);
        } else if (t instanceof NoRouteToHostException) {
            callback.onFailure(this, (short) -6);
        } else if (t instanceof SocketException) {
            callback.onFailure(this, (short) -6);
        } else if (t instanceof ProtocolException) {
            callback.onFailure(this, (short) -5);
        } else if (!(t instanceof SocketTimeoutException)) {
            Log.d("CHANNEL", "not known error onFailure:" + t.toString());
        }
    }

    /**
     * Works in two stages: with url null it moves to Dispatching and resolves the socket address,
     * whose success calls connect again; with url set it moves to Connecting and opens the socket.
     * At most one compareAndSet per group can succeed because state holds one value; from other
     * states, such as Ready or Closed, the state is left as it is.
     */
    public void connect(boolean recheck) {
        if (this.url == null) {
            // for just after login
            this.state.compareAndSet(Const.ConnectionState.Offline.getValue(), Const.ConnectionState.Dispatching.getValue());
            // for disconnected before
            this.state.compareAndSet(Const.ConnectionState.NotConnected.getValue(), Const.ConnectionState.Dispatching.getValue());
            this.state.compareAndSet(Const.ConnectionState.AuthenticationFiled.getValue(), Const.ConnectionState.Dispatching.getValue());
            if (this.state.get() != Const.ConnectionState.Dispatching.getValue()) {
                Log.d("CHANNEL", "error");
            }

            // The user's own tenant uses the engine's dispatch address; another tenant uses a
            // cached address, or a lookup whose result is cached for the next connect.
            if (talkgroupTenantId == engine.getCurrentTenantId()) {
                Endpoint endpoint = engine.getDispatchServerAddress();
                fetchWebsocketUrlAndConnect(endpoint, recheck);
            } else {
                Endpoint endpoint = engine.getOtherTenantDispatchServerAddress(talkgroupTenantId);
                if (endpoint != null) {
                    fetchWebsocketUrlAndConnect(endpoint, recheck);
                } else {
                    // Lookup outcomes: a transport error or status -7 disconnects while keeping
                    // url, an instance-down status reports -2199, any other nonzero status goes
                    // offline, and 0 caches the address and continues.
                    engine.lookupDispatchServerUrl(talkgroupTenantId, (jsonResponse, err) -> {
                        if (err != 0) {
                            disconnect(false);
                            return;
                        }
                        LookupDispatchUrlResponse res = new Gson().fromJson(jsonResponse, LookupDispatchUrlResponse.class);
                        if (res.status == -7) {
                            disconnect(false);
                            return;
                        }
                        if (FaultNotification.anyInstanceDown(res.status)) {
                            callback.onDispatchFailure(this, (short) -2199);
                            return;
                        }
                        if (res.status != 0) {
                            offline();
                            return;
                        }
                        engine.setOtherTenantDispatchServerAddress(talkgroupTenantId, res.dispatchURL);
                        fetchWebsocketUrlAndConnect(Endpoint.of(res.dispatchURL), recheck);
                    });
                }
            }
        } else {
            this.state.compareAndSet(Const.ConnectionState.Dispatching.getValue(), Const.ConnectionState.Connecting.getValue());
            this.state.compareAndSet(Const.ConnectionState.NotConnected.getValue(), Const.ConnectionState.Connecting.getValue());
            this.state.compareAndSet(Const.ConnectionState.AuthenticationFiled.getValue(), Const.ConnectionState.Connecting.getValue());
            if (this.state.get() != Const.ConnectionState.Connecting.getValue()) {
                Log.d("CHANNEL", "error");
            }

            this.packetId.set(1);
            Request req = new Request.Builder().url(this.url).build();
            // This channel is the listener, so onOpen, onMessage and onFailure arrive for the new
            // ws, which becomes the socket the stale-event checks compare against.
            this.ws = engine.getWebsocketClient().newWebSocket(req, this);
        }
    }

    private void fetchWebsocketUrlAndConnect(Endpoint endpoint, boolean recheck) {
        String host = endpoint.getHost();
        int port = endpoint.getPort();

        HttpUrl url = new HttpUrl.Builder()
                .scheme("https")
                .host(host)
                .port(port)
                .addPathSegment("groupdispatch")
                .addQueryParameter("username", this.username)
                .addQueryParameter("token", this.token)
                .addQueryParameter("talkgroupTenantId", String.valueOf(this.talkgroupTenantId))
                .addQueryParameter("talkgroupId", String.valueOf(this.talkgroupId))
                .addQueryParameter("protocol", String.valueOf(8))
                .addQueryParameter("recheck", recheck ? "1" : "0")
                .build();

        Request req = new Request.Builder().url(url).build();
        engine.getWebsocketClient().newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onDispatchFailure(CommServerChannel.this, (short) -6);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String responseJson = response.body().string();
                    GroupDispatchResponse res = new Gson().fromJson(responseJson, GroupDispatchResponse.class);
                    if (res.status == 0) {
                        CommServerChannel.this.url = "wss://" + res.result;
                        connect(recheck);
                        EventBus.getDefault().post(new OnGroupDispatchSuccess());
                    } else if (FaultNotification.anyInstanceDown(res.status)) {
                        callback.onDispatchFailure(CommServerChannel.this, (short) -2199);
                    } else {
                        callback.onDispatchFailure(CommServerChannel.this, res.status);
                    }
                } else {
                    // Any non-200 code is reported as -6, the same as a network failure.
                    response.close();
                    callback.onDispatchFailure(CommServerChannel.this, (short) -6);
                }
            }
        });
    }

    // immediately disconnect.
    public void disconnect(boolean withClearUrl) {
        // Keeping url lets the next connect skip dispatch and reopen the same address;
        // withClearUrl forces a fresh dispatch.
        Log.d("CHANNEL", "Disconnected");
        this.state.set(Const.ConnectionState.NotConnected.getValue());
        if (this.ws != null) {
            this.ws.close(1000, "socket disconnected. it will be retried.");
            this.ws = null;
        }
        if (withClearUrl) this.url = null;
    }

    // immediately close channel.
    public void close() {
        // The Closed state and player disposal are set under the lock, and StartAndStopVoicePlayer
        // checks for Ready under the same lock, so it cannot start players during a close.
        synchronized (this) {
            this.state.set(Const.ConnectionState.Closed.getValue());
            closeVoicePlayers();
        }
        // Credentials and group ids are blanked after the lock, and connect has no transition out
        // of Closed.
        this.username = "";
        this.talkgroupTenantId = 0;
        this.talkgroupId = 0;
        this.token = null;
        if (this.ws != null) {
            this.ws.close(1000, "socket closed");
            this.ws = null;
        }
    }

    public void offline() {
        // Unlike disconnect, this keeps url and sets Offline; connect calls it when a dispatch
        // lookup returns a nonzero status.
        this.state.set(Const.ConnectionState.Offline.getValue());
        if (this.ws != null) {
            this.ws.close(1000, "channel is not offline.");
            this.ws = null;
        }
    }

    public void authenticateFailed() {
        this.state.set(Const.ConnectionState.AuthenticationFiled.getValue());
        // Clearing the password makes the next onOpen on an E2E group ask for it again;
        // AuthenticationFiled is a state connect can restart from.
        this.e2ePassword = "";
        if (this.ws != null) {
            this.ws.close(1000, "failed to authorize");
            this.ws = null;
        }
    }

    public short write(Packet packet) {
        // Returns 2 without sending unless Ready, and 0 once the frame is handed to the socket;
        // e.g. a write during Connecting returns 2.
        if (this.state.get() != Const.ConnectionState.Ready.getValue()) {
            return 2;
        }
        long time = System.currentTimeMillis();
        this.lastSentTime = time;
        if (packet.getProtocolId() == 6 || packet.getProtocolId() == 118)
            this.lastKeepAliveTime = time;
        this.ws.send(ByteString.of(packet.toByteBuffer()));
        return 0;
    }

    public void invokeLoginComplete(short status, int tenantId, int userId, String errorMessage, int loginGroupOption) {
        if (!this.state.compareAndSet(Const.ConnectionState.Connected.getValue(), Const.ConnectionState.Ready.getValue())) {
            // connection for an old group is already disconnected.
            Log.d("CHANNEL", "too late login complete. Ignore.");
            return;
        }

        // User ids are stored whatever the status, while the group option and cryptor change only
        // on status 0.
        this.userTenantId = tenantId;
        this.userId = userId;

        if (status == 0) {
            this.talkgroupOption = loginGroupOption;
            if ((Const.ChannelOption.E2E_ENCRYPTION.getValue() & this.talkgroupOption) != 0) {
                // The AES key is the SHA3-256 digest of the password, while login sent a SHA-256
                // digest, so the two values differ.
                byte[] shared = AldioUtil.sha3_256(this.e2ePassword);
                this.cryptor = new AES(shared);
            } else {
                this.cryptor = null;
            }
            // Only a successful login tells the engine the group is reconnected; the callback is
            // told for every status.
            this.engine.notifyTalkGroupReconnection(this);
        }
        callback.onLoginComplete(this, status, errorMessage);
    }

    public void invokeSetLanguageComplete(short status, Const.LanguageType language) {
        callback.onSetLanguageComplete(this, status, language);
    }

    public void invokeGetEnforceSettingComplete(short status, String enforcedSettingSerialized) {
        callback.onGetEnforceSettingComplete(this, status, enforcedSettingSerialized);
    }

    public void invokeForceReleaseRttNotify(short targetUserId) {
        callback.onForceReleaseRttNotify(this, targetUserId);
    }

    public void invokeForceReleaseRtvNotify(short targetUserId) {
        callback.onForceReleaseRtvNotify(this, targetUserId);
    }

    public void invokeActivity() {
        callback.onActivity(this);
    }

    /**
     * These forward chat notices to the engine with this channel as the source.
     */
    public void invokeChatEntryAddedNotify(long id, int itemType, int numberOfNewMessges) { engine.onChatNewMessage(this,id,itemType,numberOfNewMessges);}
    public void invokeChatEntryChangedNotify(List<ChatEntry> entries) { engine.onChatEntryChanged(this, entries);}
    public void invokePinnedChatEntryAddedNotify(List<ChatEntry> entries) { engine.onPinnedChatNewMessage(this, entries);}
    public void invokePinnedChatEntryRemovedNotify(Set<Long> ids) { engine.onPinnedChatRemoved(this, ids);}

    public void invokePresenceNumberChanged(int num) {
        EventBus.getDefault().post(new PresenceNumberChangedEvent(num));
    }

    /**
     * presenceCallback and locationCallback are called without a null check, so their setters must
     * run before these lists arrive.
     */
    public void invokePresenceListArrived(List<UserPresence> online, List<UserPresence> away, List<UserPresence> comm) {
        this.presenceCallback.onPresenceListArrived(this, online, away, comm);
    }

    public void invokeLocationListArrived(List<UserPresence> presences) {
        this.locationCallback.onLocationListArrived(this, presences);
    }

    public void invokeOnVideoSample(byte type, int len, byte[] sps) {
        this.engine.invokeOnVideoSample(this, type, len, sps);
    }

    /**
     * Under the lock: returns false unless Ready, otherwise plays each other talker's slot and
     * stops the rest. E.g. with players in slots 0-2 and other talkers in slots 1 and 4, the list
     * grows to five, 1 and 4 play, 0 and 2 stop, and the new slot 3 is left untouched.
     */
    public boolean StartAndStopVoicePlayer(List<Talker> currentTalkers) {
        // Play voice from selected members and stop voice from unselected members.

        synchronized (this) {
            if (this.state.get() != Const.ConnectionState.Ready.getValue()) {
                return false;
            }
            this.currentRttTalkers = currentTalkers;
            // The snapshot is taken before new players are created, so only players that already
            // existed can be stopped.
            VoicePlayer[] copiedVoicePlayers = getVoicePlayersCopy();
            for (Talker talker : currentTalkers) {
                // don't play yourself
                if (talker.userTenantId != this.getUserTenantId() ||
                        talker.userId != this.getUserId()) {
                    VoicePlayer voicePlayer = getVoicePlayerWorker(talker.slot);
                    voicePlayer.play();
                    // Unselected voice players are stopped.
                    if (copiedVoicePlayers.length > talker.slot) {
                        copiedVoicePlayers[talker.slot] = null;
                    }
                }
            }
            for (VoicePlayer voicePlayer : copiedVoicePlayers) {
                if (voicePlayer != null) {
                    voicePlayer.stop();
                }
            }
            return true;
        }
    }

    public VoicePlayer getVoicePlayer(byte curIndex) {
        synchronized (this) {
            return getVoicePlayerWorker(curIndex);
        }
    }

    /**
     * Callers hold the lock. Pads the list with new players until the index exists, e.g. size 2
     * and index 4 adds three players and returns the fifth; the index is expected to be
     * non-negative.
     */
    private VoicePlayer getVoicePlayerWorker(byte curIndex) {
        if (voicePlayers.size() < curIndex + 1) {
            int missing = (curIndex + 1) - voicePlayers.size();
            for (int i = 0; i < missing; i++) {
                voicePlayers.add(new VoicePlayer(this.engine));
            }
        }
        return voicePlayers.get(curIndex);
    }

    /**
     * The snapshot lets StartAndStopVoicePlayer mark players to keep by nulling entries without
     * changing the shared list.
     */
    private VoicePlayer[] getVoicePlayersCopy() {
        synchronized (this) {
            VoicePlayer[] copiedVoicePlayers = new VoicePlayer[voicePlayers.size()];
            int i = 0;
            for (VoicePlayer voicePlayer : voicePlayers) {
                copiedVoicePlayers[i++] = voicePlayer;
            }
            return copiedVoicePlayers;
        }
    }

    /**
     * Called only from close while holding the lock; players are disposed and the list is emptied,
     * so later lookups create fresh players.
     */
    private void closeVoicePlayers() {
        for (VoicePlayer voicePlayer : voicePlayers) {
            voicePlayer.dispose();
        }
        this.voicePlayers.clear();
    }

    /**
     * Pending futures keyed by request packet id, so a response can find its future by that id;
     * remove returns null when none is stored.
     */
    private Map<Integer, CompletableFuture> futureMap = new HashMap<>();
    public void addFutureToMap(int packetId, CompletableFuture future) { futureMap.put(packetId, future); }
    public CompletableFuture removeFutureFromMap(int packetId) { return futureMap.remove(packetId); }

    /**
     * -1 until the first setLimitedMode; the change is always stored, but the event is posted only
     * when the engine reports this as the active channel.
     */
    private int limitedMode = -1;
    public int getLimitedMode() { return limitedMode; }
    public void setLimitedMode(int mode) { limitedMode = mode;
        if(this.engine.isActiveChannel(this)) {
            EventBus.getDefault().post(new OnGetCommLimitedEvent(this));
        }
    }
}
