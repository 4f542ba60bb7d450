/*
 * Robolectric tests that drive the app's video, map and location, server-policy, keep-alive,
 * network, control-intent, boot and settings behaviour end to end: each test signs the app in as
 * Alice, through AppUnderTest, against a local StubServer and checks both the screens and what
 * other clients receive. Raw clients (Bob and other members) join the same server and read the
 * app's packets byte by byte with RawClient.body, so several helpers walk binary layouts field by
 * field. The app is polled through idleUntil rather than slept on. Some tests edit a copy of the
 * tenant data before sign-in. Others read private fields by reflection to know when a socket, map
 * or capture session is ready. Clients and the app are closed after each test.
 */
package com.prisatra.aldio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prisatra.aldio2.receiver.ControlReceiverApp;
import com.prisatra.aldio2.ui.MainActivity;
import com.prisatra.aldio2.ui.map.MyMapFragment;
import com.prisatra.aldio2.ui.video.VideoFragment;
import com.prisatra.aldiov2engine.events.ChatChannelReadyEvent;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.sensor.Information;
import com.prisatra.aldiov2engine.excamera.VelbemexCameraManager;
import com.prisatra.aldiov2engine.excamera.XactiCameraManager;
import com.prisatra.aldiov2engine.notify.AcquireRtvNotify;
import com.prisatra.aldiov2engine.notify.VideoSampleNotify;
import com.prisatra.aldiov2engine.notify.VoiceFrameNotify;
import com.prisatra.aldiov2engine.outbound.AcquireRtvReq;
import com.prisatra.aldiov2engine.outbound.AcquireRtvRes;
import com.prisatra.aldiov2engine.outbound.LocationGetListRes;
import com.prisatra.aldiov2engine.outbound.LocationGetUserReq;
import com.prisatra.aldiov2engine.outbound.LocationUploadReq;
import com.prisatra.aldiov2engine.outbound.LoginTalkGroupRes;
import com.prisatra.aldiov2engine.outbound.PresenceGetListReq;
import com.prisatra.aldiov2engine.outbound.PresenceGetListRes2;
import com.prisatra.aldiov2engine.outbound.ReleaseRtvReq;
import com.prisatra.aldiov2engine.outbound.VideoSampleReq;
import com.prisatra.aldiov2engine.receiver.USBReceiver;
import com.xc.camera.CameraCaptureSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import stubmaps.MapHost;
import jp.co.velbemex.usbcameracommon.UVCCameraHandler;
import stubhost.CompanionCamera;
import stubserver.RawClient;
import stubserver.StubServer;

/**
 * Live video, map and location, server policy, keep-alive and network, status intents, speed test and settings jobs of
 * the app signed in to the stand-in server as Alice; Bob is a raw client on the same server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMapJobsTest {
    /**
     * Ids the server data and the packets use: tenant 1001, Alice is user 1 and Bob user 2.
     * Assertions such as ALICE + ":720" build the expected text from these.
     */
    private static final int TENANT = 1001, ALICE = 1, BOB = 2;
    /**
     * Fixed member positions; Tokyo and Shinjuku are close enough that a map centred on one at
     * zoom 15 leaves the other outside the shown area, which the map-talk test depends on.
     */
    private static final LatLng TOKYO_STATION = new LatLng(35.681, 139.767), SHINJUKU_STATION = new LatLng(35.690, 139.700),
            OSAKA_STATION = new LatLng(34.702, 135.495);
    /**
     * Video units sent in this order (SPS, PPS, then IDR) as whole samples, both by Bob to the app
     * and by the companion camera to Bob.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f}, PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0};
    /**
     * Set by signIn or by a test directly; stop closes it only when set, so a test that fails
     * before sign-in still tears down.
     */
    private AppUnderTest app;
    private RawClient bob;
    /**
     * Every extra raw client a test opens is kept here so stop can close it, including second
     * sockets opened from a member.
     */
    private final List<RawClient> members = new ArrayList<>();

    /**
     * Runs before each test so activities created during it get the display-bound context; stop
     * clears the same property.
     */
    @Before
    public void displayBoundActivities() {
        // Activities get a display-bound context, as on a device (the camera screen reads the activity's display).
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @After
    public void stop() {
        // Clients close before the app so the server is still up while their sockets shut down.
        if (bob != null) bob.close();
        for (RawClient member : members) member.close();
        if (app != null) app.close();
        System.clearProperty("robolectric.createActivityContexts");
    }

    private void signIn() throws Exception {
        // Plain sign-in against the default tenant data.
        app = new AppUnderTest().signIn("alice@stub.example", "alice-pass");
    }

    /** Signs in to a stand-in server whose tenant data (stubs/server/data.json) the edit changes. */
    private void signIn(Consumer<JsonObject> edit) throws Exception {
        // A fresh temporary directory per call, so edits never touch the shared data file under
        // stubs/server.
        Path dir = Files.createTempDirectory("tenant");
        // The whole tenant file is parsed as one JSON object; the edit mutates it in place before
        // it is written back.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        Files.write(dir.resolve("data.json"), data.toString().getBytes(StandardCharsets.UTF_8));
        // The server's key store must sit next to the edited data file, so it is copied into the
        // same directory.
        Files.copy(Paths.get("stubs/server/server.p12"), dir.resolve("server.p12"));
        // The app is built on a server reading the edited copy, then signs in as Alice.
        app = new AppUnderTest(new StubServer(dir.resolve("data.json"), 0, 0)).signIn("alice@stub.example", "alice-pass");
    }

    private RawClient bobJoins(Const.ChannelPurpose purpose) throws Exception {
        // Bob logs in on the server's dispatch port with the given channel purpose; the 10 and the
        // empty string are passed as the other sign-in code paths pass them.
        bob = RawClient.join(app.server().dispatchPort(), "bob@stub.example", "bob-pass", 10, "", purpose);
        // The login response body starts with a short status; 0 means Bob is in the talk group.
        // Failing here stops the test before anything relies on Bob.
        assertEquals(0, RawClient.body(bob.next(LoginTalkGroupRes.class, 5000)).getShort());
        return bob;
    }

    /**
     * Returns the tab's own view so app.click taps it as a user would, and so its visibility can
     * be checked.
     */
    private View tab(int index) { return ((TabLayout) app.mainActivity().findViewById(R.id.tabLayout)).getTabAt(index).view; }

    private VideoFragment liveTab() {
        // Opening the tab is what creates the fragment the application then holds in
        // videoFragment.
        app.click(tab(MainActivity.VIDEO_FRAGMENT_INDEX));
        return app.application().videoFragment;
    }

    /** Taps the header's gear, then the hub's row (0: stay on the hub); the screen in front. */
    private Activity settings(int row) {
        // The gear opens the settings hub; row is a view id on the hub, not a list index, so 0
        // cannot clash with a real id.
        app.click(app.mainActivity().findViewById(R.id.settingButton));
        if (row != 0) app.click(app.front().findViewById(row));
        return app.front();
    }

    /** Taps back on each screen until the main screen is in front. */
    private void backToMain() {
        while (app.front() != app.mainActivity()) app.click(app.front().findViewById(R.id.backButton));
    }

    private void later(long ms) {
        // The condition never holds, so this always runs the app's loopers for the full time; used
        // to let debounced settings and timers fire.
        app.idleUntil(() -> false, ms);
    }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /** Opens the first link of a text view, as a tap on it does. */
    private Intent openLink(TextView view) {
        // Spans over the whole text; links[0] throws if the view holds no link, which fails the
        // test.
        URLSpan[] links = ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
        links[0].onClick(view);
        // The link's click starts a VIEW activity, read back here so the caller can check its data
        // URI.
        return shadowOf(app.application()).getNextStartedActivity();
    }

    /** Waits until the LIVE tab's video socket has logged in (only synchronises the test). */
    private void awaitVideoChannel() {
        // connectionManager and videoGroupTarget are private engine fields read by reflection; the
        // target is null until the video socket exists.
        Object connections = AppUnderTest.field(app.engine(), "connectionManager");
        assertTrue(app.idleUntil(() -> AppUnderTest.field(connections, "videoGroupTarget") != null
                && ((CommServerChannel) AppUnderTest.field(connections, "videoGroupTarget")).getState() == Const.ConnectionState.Ready.getValue(), 10000));
    }

    /** Camera 0 faces back and offers 1280x720 at 30 fps (Robolectric's camera offers only VGA sizes). */
    private static void backCamera() {
        // Registers camera 0 with the shadow before any code opens it, so the app finds a back
        // camera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Parameters set on this opened instance persist for later opens of camera 0 under
        // Robolectric, so the camera is released right after.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Replaces the default preview sizes with only 1280x720, which the expected sender widths
        // in the tests build on.
        parameters.set("preview-size-values", "1280x720");
        parameters.set("preview-fps-range-values", "(30000,30000)");
        camera.setParameters(parameters);
        camera.release();
    }

    /** Bob's video sockets' sender lists (53) until one differs from the previous: "userId:width" items. */
    private String senders(String previous) throws Exception {
        String senders;
        // Each AcquireRtvNotify carries the full current list; lists equal to previous are
        // skipped, so passing the last seen list waits for the next change.
        do {
            ByteBuffer in = RawClient.body(bob.next(AcquireRtvNotify.class, 10000));
            StringBuilder list = new StringBuilder();
            // The first byte is the item count; an empty list yields "" after trim, which is how a
            // stopped broadcast is recognised.
            for (int n = in.get(); n > 0; n--) {
                // Per item only the second int (the user id) and the short after the long and byte
                // are kept; the other fields are read just to move past them.
                in.get();
                in.getInt();
                list.append(in.getInt()).append(':');
                in.getLong();
                in.get();
                list.append(in.getShort()).append(' ');
                in.getShort();
                in.get();
                // The item ends with a short length and that many bytes, skipped by moving the
                // position.
                in.position(in.position() + in.getShort());
            }
            // For one item from Alice at 720 this gives "1:720".
            senders = list.toString().trim();
        } while (senders.equals(previous));
        return senders;
    }

    // ---- G. video

    @Test
    public void liveTabShowsTheMemberWhoSendsVideoAndFeedsItsSamplesToTheDecoder() throws Exception {
        signIn();
        VideoFragment live = liveTab();
        // Bob asks to send 640x480 H.264 video; the app must show him as the sender before any
        // sample arrives.
        bobJoins(Const.ChannelPurpose.Video).send(new AcquireRtvReq(bob.nextPacketId(), Const.VideoCodecType.H264, (short) 640, (short) 480, 1, 30, "cam"));
        // Status 0 in AcquireRtvRes means the server granted Bob the video slot.
        assertEquals(0, RawClient.body(bob.next(AcquireRtvRes.class, 5000)).getShort());
        View root = live.getView();
        // The info layout is shown only while someone broadcasts; the sender name is looked up
        // from Bob's user id.
        assertTrue(app.idleUntil(() -> root.findViewById(R.id.infoLayout).isShown() && text(root, R.id.senderName).equals("Bob"), 10000));
        ((TextureView) root.findViewById(R.id.textureView)).setSurfaceTexture(new SurfaceTexture(1));
        // All three units carry 3000 ms as their time, which the screen shows as 00:03 (3000 ms is
        // 3 s).
        for (byte[] unit : new byte[][] {SPS, PPS, IDR}) bob.send(new VideoSampleReq(bob.nextPacketId(), unit, 0, unit.length, 3000));
        assertTrue(app.idleUntil(() -> text(root, R.id.timestampText).equals("00:03"), 10000));
        // decoderState is a private field; its text STARTED shows the samples reached the decoder.
        assertTrue(app.idleUntil(() -> "STARTED".equals(String.valueOf(AppUnderTest.field(live, "decoderState"))), 5000));
        // Releasing the slot must hide the sender panel again.
        bob.send(new ReleaseRtvReq(bob.nextPacketId()));
        assertTrue(app.idleUntil(() -> !root.findViewById(R.id.infoLayout).isShown(), 10000));
    }

    @Test
    public void liveButtonBroadcastsThePhoneCameraAndReleasesItWhenStopped() throws Exception {
        signIn();
        // The phone camera must exist before the LIVE tab starts, since the tab opens it.
        backCamera();
        VideoFragment live = liveTab();
        View root = live.getView();
        bobJoins(Const.ChannelPurpose.Video);
        // The live button only works once the video socket is ready, so the test waits instead of
        // tapping early.
        awaitVideoChannel();
        app.click(root.findViewById(R.id.liveButton));
        // The recording icon shows once the broadcast has started.
        assertTrue(app.idleUntil(() -> root.findViewById(R.id.recIcon).isShown(), 10000));
        // With only 1280x720 on offer and the camera turned 90 degrees, the list reports 720 for
        // Alice.
        assertEquals(ALICE + ":720", senders(""));
        // What the camera's encoder hands over for one unit: 5 clear header bytes, the time in ms.
        byte[] unit = {0, 0, 0, 1, 0x65, 1, 2, 3, 4, 5};
        // Called directly in place of the camera's encoder: offset 0, whole length, 5 header
        // bytes, time 1234 ms.
        live.onEncoded(unit, 0, unit.length, 5, 1234);
        ByteBuffer sample = RawClient.body(bob.next(VideoSampleNotify.class, 5000));
        // Bob's sample body: a byte, the time as int, the payload length as int, then the payload,
        // which must equal the unit unchanged.
        sample.get();
        assertEquals(1234, sample.getInt());
        byte[] sent = new byte[sample.getInt()];
        sample.get(sent);
        assertArrayEquals(unit, sent);
        // The second tap stops the broadcast; onEncodeStop is what the encoder reports once it
        // stops, so both are needed before the slot is released.
        app.click(root.findViewById(R.id.liveButton));
        live.onEncodeStop();
        app.idle();
        // Passing "1:720" as previous waits for the next list, which must be empty once Alice
        // stops.
        assertEquals("", senders(ALICE + ":720"));
        // The caption is shown again in place of the recording icon.
        assertTrue(root.findViewById(R.id.recCaption).isShown());
    }

    @Test
    public void liveResolutionRow0CanBeChosenOnACameraOffering720pOnlyAt15Fps() throws Exception {
        signIn();
        backCamera();
        // Reopens camera 0 to narrow its frame-rate range to 15 fps only, keeping the 1280x720
        // size from backCamera.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-fps-range-values", "(15000,15000)");
        camera.setParameters(parameters);
        camera.release();
        Activity video = settings(R.id.toLivecastSetting);
        // Row 0 of the resolution list must stay selectable even though the camera cannot reach 30
        // fps at that size.
        shadowOf((ListView) video.findViewById(R.id.resolutionList)).performItemClick(0);
        // The chosen row index is what the settings store keeps under Video.resolution.
        assertEquals(0, (int) app.application().settings.get("Video.resolution"));
    }

    @Test
    public void liveSettingsChooseTheCompanionCameraAppOrAUsbCamera() throws Exception {
        signIn();
        backCamera();
        Activity video = settings(R.id.toLivecastSetting);
        // Turning the external-camera switch on sets Video.external to 1 and shows the companion
        // camera's info.
        app.click(video.findViewById(R.id.externalCameraSwitch));
        assertEquals(1, (int) app.application().settings.get("Video.external"));
        assertTrue(video.findViewById(R.id.buddyCameraInfo).isShown());
        // Lets the settings screen's delayed handling finish before leaving it.
        later(600);
        backToMain();
        View root = liveTab().getView();
        bobJoins(Const.ChannelPurpose.Video);
        awaitVideoChannel();
        // Without the companion app (or an old one) the button only says so.
        app.click(root.findViewById(R.id.liveButton));
        // Without the companion app installed the tap only shows this toast and no broadcast
        // starts.
        assertEquals(app.application().getString(R.string.Need_Latest_Buddycamera), ShadowToast.getTextOfLatestToast());
        // Installs the companion camera with the three units it will hand over, after which the
        // same tap broadcasts.
        CompanionCamera.install(app.application(), Arrays.asList(SPS, PPS, IDR));
        // The preview's surface, as a device's window gives it.
        ((TextureView) root.findViewById(R.id.textureView)).setSurfaceTexture(new SurfaceTexture(1));
        app.click(root.findViewById(R.id.liveButton));
        // The companion reports 1280 as the width here, unlike the rotated phone camera.
        assertEquals(ALICE + ":1280", senders(""));
        // The companion's frames, through its pipes and shared memory, reach Bob byte for byte.
        later(1000);
        for (byte[] unit : new byte[][] {SPS, PPS, IDR}) {
            ByteBuffer sample = RawClient.body(bob.next(VideoSampleNotify.class, 5000));
            // Same sample layout as above; the time field is skipped since only the payload is
            // compared.
            sample.get();
            sample.getInt();
            byte[] sent = new byte[sample.getInt()];
            sample.get(sent);
            assertArrayEquals(unit, sent);
        }

        // A USB camera (Xacti) type: its manager is set up on the UVC stand-ins and, with no camera attached, says so.
        app.click(root.findViewById(R.id.liveButton));
        video = settings(R.id.toLivecastSetting);
        // The list row index equals the type's value, so clicking that row selects that type.
        shadowOf((ListView) video.findViewById(R.id.externalCameraTypeList)).performItemClick(Const.ExternalCameraType.Xacti.getValue());
        assertEquals(Const.ExternalCameraType.Xacti.getValue(), (int) app.application().settings.get("Video.externalCameraType"));
        // The companion info is hidden for a USB camera type.
        assertFalse(video.findViewById(R.id.buddyCameraInfo).isShown());
        later(600);
        backToMain();
        // Choosing a USB type makes the LIVE tab use its UVC camera path.
        assertTrue(app.application().videoFragment.useUVCCamera);
        app.click(root.findViewById(R.id.liveButton));
        // With no USB device on the bus the tap only shows this toast.
        assertEquals(app.application().getString(R.string.UVC_Can_not_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void velbemexCameraAttachedOpensAtASizeItOffersAndTheLiveButtonBroadcastsIt() throws Exception {
        signIn();
        // The device is made with this maker name, which the chosen camera type expects to find.
        View root = usbCameraChosen("Maker", R.id.VelbemexCameraView, Const.ExternalCameraType.Velbemex);
        app.click(root.findViewById(R.id.liveButton));
        assertTrue(app.idleUntil(() -> root.findViewById(R.id.recIcon).isShown(), 10000));
        // Broadcasting from the USB camera reports 1280 for Alice.
        assertEquals(ALICE + ":1280", senders(""));
        // The manager is a singleton; its private handler field shows the camera was actually
        // opened.
        UVCCameraHandler handler = (UVCCameraHandler) AppUnderTest.field(VelbemexCameraManager.getInstance(), "mUVCCameraHandler");
        assertTrue(handler.isOpened());
        // Recording turns true once frames flow, which may lag behind the icon.
        assertTrue(app.idleUntil(() -> VelbemexCameraManager.getInstance().getRecording(), 10000));
    }

    /**
     * A UVC camera (video class, composite 239/2) from the maker on the USB bus, already permitted for the app, chosen
     * as the given type in Live settings; Bob is on the video channel. The LIVE tab's root.
     */
    private View usbCameraChosen(String maker, int previewId, Const.ExternalCameraType type) throws Exception {
        // Builds the UsbDevice through its hidden constructor: device class 239 with subclass 2
        // and protocol 1, the given maker, no configurations, and a serial reader answering "1".
        UsbDevice camera = ReflectionHelpers.callConstructor(UsbDevice.class, from(String.class, "/dev/bus/usb/001/002"),
                from(int.class, 0x1234), from(int.class, 0x5678), from(int.class, 239), from(int.class, 2), from(int.class, 1),
                from(String.class, maker), from(String.class, "UVC Cam"), from(String.class, "1.0"),
                from(UsbConfiguration[].class, new UsbConfiguration[0]), from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                }), from(boolean.class, false),
                from(boolean.class, false), from(boolean.class, false), from(boolean.class, false), from(boolean.class, true));
        // The true grants the app permission for the device, so no permission prompt appears.
        shadowOf(app.application().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(camera, true);
        View root = liveTab().getView();
        // The preview's surface, as a device's window gives it.
        ((TextureView) root.findViewById(previewId)).setSurfaceTexture(new SurfaceTexture(1));
        Activity video = settings(R.id.toLivecastSetting);
        // Turning external on, then picking the type row, mirrors the order a user follows on that
        // screen.
        app.click(video.findViewById(R.id.externalCameraSwitch));
        shadowOf((ListView) video.findViewById(R.id.externalCameraTypeList)).performItemClick(type.getValue());
        later(600);
        backToMain();
        // Bob joins on video after the settings settle, so AcquireRtvNotify lists reach him.
        bobJoins(Const.ChannelPurpose.Video);
        awaitVideoChannel();
        return root;
    }

    @Test
    public void xactiCameraAttachedConnectsOpensAtASizeItOffersAndTheLiveButtonBroadcastsIt() throws Exception {
        signIn();
        View root = usbCameraChosen("XACTI", R.id.XactiCameraView, Const.ExternalCameraType.Xacti);
        // Choosing the type with the device already attached is enough for the manager to connect.
        assertTrue(XactiCameraManager.getInstance().getConnect());
        app.click(root.findViewById(R.id.liveButton));
        assertTrue(app.idleUntil(() -> root.findViewById(R.id.recIcon).isShown(), 10000));
        assertEquals(ALICE + ":1280", senders(""));
        // The preview runs: the capture session on the open camera repeats its request.
        assertTrue(app.idleUntil(() -> AppUnderTest.field(XactiCameraManager.getInstance(), "mCaptureSession") != null, 10000));
        // mRequest set on the session shows the preview request was issued.
        assertNotNull(((CameraCaptureSession) AppUnderTest.field(XactiCameraManager.getInstance(), "mCaptureSession")).mRequest);
        assertTrue(XactiCameraManager.getInstance().getRecording());
        // Unplugged, it is let go (the manager outlives the test in this JVM).
        UsbManager usb = app.application().getSystemService(UsbManager.class);
        UsbDevice camera = usb.getDeviceList().values().iterator().next();
        // The shadow drops the device first so a lookup after the broadcast no longer finds it.
        shadowOf(usb).removeUsbDevice(camera);
        // The detach broadcast is sent by hand, as the shadow does not send it.
        app.application().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        // The manager must drop its connection; being a singleton, it would otherwise carry the
        // open camera into later tests.
        assertTrue(app.idleUntil(() -> !XactiCameraManager.getInstance().getConnect(), 10000));
    }

    // ---- H. map and location

    @Test
    public void mapSettingsShareMyLocationAndSensorDataWhichAnotherMemberReadsBack() throws Exception {
        signIn();
        LocationManager locations = (LocationManager) app.application().getSystemService(LocationManager.class);
        // The GPS provider must be on, or the app gets no location from it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity map = settings(R.id.toMapSetting);
        // Acquire comes before upload; then period row 0 sets the interval read back below as 5.
        app.click(map.findViewById(R.id.locationAcquireSwitch));
        app.click(map.findViewById(R.id.locationUploadSwitch));
        shadowOf((ListView) map.findViewById(R.id.periodList)).performItemClick(0);
        assertEquals(1, (int) app.application().settings.get("Common.locationUpload"));
        assertEquals(5, (int) app.application().settings.get("Common.locationInterval"));
        backToMain();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.681);
        here.setLongitude(139.767);
        here.setTime(System.currentTimeMillis());
        // One fix at Tokyo Station, stamped now so it is not taken as stale.
        shadowOf(locations).simulateLocation(here);
        app.idle();

        bobJoins(Const.ChannelPurpose.Voice);
        double[] read = null;
        List<Byte> sensors = new ArrayList<>();
        // Polls up to 15 s: each round idles 1 s, then Bob asks the server for Alice's last
        // location until one comes back.
        for (long end = System.currentTimeMillis() + 15000; read == null && System.currentTimeMillis() < end; ) {
            app.idleUntil(() -> false, 1000);
            bob.send(new LocationGetUserReq(bob.nextPacketId(), TENANT, ALICE, false));
            ByteBuffer in = RawClient.body(bob.next(LocationGetListRes.class, 5000));
            // Body: status short (0), a byte, then an item count; 0 items means nothing uploaded
            // yet and the loop asks again.
            assertEquals(0, in.getShort());
            in.get();
            if (in.getInt() == 0) continue;
            in.getInt();
            assertEquals(ALICE, in.getInt());
            // A short name length, then name, one more byte and eight more bytes are skipped to
            // reach the location block.
            short name = in.getShort();
            in.position(in.position() + name + 1 + 8);
            // The block length covers three doubles (24 bytes) plus any sensor readings after
            // them.
            int length = in.getInt();
            read = new double[] {in.getDouble(), in.getDouble(), in.getDouble()};
            // The readings the engine uploads with the position (type 4) come after it, not lost to the next location.
            for (int n = length > 24 ? in.getShort() : 0; n > 0; n--, in.getDouble()) sensors.add(in.get());
        }
        assertNotNull("no location uploaded", read);
        assertEquals(35.681, read[0], 1e-9);
        assertEquals(139.767, read[1], 1e-9);
        // Readings of types 1 to 4 must all arrive in one upload.
        assertEquals(Arrays.asList((byte) 1, (byte) 2, (byte) 3, (byte) 4), sensors);
    }

    /** A member on the field team (a raw client) whose phone has uploaded where it is. */
    private RawClient member(String user, LatLng at) throws Exception {
        // Members join without a channel purpose and log in to the talk group first.
        RawClient member = RawClient.join(app.server().dispatchPort(), user + "@stub.example", user + "-pass", 10, "");
        members.add(member);
        assertEquals(0, RawClient.body(member.next(LoginTalkGroupRes.class, 5000)).getShort());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.latitude);
        location.setLongitude(at.longitude);
        location.setTime(System.currentTimeMillis());
        // Uploads one location item so the map has a position for this member.
        member.send(new LocationUploadReq(member.nextPacketId(), Information.LOCATION, Collections.singletonList(new Information(location)), null));
        return member;
    }

    /** The MAP tab's map, once the host has handed it over. */
    private MapHost.ShadowGoogleMap mapTab() {
        MyMapFragment mapTab = app.application().myMapFragment;
        // googleMap is set privately once the map host hands the map over; before that there is
        // nothing to read.
        assertTrue(app.idleUntil(() -> AppUnderTest.field(mapTab, "googleMap") != null, 10000));
        return Shadow.extract(AppUnderTest.field(mapTab, "googleMap"));
    }

    private static String markers(MapHost.ShadowGoogleMap map) {
        List<String> shown = new ArrayList<>();
        // Each marker becomes "title position"; sorting makes the comparison independent of the
        // order markers were added.
        for (Marker marker : map.markers) shown.add(((MapHost.ShadowMarker) Shadow.extract(marker)).title + " " + marker.getPosition());
        Collections.sort(shown);
        return shown.toString();
    }

    @Test
    public void mapTabShowsAMarkerWhereEachMemberUploadedItsLocation() throws Exception {
        signIn();
        member("bob", TOKYO_STATION);
        member("carol", OSAKA_STATION);
        app.click(tab(MainActivity.MAP_FRAGMENT_INDEX));
        MapHost.ShadowGoogleMap map = mapTab();
        // Names come from the server's user data, positions from each member's upload.
        String expected = "[Bob " + TOKYO_STATION + ", Carol " + OSAKA_STATION + "]";
        // The current markers text is the failure message if the wait times out.
        assertTrue(markers(map), app.idleUntil(() -> markers(map).equals(expected), 15000));
    }

    @Test
    public void showOnMapFromTheMemberMenuCentresThatMember() throws Exception {
        signIn();
        member("bob", TOKYO_STATION);
        // The map has been looked at once (the member's position may come back before a map first shown is ready).
        app.click(tab(MainActivity.MAP_FRAGMENT_INDEX));
        MapHost.ShadowGoogleMap map = mapTab();
        app.click(tab(MainActivity.TALK_FRAGMENT_INDEX));
        // The presence callback on the primary channel must exist before the member list can fill.
        assertTrue(app.idleUntil(() -> AppUnderTest.field(app.engine().getPrimaryChannel(), "presenceCallback") != null, 10000));
        app.click(app.application().talkFragment.getView().findViewById(R.id.memberArea));
        ListView list = app.front().findViewById(R.id.memberListView);
        int row = -1;
        // Finds Bob's row by its displayName text rather than assuming a position; row stays -1 if
        // Bob is missing, and the click then fails.
        for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++) {
            if ("Bob".contentEquals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.displayName)).getText())) row = i;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        app.idle();
        // The row click opens the member_menu dialog; its location item moves the map to that
        // member.
        app.click(((DialogFragment) ((FragmentActivity) app.front()).getSupportFragmentManager().findFragmentByTag("member_menu"))
                .getDialog().findViewById(R.id.location));
        assertTrue(app.idleUntil(() -> TOKYO_STATION.equals(map.target), 10000));
        // Centring a member uses zoom 15.
        assertEquals(15, map.zoom, 0);
        assertEquals("[Bob " + TOKYO_STATION + "]", markers(map));
        // The centred member's info window is opened too.
        assertTrue(((MapHost.ShadowMarker) Shadow.extract(map.markers.get(0))).infoWindowShown);
    }

    @Test
    public void mapTalkButtonTalksToTheMembersInsideTheShownArea() throws Exception {
        // Adds the MAP_TALK option to the first group, which makes the map's talk button
        // available.
        signIn(data -> data.getAsJsonArray("groups").get(0).getAsJsonObject().getAsJsonArray("options").add("MAP_TALK"));
        // Each also on the socket that peer talk reaches.
        RawClient bobPhone = member("bob", TOKYO_STATION).open(0, "");
        members.add(bobPhone);
        RawClient carolPhone = member("carol", SHINJUKU_STATION).open(0, "");
        members.add(carolPhone);
        // Both second sockets must log in before talk starts, or a missed frame could not be told
        // apart from a late login.
        for (RawClient phone : Arrays.asList(bobPhone, carolPhone)) assertEquals(0, RawClient.body(phone.next(LoginTalkGroupRes.class, 5000)).getShort());
        app.click(tab(MainActivity.MAP_FRAGMENT_INDEX));
        MapHost.ShadowGoogleMap map = mapTab();
        // Both members must show before the map is moved.
        assertTrue(app.idleUntil(() -> map.markers.size() == 2, 15000));
        // Bob is centred (zoom 15); Carol, 6 km away, is off the shown area.
        app.mainActivity().moveToMap(TENANT, BOB);
        assertTrue(app.idleUntil(() -> TOKYO_STATION.equals(map.target), 10000));
        // Carol's marker leaves the map with the next update, which asks only for the shown area.
        String onlyBob = "[Bob " + TOKYO_STATION + "]";
        assertTrue(markers(map), app.idleUntil(() -> markers(map).equals(onlyBob), 15000));
        View talk = app.application().myMapFragment.getView().findViewById(R.id.talkButton);
        assertTrue(talk.isShown());
        // A touch down on the button starts talk to the members inside the visible area.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        app.idle();
        // Bob, inside the area, gets voice frames.
        assertNotNull(bobPhone.next(VoiceFrameNotify.class, 8000));
        // Carol, outside it, gets none: her read times out within 1 s and next fails with an
        // AssertionError.
        assertThrows(AssertionError.class, () -> carolPhone.next(VoiceFrameNotify.class, 1000));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        app.idle();
        // The touch up ends talk.
        assertFalse(app.engine().isTalking());
    }

    public static class ChatReady {
        /**
         * volatile so the test thread sees the flag set on whatever thread posts the event.
         */
        volatile boolean seen;

        @Subscribe
        public void on(ChatChannelReadyEvent event) { seen = true; }
    }

    @Test
    public void groupWithAMapOverlayShowsItOnTheMap() throws Exception {
        // A 40x30 PNG written to a temporary file, whose path the overlay data points at.
        Path image = Files.createTempFile("floor", ".png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(image, png.toByteArray());
        ChatReady chatReady = new ChatReady();
        // Registered before sign-in so the chat-ready event cannot be missed.
        EventBus.getDefault().register(chatReady);
        signIn(data -> {
            data.addProperty("apps", Const.APPS_TYPE.MapImageOverlay.getValue());
            JsonObject overlay = JsonParser.parseString("{\"id\": 1, \"name\": \"Floor 1\", \"topRightLat\": 35.682, \"topRightLng\": 139.769,"
                    + " \"underLeftLat\": 35.680, \"underLeftLng\": 139.765, \"opacity\": 0.25, \"zIndex\": 2}").getAsJsonObject();
            // The image field is added as a path after parsing, so it need not be escaped inside
            // the JSON text.
            overlay.addProperty("image", image.toString());
            JsonArray overlays = new JsonArray();
            overlays.add(overlay);
            data.getAsJsonArray("groups").get(0).getAsJsonObject().add("overlays", overlays);
        });
        // The group's chat is subscribed first: the map tab clears what it shows when that happens.
        assertTrue(app.idleUntil(() -> chatReady.seen, 10000));
        // Unregistered once seen, so the listener does not stay on the default bus into later
        // tests.
        EventBus.getDefault().unregister(chatReady);
        app.click(tab(MainActivity.MAP_FRAGMENT_INDEX));
        MapHost.ShadowGoogleMap map = mapTab();
        assertTrue(app.idleUntil(() -> map.groundOverlays.size() == 1, 15000));
        GroundOverlayOptions shown = map.groundOverlays.get(0);
        // underLeft becomes the south-west corner and topRight the north-east one of the bounds.
        assertEquals(new LatLngBounds(new LatLng(35.680, 139.765), new LatLng(35.682, 139.769)), shown.getBounds());
        // Opacity 0.25 is shown as transparency 0.75, that is 1 minus the opacity.
        assertEquals(0.75f, shown.getTransparency(), 1e-6);
        assertEquals(2f, shown.getZIndex(), 0);
    }

    // ---- L. policy, keep-alive, speed test

    @Test
    public void serverPolicyLimitsCommunicationRestrictsTabsEnforcesSettingsAndIsRefreshed() throws Exception {
        signIn(data -> {
            // commLimited shows the limited icon; the restrictions hide the map tab and block name
            // changes; the server settings force Video.external to 0.
            data.addProperty("commLimited", true);
            data.addProperty("restrictions", "{\"maptab\":true,\"modifyname\":true}");
            data.addProperty("serverSettings", "{\"Video\":{\"external\":0}}");
            JsonObject help = new JsonObject();
            help.addProperty("enableFaqLink", false);
            help.addProperty("enableCustomLink", true);
            help.addProperty("customDisplayName", "Site guide");
            help.addProperty("url", "https://help.stub.example/guide");
            data.add("helpLinkSetting", help);
            data.addProperty("apps", Const.APPS_TYPE.MapImageOverlay.getValue());
        });
        MainActivity main = app.mainActivity();
        assertTrue(app.idleUntil(() -> main.findViewById(R.id.limitedIcon).isShown(), 10000));
        app.click(main.findViewById(R.id.limitedIcon));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("DialogCommLimited"));
        // The restricted tab's view is gone, while the map fragment still shows its restricted
        // layout.
        assertEquals(View.GONE, tab(MainActivity.MAP_FRAGMENT_INDEX).getVisibility());
        View mapTab = app.application().myMapFragment.getView();
        assertEquals(View.VISIBLE, mapTab.findViewById(R.id.restrictedLayout).getVisibility());
        // The apps value set in the data turns on the map image overlay feature.
        assertTrue(app.engine().checkApps(Const.APPS_TYPE.MapImageOverlay));

        Activity video = settings(R.id.toLivecastSetting);
        // The external switch cannot be changed while the server setting fixes it.
        assertFalse(video.findViewById(R.id.externalCameraSwitch).isEnabled());
        app.click(video.findViewById(R.id.backButton));
        app.click(app.front().findViewById(R.id.toProfileSetting));
        // The name-change row is disabled by the modifyname restriction.
        assertFalse(app.front().findViewById(R.id.toNameChange).isEnabled());
        app.click(app.front().findViewById(R.id.backButton));
        app.click(app.front().findViewById(R.id.toHelpLink));
        Activity help = app.front();
        // The help data turns off the FAQ link and turns on the custom one, whose link opens the
        // given URL.
        assertFalse(help.findViewById(R.id.faqLinkLayout).isShown());
        assertEquals("https://help.stub.example/guide", openLink(help.findViewById(R.id.customLinkText)).getDataString());
        backToMain();

        // The administrator lifts the tab restriction; the app takes it at its next settings refresh.
        app.server().setRestrictions("{}");
        Object connections = AppUnderTest.field(app.engine(), "connectionManager");
        java.lang.reflect.Field checked = connections.getClass().getDeclaredField("lastSettingsChecked");
        checked.setAccessible(true);
        // Zeroing the private lastSettingsChecked field of the connection manager lets that
        // refresh come within the wait below instead of at its normal time.
        checked.setLong(connections, 0);
        assertTrue(app.idleUntil(() -> tab(MainActivity.MAP_FRAGMENT_INDEX).getVisibility() == View.VISIBLE, 15000));
        // The map tab's normal layout comes back with the tab.
        assertEquals(View.VISIBLE, mapTab.findViewById(R.id.normalLayout).getVisibility());
    }

    @Test
    public void speedTestMeasuresTenRequestsAndRatesTheConnection() throws Exception {
        signIn();
        app.click(app.mainActivity().findViewById(R.id.networkSpeedTestOpen));
        Activity test = app.front();
        // The update button runs the measurement.
        app.click(test.findViewById(R.id.updateButton));
        // A measured rating; which one depends on how busy this machine is.
        java.util.List<String> ratings = java.util.Arrays.asList(test.getString(R.string.Excellent_Desc), test.getString(R.string.Good_Desc),
                test.getString(R.string.NotGood_Desc), test.getString(R.string.Bad_Desc));
        assertTrue(app.idleUntil(() -> ratings.contains(text(test.getWindow().getDecorView(), R.id.networkSpeedStatusDesc)), 15000));
        // The latency field must show a measured number.
        assertTrue(text(test.getWindow().getDecorView(), R.id.latency).matches(".*\\d.*"));
    }

    @Test
    public void keepAliveRatesTheLinkDeviceInfoIsUploadedAndNetworkChangesReconnect() throws Exception {
        signIn();
        ImageButton speed = app.mainActivity().findViewById(R.id.networkSpeedTestOpen);
        // The speed button gets its icon only after the keep-alive's round trip has been rated.
        assertTrue(app.idleUntil(() -> speed.getDrawable() != null, 15000)); // rated by the keep-alive's round trip
        String device = app.server().deviceAttribute("alice@stub.example");
        assertNotNull(device);
        // The server keeps the device attributes Alice's app uploaded; they must name the device
        // model and carry an OS version.
        assertTrue(device, device.contains(android.os.Build.MODEL) && device.contains("osVersion"));

        // Preferred network Wi-Fi (settings), then Wi-Fi comes and goes.
        Activity common = settings(R.id.toCommonSetting);
        app.click(common.findViewById(R.id.toPreferredNetworkSetting));
        // Choosing Wi-Fi as preferred network registers network callbacks with the connectivity
        // service.
        app.click(app.front().findViewById(R.id.frameWifi));
        assertEquals(Const.ConnectionMode.PreferredWifi.getValue(), (int) app.application().settings.get("Common.preferredNetworkAndroid"));
        ConnectivityManager connectivity = app.application().getSystemService(ConnectivityManager.class);
        assertFalse(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        backToMain();
        Engine engine = app.engine();
        assertTrue(app.idleUntil(() -> engine.getCurrentNetwork() == Const.NetworkType.Wifi, 10000));
        // Keeps each network with its capabilities and info, so they can be put back after they
        // are cleared.
        Network[] networks = connectivity.getAllNetworks();
        List<NetworkCapabilities> capabilities = new ArrayList<>();
        List<android.net.NetworkInfo> infos = new ArrayList<>();
        for (Network network : networks) {
            capabilities.add(connectivity.getNetworkCapabilities(network));
            infos.add(connectivity.getNetworkInfo(network));
        }
        // Clearing every network must take the engine offline and drop its active channel.
        shadowOf(connectivity).clearAllNetworks();
        assertTrue(app.idleUntil(() -> engine.getCurrentNetwork() == Const.NetworkType.Offline
                && engine.getActiveChannel().getState() == Const.ConnectionState.Offline.getValue(), 30000));
        // Putting the same networks back must bring Wi-Fi back and reconnect the channel.
        for (int i = 0; i < networks.length; i++) {
            shadowOf(connectivity).addNetwork(networks[i], infos.get(i));
            shadowOf(connectivity).setNetworkCapabilities(networks[i], capabilities.get(i));
        }
        assertTrue(app.idleUntil(() -> engine.getCurrentNetwork() == Const.NetworkType.Wifi
                && engine.getActiveChannel().getState() == Const.ConnectionState.Ready.getValue(), 30000));
    }

    // ---- J. receivers and intents

    @Test
    public void controlIntentsMuteSelectGroupOrPeerAndPublishStatus() throws Exception {
        signIn();
        AldioApplication application = app.application();
        // The mute command turns the master output off and saves 0 as the master sound setting.
        application.sendBroadcast(new Intent(ControlReceiverApp.ACTION_CONTROL).putExtra("command", "mute"));
        app.idle();
        assertFalse(app.engine().getMasterEnabled());
        assertEquals(0, (int) application.settings.get("Volume.masterSound"));

        // The group list is sent as a broadcast to the address the request names.
        application.sendBroadcast(new Intent(ControlReceiverApp.ACTION_GET_GROUP_LIST).putExtra("address", "com.example.GROUPS"));
        app.idle();
        Intent groups = lastBroadcast("com.example.GROUPS");
        assertNotNull(groups.getStringArrayListExtra("groupList"));
        // Compared as sets, so the order the receiver lists groups in does not matter.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Field team", "Office", "Secure")), new java.util.HashSet<>(groups.getStringArrayListExtra("groupList")));

        application.sendBroadcast(new Intent(ControlReceiverApp.ACTION_SUBSCRIBE_STATUS).putExtra("action", "entry").putExtra("address", "com.example.STATUS"));
        // lastBroadcast gives an empty intent until a status arrives, so the server extra reads
        // false until then and the wait continues.
        assertTrue(app.idleUntil(() -> lastBroadcast("com.example.STATUS").getBooleanExtra("server", false), 10000));
        Intent status = lastBroadcast("com.example.STATUS");
        assertEquals("group", status.getStringExtra("destination"));
        assertEquals("Field team", status.getStringExtra("talk"));
        // The status published after sign-in reports group talk, the Field team group, and the
        // mute set earlier.
        assertTrue(status.getBooleanExtra("mute", false));

        application.sendBroadcast(new Intent(ControlReceiverApp.ACTION_SELECT_GROUP).putExtra("talk", "Office"));
        // The receiver asks the group's socket for the members it picks from, so that socket is to be open.
        assertTrue(app.idleUntil(() -> "Office".equals(app.groupShown())
                && app.engine().getActiveChannel() != null && app.engine().getActiveChannel().getState() == Const.ConnectionState.Ready.getValue(), 30000));

        application.sendBroadcast(new Intent(ControlReceiverApp.ACTION_SELECT_PEER_TO_PEER).putExtra("command", "setuser").putExtra("user", "Bob"));
        // Setting Bob as the peer switches to peer-to-peer talk with user 2.
        assertTrue(app.idleUntil(() -> app.engine().isPeerToPeer() && app.engine().getPeerToPeerTarget().userId == BOB, 30000));
        // The return command ends peer-to-peer and goes back to the group shown before.
        application.sendBroadcast(new Intent(ControlReceiverApp.ACTION_SELECT_PEER_TO_PEER).putExtra("command", "return"));
        assertTrue(app.idleUntil(() -> !app.engine().isPeerToPeer() && "Office".equals(app.groupShown()), 30000));

        application.sendBroadcast(new Intent(ControlReceiverApp.ACTION_SUBSCRIBE_STATUS).putExtra("action", "exit"));
        app.idle();
        // Exiting the subscription clears the address the engine publishes to.
        assertEquals("", app.engine().getPublishStatusViaIntentAddress());
        int published = shadowOf(application).getBroadcastIntents().size();
        app.idleUntil(() -> false, 1000);
        // No further status broadcasts are sent during a full second after exit.
        assertEquals(published, shadowOf(application).getBroadcastIntents().size());
    }

    private Intent lastBroadcast(String action) {
        // Starts as an empty intent, so a missing action gives extras with default values, never
        // null.
        Intent last = new Intent();
        // The last matching broadcast wins, since the list is in sent order.
        for (Intent intent : shadowOf(app.application()).getBroadcastIntents()) if (action.equals(intent.getAction())) last = intent;
        return last;
    }

    @Test
    public void bootStartsTheAppOnlyWithAutoStartAndUsbAttachReachesItsReceiver() throws Exception {
        // No sign-in: boot handling runs on the app as it starts.
        app = new AppUnderTest();
        AldioApplication application = app.application();
        // Drains earlier starts so the next check only counts what the boot broadcast does.
        startedMain(application);
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.idle();
        // With auto-start as the settings hold it, boot starts the main screen in a new task.
        assertTrue(startedMain(application));
        application.settings.set("Common.autoStart", 0);
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.idle();
        // With auto-start at 0 the same broadcast starts nothing.
        assertFalse(startedMain(application));

        // A USB camera plugged in: the system delivers the attach to the app's (empty) receiver, which leaves the app as it is.
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(application.getPackageName());
        // The manifest must route the attach action to the USB receiver.
        assertTrue(application.getPackageManager().queryBroadcastReceivers(attached, 0).stream()
                .anyMatch(receiver -> receiver.activityInfo.name.equals(USBReceiver.class.getName())));
        application.sendBroadcast(attached);
        app.idle();
        assertFalse(startedMain(application));
    }

    /** Whether MainActivity was started in a new task since the last call (takes all started activities). */
    private static boolean startedMain(AldioApplication application) {
        boolean main = false;
        // Takes every started intent from the queue, so each call only sees starts since the
        // previous one.
        for (Intent started; (started = shadowOf(application).getNextStartedActivity()) != null; ) {
            // Only an explicit MainActivity start with the new-task flag counts.
            main |= started.getComponent() != null && started.getComponent().getClassName().equals(MainActivity.class.getName())
                    && (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
        }
        return main;
    }

    // ---- K. settings

    @Test
    public void settingsHubShowsUserAndServerOpensLicencesAboutAndHelpAndExits() throws Exception {
        signIn();
        // The display name arrives from the server after sign-in; the hub shows it.
        assertTrue(app.idleUntil(() -> app.engine().getCurrentDisplayName() != null, 10000));
        Activity hub = settings(0);
        assertEquals("Alice", text(hub.getWindow().getDecorView(), R.id.userInfo));
        // The hub shows the server address the app connects to.
        assertEquals(app.destination(), text(hub.getWindow().getDecorView(), R.id.serverAddress));
        app.click(hub.findViewById(R.id.toLicense));
        // The licence screen loads the bundled HTML asset.
        assertEquals("file:///android_asset/license.html", shadowOf((WebView) app.front().findViewById(R.id.LicenseView)).getLastLoadedUrl());
        app.click(app.front().findViewById(R.id.backButton));
        app.click(hub.findViewById(R.id.toAbout));
        Activity about = app.front();
        // The About screen shows the installed package's version name.
        assertEquals(about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName, text(about.getWindow().getDecorView(), R.id.version));
        app.click(about.findViewById(R.id.privacyPolicyLink));
        // The privacy link opens the URL stored in the app's strings.
        assertEquals(about.getString(R.string.Privacy_Policy_URL), shadowOf(about).getNextStartedActivity().getDataString());
        app.click(about.findViewById(R.id.backButton));
        app.click(hub.findViewById(R.id.toHelpLink));
        Activity help = app.front();
        // With default help data only the FAQ link is shown.
        assertFalse(help.findViewById(R.id.customLinkLayout).isShown());
        assertTrue(openLink(help.findViewById(R.id.faqLinkText)).getDataString().startsWith("https://www.vendor.example/faq/"));
        app.click(help.findViewById(R.id.backButton));

        app.click(hub.findViewById(R.id.exit));
        // Exit asks for confirmation; OK finishes the hub and stops the engine.
        app.dialog().findViewById(R.id.okButton).performClick();
        app.idle();
        assertTrue(hub.isFinishing());
        // Engine.getInstance is null once the engine service has stopped.
        assertNull("engine service still running", Engine.getInstance());
    }

    @Test
    public void profileChangesTheDisplayNameOnTheServer() throws Exception {
        signIn();
        Activity profile = settings(R.id.toProfileSetting);
        app.click(profile.findViewById(R.id.toNameChange));
        android.app.Dialog edit = app.dialog();
        // The name dialog starts with the current display name.
        assertEquals("Alice", ((EditText) edit.findViewById(R.id.editTextName)).getText().toString());
        ((EditText) edit.findViewById(R.id.editTextName)).setText("Alice Field");
        edit.findViewById(R.id.saveButton).performClick();
        // The profile screen shows the new name once the server has accepted it.
        assertTrue(app.idleUntil(() -> text(profile.getWindow().getDecorView(), R.id.displayName).equals("Alice Field"), 10000));
        bobJoins(Const.ChannelPurpose.Voice).send(new PresenceGetListReq(bob.nextPacketId()));
        ByteBuffer in = RawClient.body(bob.next(PresenceGetListRes2.class, 5000));
        // Body: status short, member count int, then per member two ints, a name with a short
        // length, a byte, and a status text with a short length followed by four more bytes that
        // are skipped.
        in.getShort();
        List<String> names = new ArrayList<>();
        for (int n = in.getInt(); n > 0; n--) {
            in.getInt();
            in.getInt();
            byte[] name = new byte[in.getShort()];
            in.get(name);
            names.add(new String(name, StandardCharsets.UTF_8));
            in.get();
            short statusText = in.getShort();
            in.position(in.position() + statusText + 4);
        }
        // The name list is the failure message, so a missing name shows what the server had.
        assertTrue(names.toString(), names.contains("Alice Field"));
    }
}
