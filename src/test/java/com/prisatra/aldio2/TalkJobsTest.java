/*
 * Robolectric tests that drive the app through its screens, touch and key events, broadcasts,
 * media buttons, Bluetooth callbacks and telephony state, then check the effect on a raw client
 * joined to the same server or on shadows that record played audio and sound starts. Before each
 * test, launch() clears the static counters and installs a microphone source that makes a 440 Hz
 * sine paced to real time. After each test, close() shuts the clients, then the opened screens,
 * then the app. Every action helper runs app.idle() so the app's reaction lands before the next
 * assertion, and until() polls up to 15 seconds for network results. Voice is checked either by
 * Opus-decoding the frames the raw client receives (loudness) or by summing the PCM the app writes
 * to an AudioTrack.
 */
package com.prisatra.aldio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.ui.BluetoothAlertActivity;
import com.prisatra.aldio2.ui.DigitalAssistantSettingActivity;
import com.prisatra.aldio2.ui.Setting.BluetoothAlertSettingActivity;
import com.prisatra.aldio2.ui.Setting.BluetoothDeviceSettingActivity;
import com.prisatra.aldio2.ui.Setting.ButtonDetailSettingActivity;
import com.prisatra.aldio2.ui.Setting.CommonSettingActivity;
import com.prisatra.aldio2.ui.Setting.DeviceButtonSettingActivity;
import com.prisatra.aldio2.ui.Setting.RootSettingActivity;
import com.prisatra.aldio2.ui.Setting.SubButtonModeSetting2Activity;
import com.prisatra.aldio2.ui.Setting.TalkSettingActivity;
import com.prisatra.aldio2.ui.Setting.VolumeSettingActivity;
import com.prisatra.aldio2.ui.Setting.VoxSettingActivity;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.codec.opus.AnalysisInfo;
import com.prisatra.aldiov2engine.codec.opus.OpusDecoder;
import com.prisatra.aldiov2engine.codec.opus.OpusEncoder;
import com.prisatra.aldiov2engine.notify.VoiceFrameNotify;
import com.prisatra.aldiov2engine.outbound.AcquirePeerRttReq;
import com.prisatra.aldiov2engine.notify.AcquireRttNotify;
import com.prisatra.aldiov2engine.outbound.AcquireRttReq;
import com.prisatra.aldiov2engine.outbound.LoginTalkGroupRes;
import com.prisatra.aldiov2engine.outbound.PresenceGetListReq;
import com.prisatra.aldiov2engine.outbound.PresenceGetListRes2;
import com.prisatra.aldiov2engine.outbound.ReleasePeerRttReq;
import com.prisatra.aldiov2engine.outbound.ReleaseRttReq;
import com.prisatra.aldiov2engine.outbound.VoiceFrameReq;
import com.prisatra.aldiov2engine.receiver.MediaSessionCompatReceiver;
import com.prisatra.aldiov2engine.util.AldioUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import androidx.recyclerview.widget.RecyclerView;
import com.prisatra.aldio2.base.ChatObject;
import com.prisatra.aldio2.ui.chat.MyAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import stubhost.HostAudioTrack;
import stubserver.RawClient;

/**
 * Talk, voice, sound, button and accessory jobs of the app signed in to the stand-in server as Alice; Bob is a raw
 * client on the same server. The microphone is Robolectric's AudioRecord fed a tone in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TalkJobsTest.PlayedAudio.class, TalkJobsTest.PlayedSounds.class})
public class TalkJobsTest {
    // User id of the signed-in account. Peer talk requests address it, and status() uses it to
    // find that user in the member list.
    static final int ALICE = 1;
    /** The microphone: a 440 Hz tone of this amplitude, 0 for silence. */
    static volatile int micLevel = 8000;
    // Set by the source provider in launch() on whichever thread builds the AudioRecord, and read
    // from the test thread; volatile so each side sees the other's write.
    static volatile AudioRecord microphone;

    /** The speaker: the magnitude of all PCM the app writes to an AudioTrack (the host's audio output stand-in). */
    @Implements(AudioTrack.class)
    public static class PlayedAudio extends HostAudioTrack {
        /**
         * Running sum of absolute sample values over every write. It is atomic because the app
         * writes from its own threads while tests read it. For example, the wait for more than 20
         * * 320 * 1000 = 6,400,000 means at least 20 frames of 320 samples with a mean magnitude
         * of 1000.
         */
        static final AtomicLong played = new AtomicLong();

        /**
         * Only the slice from offset to offset + size is counted, so a write of samples {-8000,
         * 8000} adds 16000. It then delegates to the host track, so the app sees the usual return
         * value.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            long sum = 0;
            for (int i = offset; i < offset + size; i++) sum += Math.abs(data[i]);
            played.addAndGet(sum);
            return super.native_write_short(data, offset, size, format, blocking);
        }
    }

    /** How often each raw sound resource was started (or restarted) by the app. */
    @Implements(MediaPlayer.class)
    public static class PlayedSounds extends ShadowMediaPlayer {
        /**
         * Keyed by the raw resource id of the player's source and incremented with merge, so a
         * missing key means the sound never played. speechRestriction relies on an exact count of
         * 2.
         */
        static final Map<Integer, Integer> starts = new ConcurrentHashMap<>();

        @Implementation
        protected void start() {
            // Counted only after super.start() returns, so a start that throws is not recorded.
            super.start();
            starts.merge(getSourceResId(), 1, Integer::sum);
        }

        @Implementation
        protected void seekTo(int position) {
            super.seekTo(position);
            // A replay by seeking counts as another start.
            starts.merge(getSourceResId(), 1, Integer::sum);
        }
    }

    // Gives launch() the running method's name so it can choose a device model per test.
    @Rule public final TestName test = new TestName();
    private AppUnderTest app;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<RawClient> clients = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        // The counters are static and outlive each test instance, so they are reset here rather
        // than by the constructor.
        PlayedAudio.played.set(0);
        PlayedSounds.starts.clear();
        // Every media source gets a 1 ms duration and no preparation delay, so the app's sound
        // players can prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1, 0));
        // Called for each AudioRecord the app builds; the last one is kept in microphone for the
        // recording-state checks.
        ShadowAudioRecord.setSourceProvider(record -> {
            microphone = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                // Sample index across reads, so the sine keeps its phase from one buffer to the
                // next instead of restarting at zero.
                long sample;

                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    // At 16000 samples per second there are 16 samples per millisecond, so a
                    // 320-sample read sleeps 20 ms, as a real microphone would block.
                    pause(size / 16);
                    // micLevel is read for every sample, so a test can silence or raise the
                    // microphone while the app is already recording. At 440 Hz a cycle takes about
                    // 36.4 samples, and a level of 0 gives all zeros.
                    for (int i = 0; i < size; i++, sample++) data[offset + i] = (short) (micLevel * Math.sin(2 * Math.PI * 440 * sample / 16000));
                    return size;
                }
            };
        });
        // Only a test whose name contains "P01K" gets this model. It is set before the app is
        // built, so any read of the model at startup sees it.
        if (test.getMethodName().contains("P01K")) ShadowBuild.setModel("P-01K");
        // Cleared so a test that waits for the microphone sees this run's AudioRecord, not the one
        // left from the previous test.
        microphone = null;
        app = new AppUnderTest();
    }

    @After
    public void close() {
        // Clients are closed before the app, and each opened screen runs its pause, stop and
        // destroy callbacks before the app closes.
        for (RawClient c : clients) c.close();
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // app may be null if launch() failed before assigning it.
        if (app != null) app.close();
        // The source provider and micLevel are static, so they are put back for the next test.
        ShadowAudioRecord.clearSource();
        micLevel = 8000;
    }

    // ---------------------------------------------------------------- talk

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi") // a phone's screen, as scripts/start.sh shows the app
    public void talkButtonInHoldAndToggleModesAndKey286SendTheMicrophoneToTheGroup() throws Exception {
        // bob joins group 10, the group the app's user talks to with the main button;
        // loudness(bob, ...) then measures what reaches him.
        signIn();
        RawClient bob = join("bob", 10, "");
        // press() targets window coordinates, so it depends on the phone-sized screen set by the
        // qualifiers above.
        View ptt = view(R.id.pttButton);
        press(ptt, MotionEvent.ACTION_DOWN);
        // loudness blocks until voice frames arrive. A mean magnitude above 1000 holds for the
        // amplitude-8000 tone, whose mean magnitude is about 5093.
        assertTrue(loudness(bob, null) > 1000);
        assertTrue(PlayedSounds.starts.containsKey(R.raw.def_acquire));
        press(ptt, MotionEvent.ACTION_UP);
        assertFalse(app.engine().isTalking());
        // A gesture that the system cancels ends the talk as a release does.
        press(ptt, MotionEvent.ACTION_DOWN);
        assertTrue(loudness(bob, null) > 1000);
        press(ptt, MotionEvent.ACTION_CANCEL);
        assertFalse(app.engine().isTalking());

        // With the frame toggle on, the first down and up starts the talk and the next down ends
        // it, as the assertions below show.
        click(open(TalkSettingActivity.class), R.id.frameToggle);
        press(ptt, MotionEvent.ACTION_DOWN);
        press(ptt, MotionEvent.ACTION_UP);
        assertTrue(app.engine().isTalking());
        assertTrue(loudness(bob, null) > 1000);
        press(ptt, MotionEvent.ACTION_DOWN);
        assertFalse(app.engine().isTalking());

        // Key code 286 goes to the activity as a plain key event. Down starts the talk and up ends
        // it.
        app.mainActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 286));
        assertTrue(loudness(bob, null) > 1000);
        app.mainActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 286));
        assertFalse(app.engine().isTalking());

        // The mini talk button sits in the fragment at index 1. touch() sends the event straight
        // to the view, so its on-screen position does not matter here.
        View mini = app.application().fragments.get(1).getView().findViewById(R.id.fab);
        touch(mini, MotionEvent.ACTION_DOWN);
        assertTrue(loudness(bob, null) > 1000);
        touch(mini, MotionEvent.ACTION_UP);
        assertFalse(app.engine().isTalking());
    }

    @Test
    public void anotherUsersVoiceShowsTheTalkerAndPlays() throws Exception {
        signIn();
        RawClient bob = join("bob", 10, "");
        // bob takes the floor. The app must show him as talker, show the group name as state, and
        // ask for audio focus.
        bob.send(new AcquireRttReq(bob.nextPacketId()));
        until(() -> "Bob".contentEquals(text(R.id.talkerName)));
        assertEquals("Field team", text(R.id.stateText));
        assertNotNull(shadowOf(app.application().getSystemService(AudioManager.class)).getLastAudioFocusRequest());
        speak(bob, null, 20);
        // 20 frames of 320 samples with a mean magnitude of at least 1000 each, i.e. more than
        // 6,400,000 summed.
        until(() -> PlayedAudio.played.get() > 20 * 320 * 1000L);
        bob.send(new ReleaseRttReq(bob.nextPacketId()));
        // After bob releases, the state returns to Ready and the talker field shows the app's own
        // user again.
        until(() -> app.application().getString(R.string.Ready).contentEquals(text(R.id.stateText)));
        assertEquals("Alice", text(R.id.talkerName));
    }

    @Test
    public void volumeScreenTurnsOnTheReceiveBeepAndOffTheVoice() throws Exception {
        signIn();
        RawClient bob = join("bob", 10, "");
        Activity volume = open(VolumeSettingActivity.class);
        // Receive beep on and voice off: the acquire sound still plays, but no voice PCM may reach
        // the AudioTrack.
        click(volume, R.id.receiveBeep);
        click(volume, R.id.voice);
        bob.send(new AcquireRttReq(bob.nextPacketId()));
        until(() -> "Bob".contentEquals(text(R.id.talkerName)));
        assertTrue(PlayedSounds.starts.containsKey(R.raw.def_acquire));
        speak(bob, null, 20);
        // 500 ms of wall clock and a drained looper leave time for any decoded frame to be written
        // before the count is checked.
        pause(500);
        app.idle();
        assertEquals(0, PlayedAudio.played.get());
        // Turning voice back on during the same talk lets the next frames play.
        click(volume, R.id.voice);
        speak(bob, null, 20);
        until(() -> PlayedAudio.played.get() > 0);
    }

    @Test
    public void directTalkRepliesToThePeerWhoSpokeLast() throws Exception {
        signIn();
        // bob joins with group id 0 and talks to the app's user directly by naming her id in the
        // peer acquire.
        RawClient bob = join("bob", 0, "");
        bob.send(new AcquirePeerRttReq(bob.nextPacketId(), Collections.singletonList(ALICE)));
        until(() -> "Bob".contentEquals(text(R.id.talkerName)));
        bob.send(new ReleasePeerRttReq(bob.nextPacketId()));
        // Waiting for the talker field to change means the app has handled the peer release before
        // the main button is rebound.
        until(() -> !"Bob".contentEquals(text(R.id.talkerName)));

        // The main button now replies by direct talk to the last peer who spoke, so the app's
        // voice must reach bob.
        pick(open(ButtonDetailSettingActivity.class, "buttonBindType", Const.ButtonBindType.MainButton.getValue()), R.string.ButtonAction_Direct_Talk);
        touch(view(R.id.pttButton), MotionEvent.ACTION_DOWN);
        assertTrue(loudness(bob, null) > 1000);
        touch(view(R.id.pttButton), MotionEvent.ACTION_UP);
        assertFalse(app.engine().isTalking());
    }

    @Test
    public void secondarySubButtonTalksToTheSecondGroup() throws Exception {
        signIn();
        RawClient bob = join("bob", 20, "");
        // Sub button 0 is set to talk to the secondary group; bob is in group 20, and that talk
        // has its own acquire sound (resource name as spelled).
        pick(open(SubButtonModeSetting2Activity.class, "index", 0), R.string.Talk_To_Secondary);
        click(app.mainActivity(), R.id.subButton);
        assertTrue(loudness(bob, null) > 1000);
        assertTrue(PlayedSounds.starts.containsKey(R.raw.acquire_secodnary));
        click(app.mainActivity(), R.id.subButton);
        assertFalse(app.engine().isTalking());
    }

    @Test
    public void assistantSubButtonTalksToTheAssistantWhoAnswersInItsChat() throws Exception {
        // The assistant app type is set on the server before signing in.
        app.server().setApps(Const.APPS_TYPE.ChatGPT.getValue());
        signIn();
        pick(open(SubButtonModeSetting2Activity.class, "index", 0), R.string.Assistant_Sub_Button);
        // The assistant's chat is shown, as the member list's assistant row makes it.
        app.engine().setPeerToPeerTarget(app.engine().getCurrentTenantId(), Const.ASSISTANT_USERID.ChatGPT.getValue(), "Assistant");
        click(app.mainActivity(), R.id.subButton);
        until(() -> app.engine().isTalking());
        // One second of wall clock, so the talk carries about 50 frames of 20 ms to the assistant.
        pause(1000);
        click(app.mainActivity(), R.id.subButton);
        assertFalse(app.engine().isTalking());
        // The chat fragment's adapter list is read live, so until() sees rows as they are added.
        // The wait is for exactly two rows, the second being the assistant's reply to the spoken
        // audio.
        List<ChatObject> rows = ((MyAdapter) ((RecyclerView) app.application().chatFragment.getView().findViewById(R.id.recyclerView1)).getAdapter()).dataSet;
        until(() -> rows.size() == 2 && rows.get(1).text.startsWith("Assistant (a stand-in, no AI service here) got: (stand-in transcription: "));
    }

    @Test
    public void memberCountAndPeerTalkByIntentAndBackToTheGroupFromTheMemberArea() throws Exception {
        signIn();
        // Before anyone joins, the presence label counts only the app's user.
        until(() -> app.application().getString(R.string.Connected_Number, 1).contentEquals(text(R.id.presenceLabel)));
        RawClient bob = join("bob", 0, "");
        // A second socket for bob joins group 10. It is added to clients so close() shuts it too.
        clients.add(bob.open(10, ""));
        until(() -> app.application().getString(R.string.Connected_Number, 2).contentEquals(text(R.id.presenceLabel)));

        // The setuser command with a display name switches the app to direct talk with that user,
        // and the presence label then shows Online.
        broadcast(new Intent("com.prisatra.aldiov2.SELECT_PEER_TO_PEER").putExtra("command", "setuser").putExtra("user", "Bob"));
        until(() -> app.engine().isPeerToPeer() && app.application().getString(R.string.Online).contentEquals(text(R.id.presenceLabel)));
        touch(view(R.id.pttButton), MotionEvent.ACTION_DOWN);
        assertTrue(loudness(bob, null) > 1000);
        touch(view(R.id.pttButton), MotionEvent.ACTION_UP);

        // In direct talk, tapping the member area asks for confirmation. Its OK button returns to
        // group talk and the group member count.
        click(app.mainActivity(), R.id.memberArea);
        click(dialog("DialogBackToGroupTalk"), R.id.okButton);
        until(() -> !app.engine().isPeerToPeer()
                && app.application().getString(R.string.Connected_Number, 2).contentEquals(text(R.id.presenceLabel)));
    }

    @Test
    public void voxTalksWhileTheMicrophoneHearsVoiceAndStopsAfterTheDisconnectTime() throws Exception {
        // Silence first, so turning VOX on cannot trigger a talk by itself.
        micLevel = 0;
        signIn();
        RawClient bob = join("bob", 10, "");
        click(open(VoxSettingActivity.class), R.id.radioButtonBasic);
        pick(open(SubButtonModeSetting2Activity.class, "index", 0), R.string.VOX_Shortcut);
        // The sub button now switches VOX on. 500 ms of silence must not start a talk.
        click(app.mainActivity(), R.id.subButton);
        pause(500);
        assertFalse(app.engine().isTalking());
        // Raising the tone triggers VOX; loudness waits for frames to reach bob.
        micLevel = 8000;
        assertTrue(loudness(bob, null) > 1000);
        // Silence again. until() allows up to 15 s for the VOX disconnect time to end the talk.
        micLevel = 0;
        until(() -> !app.engine().isTalking());
    }

    @Test
    public void backgroundMicRecordsBetweenTalksAndACallPausesTalkMicAndStatus() throws Exception {
        signIn();
        RawClient bob = join("bob", 10, "");
        // The app records in the background before any talk, so the microphone is already
        // recording after sign-in.
        until(() -> microphone != null && microphone.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
        touch(view(R.id.pttButton), MotionEvent.ACTION_DOWN);
        assertTrue(app.engine().isTalking());

        // An off-hook call must end the talk, stop the microphone, and publish the on-call status
        // with code 1 to other members.
        shadowOf(app.application().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.idle();
        assertFalse(app.engine().isTalking());
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, microphone.getRecordingState());
        until(() -> (app.application().getString(R.string.On_Call_Status) + "/1").equals(status(bob, ALICE)));

        // Back to idle: recording resumes and the published status is empty with code 0.
        shadowOf(app.application().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.idle();
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, microphone.getRecordingState());
        until(() -> "/0".equals(status(bob, ALICE)));
    }

    @Test
    public void speechRestrictionRefusesEveryTalkWithItsAlertUntilLifted() throws Exception {
        signIn();
        RawClient bob = join("bob", 10, "");
        // The first click turns speech restriction on. Both the screen press and the broadcast
        // press are then refused, and each plays the fail sound, hence the count of 2.
        pick(open(SubButtonModeSetting2Activity.class, "index", 0), R.string.Speech_Restriction_Sub_Button_);
        click(app.mainActivity(), R.id.subButton);
        touch(view(R.id.pttButton), MotionEvent.ACTION_DOWN);
        broadcast(new Intent("android.intent.action.PTT.down"));
        assertFalse(app.engine().isTalking());
        assertEquals(2, (int) PlayedSounds.starts.getOrDefault(R.raw.def_fail, 0));

        // A second click lifts the restriction. Clicking again during a talk leaves the talk
        // running.
        click(app.mainActivity(), R.id.subButton);
        touch(view(R.id.pttButton), MotionEvent.ACTION_DOWN);
        assertTrue(loudness(bob, null) > 1000);
        click(app.mainActivity(), R.id.subButton);
        assertTrue("restriction is refused while talking", app.engine().isTalking());
    }

    @Test
    public void statusButtonRotatesTheFixedStatusesThatOthersSee() throws Exception {
        signIn();
        RawClient bob = join("bob", 10, "");
        // The main button is bound to the status switch, so each tap moves to the next fixed
        // status instead of talking.
        pick(open(ButtonDetailSettingActivity.class, "buttonBindType", Const.ButtonBindType.MainButton.getValue()), R.string.ButtonAction_Switch_Status);
        View ptt = view(R.id.pttButton);
        touch(ptt, MotionEvent.ACTION_DOWN);
        touch(ptt, MotionEvent.ACTION_UP);
        until(() -> status(bob, ALICE).equals("Available/0"));
        touch(ptt, MotionEvent.ACTION_DOWN);
        touch(ptt, MotionEvent.ACTION_UP);
        // A second tap within a second of the first is ignored. The 1100 ms pause moves past that
        // window, so the next tap gives Busy.
        assertEquals("a second tap within a second is ignored", "Available", app.engine().getCurrentStatus());
        pause(1100);
        touch(ptt, MotionEvent.ACTION_DOWN);
        touch(ptt, MotionEvent.ACTION_UP);
        until(() -> status(bob, ALICE).equals("Busy/0"));
    }

    @Test
    public void statusButtonBeforeAnyGroupIsConnectedKeepsTheStatus() {
        // No signIn() here, so no group is connected, and the status switch must leave the status
        // unchanged.
        pick(open(ButtonDetailSettingActivity.class, "buttonBindType", Const.ButtonBindType.MultiFunctionButton.getValue(), "buttonIndex", 0),
                R.string.ButtonAction_Switch_Status);
        broadcast(new Intent("android.intent.action.PTT.down"));
        assertEquals("Available", app.engine().getCurrentStatus());
    }

    @Test
    public void encryptedGroupAsksItsPasswordAndCarriesEncryptedVoice() throws Exception {
        signIn();
        // bob joins group 30 with a group password, so he reads and writes that group's encrypted
        // frames.
        RawClient bob = join("bob", 30, "e2e-secret");
        // Selecting a group that has a password opens the password dialog before the group is
        // joined.
        broadcast(new Intent("com.prisatra.aldiov2.SELECT_GROUP").putExtra("talk", "Secure"));
        until(() -> app.mainActivity().getSupportFragmentManager().findFragmentByTag("DialogInputPassword") != null);
        DialogFragment prompt = dialog("DialogInputPassword");
        ((TextView) prompt.getDialog().findViewById(R.id.editPassword)).setText("e2e-secret");
        click(prompt, R.id.okButton);
        // Waits until the group is shown, its channel is ready and the channel has a cryptor.
        // Talking earlier could send frames before encryption is set up.
        until(() -> "Secure".equals(app.groupShown()) && ready(app.engine().getPrimaryChannel()) && app.engine().getPrimaryChannel().getCryptor() != null);
        // The test derives the same key from the password with SHA3-256 so it can decrypt bob's
        // frames and encrypt his reply.
        AES key = new AES(AldioUtil.sha3_256("e2e-secret"));
        touch(view(R.id.pttButton), MotionEvent.ACTION_DOWN);
        assertTrue(loudness(bob, key) > 1000);
        touch(view(R.id.pttButton), MotionEvent.ACTION_UP);
        // Each read waits up to 5 s for an acquire notify. These two loops consume the notifies
        // caused by the app's talk, so bob acquires only after that release has reached him.
        while (RawClient.body(bob.next(AcquireRttNotify.class, 5000)).get() == 0) { } // the talker list with Alice,
        while (RawClient.body(bob.next(AcquireRttNotify.class, 5000)).get() != 0) { } // then the empty one after her release
        bob.send(new AcquireRttReq(bob.nextPacketId()));
        until(() -> "Bob".contentEquals(text(R.id.talkerName)));
        speak(bob, key, 20);
        until(() -> PlayedAudio.played.get() > 20 * 320 * 1000L);
    }

    @Test
    public void wrongGroupPasswordIsReportedOnTheTalkScreen() throws Exception {
        signIn();
        broadcast(new Intent("com.prisatra.aldiov2.SELECT_GROUP").putExtra("talk", "Secure"));
        until(() -> app.mainActivity().getSupportFragmentManager().findFragmentByTag("DialogInputPassword") != null);
        DialogFragment prompt = dialog("DialogInputPassword");
        ((TextView) prompt.getDialog().findViewById(R.id.editPassword)).setText("guess");
        click(prompt, R.id.okButton);
        // A rejected password shows the server's failure message in the presence label of the talk
        // screen.
        until(() -> "認証に失敗しました。".contentEquals(text(R.id.presenceLabel)));
    }

    @Test
    public void deviceButtonSwitchesToTheNextAndPreviousGroupButNotWhileTalking() {
        signIn();
        pick(open(ButtonDetailSettingActivity.class, "buttonBindType", Const.ButtonBindType.MultiFunctionButton.getValue(), "buttonIndex", 0),
                R.string.ButtonAction_Switch_Group_Next);
        // Multi-function button 0, pressed by the plain PTT broadcast, moves to the next group.
        broadcast(new Intent("android.intent.action.PTT.down"));
        until(() -> "Office".equals(app.groupShown()));
        // While the app is talking, switching back must leave the shown group as it is. After
        // release, the same press goes back.
        touch(view(R.id.pttButton), MotionEvent.ACTION_DOWN);
        pick(open(ButtonDetailSettingActivity.class, "buttonBindType", Const.ButtonBindType.MultiFunctionButton.getValue(), "buttonIndex", 0),
                R.string.ButtonAction_Switch_Group_Back);
        broadcast(new Intent("android.intent.action.PTT.down"));
        assertEquals("Office", app.groupShown());
        touch(view(R.id.pttButton), MotionEvent.ACTION_UP);
        broadcast(new Intent("android.intent.action.PTT.down"));
        until(() -> "Field team".equals(app.groupShown()));
    }

    @Test
    public void busyFloorPlaysTheBusySoundAndEndsTheTalk() throws Exception {
        signIn();
        RawClient bob = join("bob", 10, "");
        // bob holds the floor, so the app's press is refused: the busy sound plays and the talk
        // ends.
        bob.send(new AcquireRttReq(bob.nextPacketId()));
        until(() -> "Bob".contentEquals(text(R.id.talkerName)));
        touch(view(R.id.pttButton), MotionEvent.ACTION_DOWN);
        until(() -> !app.engine().isTalking());
        assertTrue(PlayedSounds.starts.containsKey(R.raw.busy));
    }

    @Test
    public void talkingTooOftenLocksTalkForAMinute() {
        signIn();
        // Six quick talks in a row. The seventh is refused and a notification titled
        // Talk_Locked_Title is posted.
        for (int i = 0; i < 6; i++) {
            broadcast(new Intent("android.intent.action.PTT.down"));
            broadcast(new Intent("android.intent.action.PTT.up"));
        }
        broadcast(new Intent("android.intent.action.PTT.down"));
        assertFalse(app.engine().isTalking());
        assertTrue(shadowOf(app.application().getSystemService(android.app.NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> app.application().getString(R.string.Talk_Locked_Title).equals(n.extras.getString("android.title"))));
    }

    // ---------------------------------------------------------------- buttons and accessories

    @Test
    public void pttBroadcastsOfRuggedPhonesAndOtherAppsTalk() {
        signIn();
        // Each row is a down and up broadcast pair, as different rugged phones and other apps send
        // them. Each must start the talk and then end it.
        Intent[][] presses = {
                {new Intent("com.kyocera.intent.action.PTT_BUTTON").putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, 0)),
                        new Intent("com.kyocera.intent.action.PTT_BUTTON").putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, 0))},
                {new Intent("com.zello.ptt.down"), new Intent("com.zello.ptt.up")},
                {new Intent("com.panasonic.toughpad.android.api.appbutton.intent.APPBUTTON").putExtra("button", 5).putExtra("state", 0),
                        new Intent("com.panasonic.toughpad.android.api.appbutton.intent.APPBUTTON").putExtra("button", 5).putExtra("state", 1)},
                {new Intent("com.realwear.wearhf.intent.action.SPEECH_EVENT").putExtra("command", "トークの開始"),
                        new Intent("com.realwear.wearhf.intent.action.SPEECH_EVENT").putExtra("command", "トークの終了")},
                {new Intent("android.intent.action.PTT.down"), new Intent("android.intent.action.PTT.up")},
                {new Intent("com.agold.hy.ptt.down"), new Intent("com.agold.hy.ptt.up")},
                {new Intent("com.honeywell.intent.action.AUDIO_PTT_STATE_CHANGE").putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, 0)),
                        new Intent("com.honeywell.intent.action.AUDIO_PTT_STATE_CHANGE").putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, 0))},
                {new Intent("com.samsung.android.knox.intent.action.HARD_KEY_REPORT").putExtra("com.samsung.android.knox.intent.extra.KEY_CODE", 1015)
                        .putExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE", 1),
                        new Intent("com.samsung.android.knox.intent.action.HARD_KEY_REPORT").putExtra("com.samsung.android.knox.intent.extra.KEY_CODE", 1015)
                                .putExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE", 2)},
                {new Intent("com.prisatra.aldiov2.REMOTE_ACTION").putExtra("action", 1).putExtra("param", 0),
                        new Intent("com.prisatra.aldiov2.REMOTE_ACTION").putExtra("action", 1).putExtra("param", 1)}};
        for (Intent[] press : presses) {
            broadcast(press[0]);
            // The action is the assertion message, so a failing row names itself.
            assertTrue(press[0].getAction(), app.engine().isTalking());
            broadcast(press[1]);
            assertFalse(press[1].getAction(), app.engine().isTalking());
            // 400 ms of wall clock between rows; the app's rules read the wall clock.
            pause(400);
        }
    }

    @Test
    public void headsetMediaButtonTogglesTalk() throws Exception {
        signIn();
        RawClient bob = join("bob", 10, "");
        // The receiver is read by reflection from a non-public field of the accessory manager. Two
        // hook-key downs toggle the talk on and then off.
        MediaSessionCompatReceiver session = (MediaSessionCompatReceiver) AppUnderTest.field(app.engine().accessoryManager, "mediaSessionCompatReceiver");
        session.handleMediaButtonEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(loudness(bob, null) > 1000);
        session.handleMediaButtonEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(app.engine().isTalking());
    }

    @Test
    public void wiredHeadsetRoutesAudioEchoesTheMicAndPromptsAboutTheAssistant() {
        signIn();
        // Echo is switched on first; it then plays the microphone while a wired headset is the
        // output.
        click(open(TalkSettingActivity.class), R.id.echoSwitch);
        shadowOf(app.application().getSystemService(AudioManager.class)).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        // Plugging in a wired headset must prompt for the assistant settings and change the audio
        // route shown in settings to Headphones.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertNotNull(started(DigitalAssistantSettingActivity.class));
        assertEquals(app.application().getString(R.string.Headphones), ((TextView) open(RootSettingActivity.class).findViewById(R.id.audioRoute)).getText().toString());
        touch(view(R.id.pttButton), MotionEvent.ACTION_DOWN);
        // Echo writes the microphone to the speaker. One 20 ms frame of the tone sums to about 320
        // * 5093, roughly 1.63 million, so this 32,000,000 threshold takes about 20 frames, about
        // 0.4 s.
        until(() -> PlayedAudio.played.get() > 100 * 320 * 1000L);
        touch(view(R.id.pttButton), MotionEvent.ACTION_UP);

        // After unplugging, a second of wall clock lets pending writes finish before the baseline
        // is taken. A new talk must then add nothing.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        pause(1000);
        long played = PlayedAudio.played.get();
        touch(view(R.id.pttButton), MotionEvent.ACTION_DOWN);
        pause(500);
        assertEquals("no echo without a headset", played, PlayedAudio.played.get());
    }

    @Test
    public void bluetoothPttButtonIsFoundTalksAndItsLossRaisesTheAlert() throws Exception {
        signIn();
        RawClient bob = join("bob", 10, "");
        // A bonded LE device with a button's name stands for the Bluetooth talk button.
        BluetoothDevice button = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        ShadowBluetoothDevice device = Shadow.extract(button);
        device.setName("ASB-01");
        device.setType(BluetoothDevice.DEVICE_TYPE_LE);
        device.setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(app.application().getSystemService(BluetoothManager.class).getAdapter()).setBondedDevices(Collections.singleton(button));
        // The alert switch is enabled first; the later disconnect must then raise the alert
        // screen.
        click(open(BluetoothAlertSettingActivity.class), R.id.enableBluetoothAlertSwitch);

        Activity devices = open(BluetoothDeviceSettingActivity.class);
        // Scanning makes the app open a GATT link, and the test reports it connected through that
        // link's callback.
        click(devices, R.id.scanPTTButton);
        BluetoothGatt gatt = device.getBluetoothGatts().get(0);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        app.idle();
        AbsListView shown = list(devices);
        assertEquals(1, shown.getAdapter().getCount());
        assertTrue(shows(shown.getAdapter().getView(0, null, shown), "ASB-01"));
        // The count reported by the engine once the Bluetooth button has joined.
        assertEquals(3, app.engine().getNumberOfPTTButtons());

        // A value of 1 on this characteristic presses the button and 0 releases it.
        BluetoothGattCharacteristic buttons = new BluetoothGattCharacteristic(UUID.fromString("127fbeef-cb21-11e5-93d0-0002a5d5c51b"), 0, 0);
        buttons.setValue(new byte[] {1});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, buttons);
        assertTrue(loudness(bob, null) > 1000);
        buttons.setValue(new byte[] {0});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, buttons);
        assertFalse(app.engine().isTalking());

        // A disconnect drops the button from the engine's list and opens the alert screen with the
        // device's name.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0x13, BluetoothGatt.STATE_DISCONNECTED);
        app.idle();
        assertTrue(app.engine().getCurrentPTTDevices().isEmpty());
        assertEquals("ASB-01", started(BluetoothAlertActivity.class).getStringExtra("deviceName"));
    }

    @Test
    public void blueParrottHeadsetButtonTalksThroughItsSdk() throws Exception {
        signIn();
        RawClient bob = join("bob", 10, "");
        // The headset is paired, and the connection broadcast makes the app start its headset SDK.
        BluetoothDevice headset = pairedHeadset("00:11:22:33:44:66", "B450-XT-1");
        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        pause(4100); // the SDK connects over the headset profile 4 s after the device starts it
        app.idle();

        // One intent is reused. Each putExtra replaces the arguments, so every broadcast carries
        // only its own event.
        Intent ptt = new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT).putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + ".224");
        broadcast(ptt.putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[] {"BP", "ENDINIT", ""})); // the headset's answer to INIT
        // "p" presses and "r" releases.
        broadcast(ptt.putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[] {"BP", "PTT", "p"}));
        assertTrue(loudness(bob, null) > 1000);
        broadcast(ptt.putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[] {"BP", "PTT", "r"}));
        assertFalse(app.engine().isTalking());
    }

    @Test
    public void headsetWithABleButtonTalksOverOneLinkAfterItReconnects() {
        signIn();
        // Connect, disconnect, connect: the app opens a second button link and closes the first,
        // so only one link stays live.
        BluetoothDevice headset = pairedHeadset("00:11:22:33:44:77", "EFDF1-2");
        ShadowBluetoothDevice device = Shadow.extract(headset);
        Intent change = new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset);
        broadcast(change.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        broadcast(change.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        broadcast(change.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertEquals(2, device.getBluetoothGatts().size());
        assertTrue("the first button link is closed", shadowOf(device.getBluetoothGatts().get(0)).isClosed());

        // The button is pressed on the second link, the one still open.
        BluetoothGatt gatt = device.getBluetoothGatts().get(1);
        BluetoothGattCharacteristic button = new BluetoothGattCharacteristic(UUID.fromString("00004a23-0000-1000-8000-00805f9b34fb"), 0, 0);
        button.setValue(new byte[] {1});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, button);
        assertTrue(app.engine().isTalking());
        button.setValue(new byte[] {0});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, button);
        assertFalse(app.engine().isTalking());
    }

    @Test
    public void bodyButtonsOfTheP01KAreOfferedAndTalk() {
        signIn();
        Activity buttons = open(DeviceButtonSettingActivity.class);
        // This device model offers five body buttons in the list.
        assertEquals(5, list(buttons).getAdapter().getCount());
        // Body button index 1 is bound to talk. The body-button broadcast with button 4 presses it
        // with state 0 and releases it with state 1.
        pick(open(ButtonDetailSettingActivity.class, "buttonBindType", Const.ButtonBindType.MultiFunctionButton.getValue(), "buttonIndex", 1),
                R.string.ButtonAction_Talk);
        broadcast(new Intent("com.panasonic.toughpad.android.api.appbutton.intent.APPBUTTON").putExtra("button", 4).putExtra("state", 0));
        assertTrue(app.engine().isTalking());
        broadcast(new Intent("com.panasonic.toughpad.android.api.appbutton.intent.APPBUTTON").putExtra("button", 4).putExtra("state", 1));
        assertFalse(app.engine().isTalking());
    }

    @Test
    public void commonScreenKeepsTheDeviceAwake() {
        signIn();
        Activity common = open(CommonSettingActivity.class);
        // Each click of the stay-awake switch takes or releases a wake lock.
        click(common, R.id.stayAwakeModeSwitch);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        click(common, R.id.stayAwakeModeSwitch);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs Alice in and waits until her group, second group and peer sockets are ready. */
    private void signIn() {
        // Returns only when the primary group, secondary group and peer channels all report Ready;
        // tests that talk right away depend on all three.
        app.signIn("alice@stub.example", "alice-pass");
        until(() -> ready(app.engine().getPrimaryChannel()) && ready(app.engine().getSecondaryChannel()) && ready(app.engine().getPeerToPeerChannel()));
    }

    /** A bonded headset with this address and name, connected over the headset profile. */
    private static BluetoothDevice pairedHeadset(String address, String name) {
        // The headset profile proxy lists the device as connected and the adapter is enabled, so
        // the app finds the headset through the profile.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice device = Shadow.extract(headset);
        device.setName(name);
        device.setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothHeadset profile = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(profile).addConnectedDevice(headset);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, profile);
        return headset;
    }

    /** Real time passes (the app's rules read the wall clock). */
    private static void pause(long ms) {
        // The interrupt flag is set again so the caller can still see the interrupt.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean ready(CommServerChannel channel) {
        // Null until the engine has built the channel, so the readiness waits can start before
        // sign-in completes.
        return channel != null && channel.getState() == Const.ConnectionState.Ready.getValue();
    }

    private RawClient join(String user, int talkgroupId, String e2ePassword) throws Exception {
        // The raw client logs in on the server's dispatch port with the user's derived address and
        // password, and joins the given group.
        RawClient c = RawClient.join(app.server().dispatchPort(), user + "@stub.example", user + "-pass", talkgroupId, e2ePassword);
        clients.add(c);
        // The first short of the login response is its result code; 0 means the join succeeded.
        // Waits up to 5 s.
        assertEquals(0, RawClient.body(c.next(LoginTalkGroupRes.class, 5000)).getShort());
        return c;
    }

    private void until(BooleanSupplier condition) {
        // idleUntil runs the app's looper until the condition holds or 15 s pass, and the test
        // fails on timeout.
        assertTrue(app.idleUntil(condition, 15000));
    }

    private View view(int id) {
        return app.mainActivity().findViewById(id);
    }

    private CharSequence text(int id) {
        return ((TextView) view(id)).getText();
    }

    private void touch(View view, int action) {
        // The event is at view coordinates (1, 1) with meta state 0 and is dispatched straight to
        // the view, so unlike press() it skips layout and window routing.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        app.idle();
    }

    /** A finger on the screen at the middle of the view, as the window hands it to the activity. */
    private void press(View view, int action) {
        // For example, a 200 x 200 view at window position (100, 1500) is pressed at (200, 1600).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = app.mainActivity().getWindow().getDecorView();
        // Fails at once if the view is hidden, not laid out, or outside the decor view, rather
        // than letting the touch miss it silently.
        assertTrue("not on screen: " + view, view.isShown() && view.getHeight() > 0 && x < window.getWidth() && y < window.getHeight());
        long now = SystemClock.uptimeMillis();
        // Dispatched through the activity, so the window's touch routing decides which view gets
        // the press.
        app.mainActivity().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        app.idle();
    }

    private void click(Activity screen, int id) {
        // The app's click helper handles the view lookup result and idling.
        app.click(screen.findViewById(id));
    }

    private void click(DialogFragment dialog, int id) {
        // The dialog's own view tree is searched, since dialog buttons are not in the activity's
        // layout.
        dialog.getDialog().findViewById(id).performClick();
        app.idle();
    }

    private DialogFragment dialog(String tag) {
        DialogFragment dialog = (DialogFragment) app.mainActivity().getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    /** The intent of the next activity the app started of this type (others started before it are passed over). */
    private Intent started(Class<? extends Activity> type) {
        // Reading the queue consumes it. Activities of other types started before the match are
        // discarded and cannot be found by a later call.
        for (Intent next; (next = shadowOf(app.application()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private void broadcast(Intent intent) {
        // Sent from the application context, so receivers registered by any part of the app get
        // it.
        app.application().sendBroadcast(intent);
        app.idle();
    }

    /** A settings screen as the settings menu opens it, with int extras given as name, value pairs. */
    private Activity open(Class<? extends Activity> type, Object... extras) {
        // Every screen gets an empty chatBotList. Extras come as name and int value pairs: open(X,
        // "index", 0) puts index = 0. An odd count or a non-int value throws.
        Intent intent = new Intent(app.application(), type).putParcelableArrayListExtra("chatBotList", new ArrayList<>());
        for (int i = 0; i < extras.length; i += 2) intent.putExtra((String) extras[i], (int) extras[i + 1]);
        // setup() takes the screen through create, start, resume and visible. The controller is
        // kept so close() can tear the screen down.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        app.idle();
        return screen.get();
    }

    private static AbsListView list(Activity screen) {
        // Breadth-first search over the view tree: the list grows as children are added, and the
        // first AbsListView found is returned.
        List<View> views = new ArrayList<>(Collections.singletonList(screen.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof AbsListView) return (AbsListView) views.get(i);
            if (views.get(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) views.add(((ViewGroup) views.get(i)).getChildAt(j));
            }
        }
        throw new AssertionError("no list on " + screen);
    }

    /** Taps the row of the screen's list that shows this text. */
    private void pick(Activity screen, int label) {
        // Each row is built fresh with getView and searched for the label's text. The click passes
        // that row, its position and the adapter's id, as a real tap would.
        AbsListView list = list(screen);
        Adapter adapter = list.getAdapter();
        String wanted = screen.getString(label);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (shows(row, wanted)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                app.idle();
                return;
            }
        }
        throw new AssertionError("no row " + wanted);
    }

    private static boolean shows(View view, String text) {
        // Depth-first check of the view and all its descendants for a TextView whose text equals
        // the given string exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Bob speaks a tone: Opus frames on his socket (after his acquire), encrypted with the group key if given. */
    static void speak(RawClient client, AES key, int frames) {
        // Each frame is 320 samples, 20 ms at 16 kHz, with phase carried across frames through f *
        // 320 + i. Only the n encoded bytes are sent. A null key sends frames unencrypted.
        OpusEncoder encoder = new OpusEncoder();
        encoder.init(-1000);
        short[] pcm = new short[320];
        byte[] out = new byte[640];
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < 320; i++) pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (f * 320 + i) / 16000));
            int n = encoder.encode(pcm, 320, out, new AnalysisInfo(), true);
            client.send(new VoiceFrameReq(client.nextPacketId(), Const.CodecType.Opus, Arrays.copyOf(out, n), n, 0, key));
        }
    }

    /** Mean sample magnitude of the next voice frames the client receives, decrypted with the key if given and Opus-decoded. */
    private static long loudness(RawClient client, AES key) throws Exception {
        // Reads 25 voice frames, each waiting up to 8 s, and skips the first 10, so decoder
        // warm-up and the start of the talk do not pull the mean down. For example, 15 frames of
        // 320 samples give 4800 samples for the tone at amplitude 8000, with a mean of about 5093.
        OpusDecoder decoder = new OpusDecoder(16000);
        short[] pcm = new short[320];
        long sum = 0, samples = 0;
        for (int i = 0; i < 25; i++) {
            ByteBuffer in = RawClient.body(client.next(VoiceFrameNotify.class, 8000));
            // The two leading bytes of the body are skipped; the int after them is the frame
            // length.
            in.get();
            in.get();
            byte[] frame = new byte[in.getInt()];
            in.get(frame);
            if (key != null) frame = key.decrypt(frame);
            int n = decoder.decode(frame, frame.length, pcm);
            if (i < 10) continue;
            for (int j = 0; j < n; j++) sum += Math.abs(pcm[j]);
            // max(0, n) ignores a negative decode result, and max(1, samples) below keeps an
            // all-failed read from dividing by zero.
            samples += Math.max(0, n);
        }
        return sum / Math.max(1, samples);
    }

    /** "status/code" of a user in the member list the client asks for. */
    private static String status(RawClient client, int userId) {
        // Exceptions are wrapped as AssertionError so this can be called inside until()'s
        // BooleanSupplier, which cannot throw checked exceptions.
        try {
            client.send(new PresenceGetListReq(client.nextPacketId()));
            ByteBuffer in = RawClient.body(client.next(PresenceGetListRes2.class, 5000));
            // Layout: a short, then a member count, then per member an int, the user id, a string,
            // a byte, the status string and the status code. Only the id, status and code are
            // kept. Returns null if the user is not listed.
            in.getShort();
            for (int n = in.getInt(); n > 0; n--) {
                in.getInt();
                int id = in.getInt();
                string(in);
                in.get();
                String status = string(in);
                int code = in.getInt();
                if (id == userId) return status + "/" + code;
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String string(ByteBuffer in) {
        // A short length prefix followed by that many UTF-8 bytes.
        byte[] bytes = new byte[in.getShort()];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
