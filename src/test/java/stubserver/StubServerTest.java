/*
 * Runs two clients against a fresh StubServer built from stubs/server/data.json for each test. The
 * Engine plays the first user, and a second ConnectionManager on the same Engine plays the other.
 * A shadowed microphone feeds a 440 Hz tone, and a shadowed AudioTrack notes which tracks receive
 * loud PCM, so the test can tell when a talker is heard. One test covers presence, taking the
 * floor in turn and chat. The other covers a wrong login password, a forged token and a wrong E2E
 * password. Every wait goes through await, which idles the main looper while polling, so callbacks
 * posted there can run.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioTrack;
import android.os.Looper;

import com.google.gson.Gson;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.ConnectionManager;
import com.prisatra.aldiov2engine.base.GroupEntry;
import com.prisatra.aldiov2engine.base.LoginResponse;
import com.prisatra.aldiov2engine.base.PresenceCallback;
import com.prisatra.aldiov2engine.base.TalkGroupList;
import com.prisatra.aldiov2engine.base.Talker;
import com.prisatra.aldiov2engine.base.UserPresence;
import com.prisatra.aldiov2engine.base.UserTalkGroup;
import com.prisatra.aldiov2engine.chat.ChatEntry;
import com.prisatra.aldiov2engine.outbound.ChatSendDataRes;
import com.prisatra.aldiov2engine.events.TalkgroupAuthorizationFailedEvent;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Two clients on the stand-in server through the first commit's own classes: Alice is the Engine, Bob a second
 * ConnectionManager wired to it as the Engine wires its own. The microphone gives a tone; what the players decode is watched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubServerTest.WatchedTrack.class)
public class StubServerTest {
    /**
     * Parses the HTTP reply bodies in call.
     */
    private final Gson gson = new Gson();
    private StubServer server;
    private Engine engine;

    @Before
    public void start() throws Exception {
        // A new server per test, so state from one test cannot reach the next.
        server = new StubServer(Paths.get("stubs/server/data.json"), 0, 0);
        // Grants the recording permission so the engine's microphone capture is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the sine continues without a phase jump from one
            // buffer to the next.
            private int sample;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                try {
                    // At 16 kHz there are 16 samples per millisecond, so a read of 320 samples
                    // sleeps 20 ms, pacing capture at real time.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    // An interrupted read returns no samples.
                    return 0;
                }
                // An amplitude of 8000 lies well above the 2000 threshold that WatchedTrack treats
                // as loud.
                for (int i = 0; i < size; i++) audio[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 16000));
                return size;
            }
        });
        engine = Robolectric.setupService(Engine.class);
        // Points the engine's HTTP calls and logins at this server's dispatch port.
        engine.setDispatchServerAddress("127.0.0.1:" + server.dispatchPort());
    }

    @After
    public void stop() throws IOException {
        engine.onDestroy();
        server.close();
        // Removes the tone source so later tests do not inherit it.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void twoClientsTakeTheFloorInTurnHearEachOtherChatAndSeeEachOther() throws Exception {
        LoginResponse.LoginResult alice = login("alice@stub.example", "alice-pass").loginResult;
        LoginResponse.LoginResult bob = login("bob@stub.example", "bob-pass").loginResult;
        // A second ConnectionManager sharing the same Engine, so both clients run in one process.
        ConnectionManager bobs = new ConnectionManager(engine);
        assertTrue(result(engine.setupUser(alice.username, alice.token, alice.tenantId, alice.userId, "", (short) 0, (short) 0, (short) 0)));
        assertTrue(result(bobs.setupUser(bob.username, bob.token, bob.tenantId, bob.userId, "", (short) 0, (short) 0, (short) 0)));
        // Each client gets the peer entry and the plain (no E2E password) group 10.
        engine.connectAll(talkGroups(alice, 10, ""));
        bobs.connectAll(talkGroups(bob, 10, ""));
        Map<CommServerChannel, Set<String>> seen = new ConcurrentHashMap<>();
        // Keeps, per channel, the latest set of online display names, replaced on each callback.
        PresenceCallback watch = (channel, online, offline, all) -> seen.put(channel, names(online));
        engine.setPresenceCallback(engine.getChannel(10, Const.ChannelPurpose.Voice), watch);
        engine.setPresenceCallback(bobs.getChannelById(10, Const.ChannelPurpose.Voice), watch);
        // Waits for both clients to have a primary channel to talk on before anything is taken
        // from them.
        await("both talk targets set", () -> engine.getPrimaryChannel() != null && bobs.getPrimaryChannel() != null);
        CommServerChannel aliceChannel = engine.getPrimaryChannel();
        CommServerChannel bobChannel = bobs.getPrimaryChannel();

        // Only the request's return code is checked here; the lists themselves arrive through the
        // callback and are awaited next.
        assertEquals(0, engine.getPresenceList(aliceChannel));
        assertEquals(0, engine.getPresenceList(bobChannel));
        Set<String> both = new HashSet<>(Arrays.asList("Alice", "Bob"));
        await("each sees both online", () -> both.equals(seen.get(aliceChannel)) && both.equals(seen.get(bobChannel)));

        // The first client takes the floor; heard waits until the second client lists it as talker
        // and a track plays the tone.
        engine.startScreenHoldTalk(null);
        Set<WatchedTrack> bobHeard = heard(bobChannel, alice.userId);
        engine.stopScreenHoldTalk();
        // The second client asks for the floor only after the first talker has cleared from its
        // list.
        await("floor released", () -> bobChannel.getCurrentRttTalkers().isEmpty());
        bobs.startTalk(null);
        Set<WatchedTrack> aliceHeard = heard(aliceChannel, bob.userId);
        bobs.stopTalk();
        // The two sets of tracks that played the tone must not overlap; the assertion message
        // reads an overlap as a talker hearing itself.
        assertTrue("a talker heard himself", Collections.disjoint(bobHeard, aliceHeard));

        // Both sends go through engine with the sender's channel, so the channel decides who
        // sends. Client ids come from the engine's one counter.
        ChatSendDataRes toBob = result(engine.chatSendData(aliceChannel, engine.getClientIdAndIncriment(), ChatEntry.DataType.ChatText, "hello bob"));
        ChatSendDataRes toAlice = result(engine.chatSendData(bobChannel, engine.getClientIdAndIncriment(), ChatEntry.DataType.ChatText, "hello alice"));
        // Each message is read back by the other client, asking for the server id range from that
        // id to itself, so exactly that entry.
        ChatEntry readByBob = result(engine.chatGetEntryById(bobChannel, toBob.getServerId(), toBob.getServerId())).getEntries().get(0);
        ChatEntry readByAlice = result(engine.chatGetEntryById(aliceChannel, toAlice.getServerId(), toAlice.getServerId())).getEntries().get(0);
        // The text and the sender's user id of each message are compared in one list.
        assertEquals(Arrays.asList("hello bob", alice.userId, "hello alice", bob.userId),
                Arrays.asList(readByBob.data, readByBob.userId, readByAlice.data, readByAlice.userId));
        // The second client's channels are closed here; the engine is destroyed in stop.
        bobs.closeAllAndClear();
    }

    @Test
    public void wrongPasswordForgedTokenAndWrongE2EPasswordAreRefused() throws Exception {
        // The stub answers a wrong password with status -3.
        assertEquals(-3, login("alice@stub.example", "wrong").status);
        LoginResponse.LoginResult alice = login("alice@stub.example", "alice-pass").loginResult;
        ConnectionManager forger = new ConnectionManager(engine);
        // Same user and tenant, but a made-up token, so only the token can cause the refusal.
        forger.setupUser(alice.username, "forged", alice.tenantId, alice.userId, "", (short) 0, (short) 0, (short) 0);
        forger.connectAll(talkGroups(alice, 10, ""));
        Refusals refusals = new Refusals();
        EventBus.getDefault().register(refusals);
        engine.setupUser(alice.username, alice.token, alice.tenantId, alice.userId, "", (short) 0, (short) 0, (short) 0);
        // Group 30 is joined with a wrong E2E password.
        engine.connectAll(talkGroups(alice, 30, "wrong"));
        CommServerChannel forged = forger.getChannelById(10, Const.ChannelPurpose.Voice);
        CommServerChannel secure = engine.getChannel(30, Const.ChannelPurpose.Voice);
        // The channel with the forged token must end in the Closed state.
        await("forged token refused", () -> forged.getState() == Const.ConnectionState.Closed.getValue());
        await("wrong E2E password refused", () -> refusals.talkgroups.contains(30)); // the channel may already be open again, waiting for a password
        EventBus.getDefault().unregister(refusals);
        // The socket is reopened and then logged in with the right password.
        secure.connect(false);
        await("socket open again", () -> secure.getState() == Const.ConnectionState.Connected.getValue());
        secure.loginTalkgroup("e2e-secret");
        // Success means the channel is Ready and reports encryption.
        await("right E2E password taken", () -> secure.getState() == Const.ConnectionState.Ready.getValue() && secure.isEncrypted());
    }

    /** The talk groups whose E2E password the server refused, as the engine reports them to the app. */
    public static class Refusals {
        /**
         * Filled by EventBus and read by the polling await, hence a concurrent set.
         */
        final Set<Integer> talkgroups = ConcurrentHashMap.newKeySet();

        @Subscribe
        public void on(TalkgroupAuthorizationFailedEvent event) {
            talkgroups.add(event.talkgroupId);
        }
    }

    /** Waits until the listener's talker list shows the talker, then until a player decodes the tone (it comes 300 ms after the grant); returns the tracks it played on. */
    private static Set<WatchedTrack> heard(CommServerChannel listener, int talkerId) throws InterruptedException {
        // Exactly one talker must be listed, and it must be the expected user.
        await("talker listed", () -> {
            List<Talker> talkers = listener.getCurrentRttTalkers();
            return talkers != null && talkers.size() == 1 && talkers.get(0).userId == talkerId;
        });
        // Clearing first means only tracks written after the talker appears count.
        WatchedTrack.loud.clear();
        await("voice heard", () -> WatchedTrack.loud.size() > 0);
        // A copy is returned because the shared set is cleared for the next talker.
        return new HashSet<>(WatchedTrack.loud);
    }

    private LoginResponse login(String username, String password) throws Exception {
        // The password is sent as its SHA-256 hash.
        return call(LoginResponse.class, done -> engine.login2(engine.getDispatchServerAddress().getAddress(), username, Dispatch.sha256(password), done));
    }

    /** The list entries as the app's MainActivity turns them into GroupEntries on first start: the peer entry and one talk group. */
    private HashMap<Long, GroupEntry> talkGroups(LoginResponse.LoginResult user, int talkgroupId, String e2ePassword) throws Exception {
        TalkGroupList list = call(TalkGroupList.class, done -> engine.getTalkGroupListRoute(user.username, user.token, new ArrayList<>(), done));
        HashMap<Long, GroupEntry> map = new HashMap<>();
        for (UserTalkGroup group : list.result.values()) {
            // Keeps the peer entry (talkgroup 0) and the one requested group; every other group is
            // skipped.
            if (group.talkgroupId != 0 && group.talkgroupId != talkgroupId) continue;
            // The flag after optionFlag is true for a real group and false for the peer entry; the
            // E2E password is given to each kept entry.
            map.put(group.id, new GroupEntry(group.id, group.talkgroupTenantId, group.talkgroupId, group.displayName, group.optionFlag,
                    group.talkgroupId != 0, false, false, false, e2ePassword));
        }
        return map;
    }

    /** An Engine HTTP call; its listener runs on the main looper, as the app's screens expect. */
    private <T> T call(Class<T> type, Consumer<Engine.StringResultListener> request) throws Exception {
        CompletableFuture<String> body = new CompletableFuture<>();
        // The reply status is ignored; only the body is parsed.
        request.accept((result, status) -> body.complete(result));
        return gson.fromJson(result(body), type);
    }

    private static <T> T result(Future<T> reply) throws Exception {
        // Polling with await instead of calling get at once lets the main looper run, which is
        // where the reply listener is called; the get after it no longer blocks.
        await("reply", reply::isDone);
        return reply.get();
    }

    private static Set<String> names(List<UserPresence> users) {
        Set<String> names = new HashSet<>();
        for (UserPresence user : users) names.add(user.displayName);
        return names;
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 s. Each round idles the main looper, so callbacks posted
        // there run between checks.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Notes every audio track that is given loud PCM, that is the decoded tone and not silence. */
    @Implements(AudioTrack.class)
    public static class WatchedTrack extends ShadowAudioTrack {
        /**
         * Static, so every track instance adds to one set, which heard reads and clears.
         */
        static final Set<WatchedTrack> loud = ConcurrentHashMap.newKeySet();

        @Implementation
        protected int native_write_short(short[] audio, int offset, int size, int format, boolean blocking) {
            for (int i = offset; i < offset + size; i++) {
                // The tone peaks near 8000, so any sample above 2000 marks this track as playing
                // it rather than silence.
                if (Math.abs(audio[i]) > 2000) {
                    loud.add(this);
                    break;
                }
            }
            // Reports every sample as written without playing anything.
            return size;
        }
    }
}
