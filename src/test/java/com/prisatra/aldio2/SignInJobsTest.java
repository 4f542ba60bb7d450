/*
 * Robolectric tests of the start, sign-in, talk group choice, logout and link flows, each driving
 * an AppUnderTest against a stub server from the app's start and waiting with idleUntil for a
 * screen, dialog text or engine state. Some tests also act as a second party: a RawClient signed
 * in as another user, OkHttp calls straight to the stub's HTTPS endpoints, or a local HTTPS server
 * that answers 503. The helpers ready, front, tapRow and hasText read channel state and search
 * view trees for rows and text.
 */
package com.prisatra.aldio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatra.aldio2.ui.StartActivity;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.CommServerChannel;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.prisatra.aldiov2engine.base.LoginResponse;
import com.prisatra.aldiov2engine.events.TerminationEvent;
import com.prisatra.aldiov2engine.util.AldioUtil;
import com.prisatra.aldiov2engine.outbound.AcquirePeerRttReq;
import com.prisatra.aldiov2engine.outbound.LoginTalkGroupRes;
import com.prisatra.aldiov2engine.outbound.ReleasePeerRttReq;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.RawClient;
import stubserver.StubServer;

/** Jobs of the start, sign-in, group choice, logout and link flows, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Stub accounts: ALICE signs in directly, DAVE is sent to a second step with an SMS code, ERIN
     * goes through device ID issue and approval.
     */
    private static final String ALICE = "alice@stub.example";
    private static final String DAVE = "dave@stub.example";
    private static final String ERIN = "erin@stub.example";

    /**
     * A channel counts as ready when it exists and its state equals Ready's numeric value, so a
     * null channel, as after logout, is not ready.
     */
    private static boolean ready(CommServerChannel channel) {
        return channel != null && channel.getState() == Const.ConnectionState.Ready.getValue();
    }

    /**
     * Simple class name of the front activity, e.g. StartActivity, compared against strings in the
     * tests.
     */
    private static String front(AppUnderTest app) {
        return app.front().getClass().getSimpleName();
    }

    /** Taps the list row showing this text in any list of the front screen. */
    private static void tapRow(AppUnderTest app, View root, String text) {
        if (root instanceof AbsListView) {
            AbsListView list = (AbsListView) root;
            // A list without an adapter is passed over; the adapter is read again on each step of
            // the loop.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Rows are built fresh from the adapter with no recycled view rather than read
                // from the list's children, so rows scrolled off screen or not yet laid out can
                // still be matched.
                View row = list.getAdapter().getView(i, null, list);
                if (hasText(row, text)) {
                    // performItemClick hands the row, position and id to the list's item click
                    // handling, as a tap would; only the first matching row in a list is tapped.
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    app.idle();
                    return;
                }
            }
        } else if (root instanceof ViewGroup) {
            // The search goes on through all children, so if several lists show the text, a row in
            // each is tapped.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tapRow(app, ((ViewGroup) root).getChildAt(i), text);
        }
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares the whole text by characters, so styled text matches but a
        // substring does not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * After signIn, waits for both the primary and peer-to-peer channels to be ready, then checks
     * the engine is connected to the address app.destination() names.
     */
    @Test
    public void signInWithIdAndPasswordToCustomDestinationConnectsTheGroups() throws Exception {
        try (AppUnderTest app = new AppUnderTest()) {
            app.signIn(ALICE, "alice-pass");
            assertEquals("Field team", app.groupShown());
            assertTrue(app.idleUntil(() -> ready(app.engine().getPrimaryChannel()) && ready(app.engine().getPeerToPeerChannel()), 10000));
            assertEquals(Engine.EngineState.Connected, app.engine().getEngineState());
            assertEquals(app.destination(), app.engine().getDispatchServerAddress().getAddress());
        }
    }

    /**
     * The same sign-in as the first test but with AppUnderTest given false; only the shown group
     * is checked.
     */
    @Test
    public void startGoesOnToSignInWhereTheDeviceHasNoScreenToExemptTheAppFromBatteryOptimization() throws Exception {
        try (AppUnderTest app = new AppUnderTest(false)) {
            app.signIn(ALICE, "alice-pass");
            assertEquals("Field team", app.groupShown());
        }
    }

    /**
     * Fills both fields with setText, draws each onto a Canvas that records every string passed to
     * drawText, and expects both labels among them, so the labels must still be drawn once the
     * fields hold text.
     */
    @Test
    public void idAndPasswordFilledInWithoutATouchKeepTheirLabels() throws Exception { // as a password manager fills them
        try (AppUnderTest app = new AppUnderTest()) {
            assertTrue(app.idleUntil(() -> front(app).equals("StartActivity"), 10000));
            List<String> drawn = new ArrayList<>();
            // Only the drawText(String, float, float, Paint) overload is recorded; text drawn
            // through other overloads is not seen.
            Canvas canvas = new Canvas() {
                @Override
                public void drawText(String text, float x, float y, Paint paint) { drawn.add(text); }
            };
            for (int id : new int[] {R.id.loginId, R.id.password}) {
                EditText field = app.front().findViewById(id);
                field.setText("alice-pass");
                // Idles after each setText so any change it starts has run before the field is
                // drawn.
                app.idle();
                field.draw(canvas);
            }
            assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList(app.application().getString(R.string.Label_Login_Id), app.application().getString(R.string.Label_Password))));
        }
    }

    @Test
    public void wrongPasswordShowsTheIdPasswordError() throws Exception { // error path
        try (AppUnderTest app = new AppUnderTest()) {
            // typeLogin is used where the test checks itself what follows the typed login.
            app.typeLogin(app.destination(), ALICE, "wrong-pass");
            String message = app.application().getString(R.string.Sign_In_Error_Id_Password);
            assertTrue(app.idleUntil(() -> app.dialogText().contains(message), 10000));
            // After the error the app must still be on the sign-in screen.
            assertEquals("StartActivity", front(app));
        }
    }

    @Test
    public void unreachableDestinationShowsTheNetworkError() throws Exception { // error path: nothing listens there
        try (AppUnderTest app = new AppUnderTest()) {
            // The server is closed before typing, so the destination still names its port but
            // nothing answers.
            app.server().close();
            app.typeLogin(app.destination(), ALICE, "alice-pass");
            String message = app.application().getString(R.string.Dispatch_Error_Network_Status);
            assertTrue(app.idleUntil(() -> app.dialogText().contains(message), 10000));
            assertEquals("StartActivity", front(app));
        }
    }

    /**
     * A separate HTTPS server with the stub's PKCS12 key answers every path with 503 and no body,
     * so the app reaches a TLS server that refuses service.
     */
    @Test
    public void serverOutageAtSignInShowsTheOutageDialog() throws Exception { // the servers behind the address are down
        // Port 0 lets the system pick a free port, read back later with getAddress().
        HttpsServer down = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/server/server.p12"))) { keys.load(in, "changeit".toCharArray()); }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given; the null trust managers and random source take the
        // defaults.
        tls.init(keyManagers.getKeyManagers(), null, null);
        down.setHttpsConfigurator(new HttpsConfigurator(tls));
        down.createContext("/", exchange -> { exchange.sendResponseHeaders(503, -1); exchange.close(); });
        down.start();
        try (AppUnderTest app = new AppUnderTest()) {
            app.typeLogin("127.0.0.1:" + down.getAddress().getPort(), ALICE, "alice-pass");
            String message = app.application().getString(R.string.Server_or_DB_Down_Message);
            assertTrue(app.idleUntil(() -> app.dialogText().contains(message), 10000));
        } finally {
            // Stopped in finally so the server's threads end even when the assertion fails.
            down.stop(0);
        }
    }

    @Test
    public void loginActiveOnAnotherDeviceIsTakenOver() throws Exception {
        // A RawClient signs in ALICE first, so the app's own sign-in as ALICE meets an existing
        // session and must reach OverrideActivity.
        try (AppUnderTest app = new AppUnderTest();
             RawClient other = RawClient.join(app.server().dispatchPort(), ALICE, "alice-pass", 20, "")) {
            // The first short of the RawClient's group login reply must be 0 before the app starts
            // its sign-in.
            assertEquals(0, RawClient.body(other.next(LoginTalkGroupRes.class, 5000)).getShort());
            app.typeLogin(app.destination(), ALICE, "alice-pass");
            assertTrue(app.idleUntil(() -> front(app).equals("OverrideActivity"), 10000));
            // useThisDeviceButton takes the session over; the longer wait covers the sign-in that
            // follows.
            app.click(app.front().findViewById(R.id.useThisDeviceButton));
            assertTrue(app.idleUntil(() -> "Field team".equals(app.groupShown()), 15000));
        }
    }

    @Test
    public void secondStepCodeFromTheSmsSignsInAfterAWrongOneIsRefused() throws Exception {
        try (AppUnderTest app = new AppUnderTest()) {
            app.typeLogin(app.destination(), DAVE, "dave-pass");
            assertTrue(app.idleUntil(() -> front(app).equals("SecondPhaseActivity"), 10000));
            // The code is taken from the message the stub server last recorded for DAVE.
            String sms = app.server().lastMessage(DAVE);
            // The code is the message's last six characters, e.g. a message ending 482913 gives
            // 482913.
            String code = sms.substring(sms.length() - 6);
            EditText entry = app.front().findViewById(R.id.confirmCode);
            // The wrong code is made to differ from the real one: 111111 when the real code is
            // 000000, else 000000.
            entry.setText(code.equals("000000") ? "111111" : "000000");
            app.click(app.front().findViewById(R.id.submitButton));
            String refused = app.application().getString(R.string.Confirmation_Code_SMS_Fail);
            TextView label = app.front().findViewById(R.id.confirmCodeDescLabel);
            // The refusal shows in confirmCodeDescLabel, not in a dialog, and the same entry field
            // is then reused for the right code.
            assertTrue(app.idleUntil(() -> refused.contentEquals(label.getText()), 10000));
            entry.setText(code);
            app.click(app.front().findViewById(R.id.submitButton));
            assertTrue(app.idleUntil(() -> "Field team".equals(app.groupShown()) && ready(app.engine().getPrimaryChannel()), 20000));
            assertEquals(DAVE, app.engine().getCurrentUserName());
        }
    }

    @Test
    public void issuedDeviceIdSignsInOnceApproved() throws Exception {
        // ERIN's first sign-in issues a device ID; the dialog must survive recreate, the second
        // sign-in reports the ID as unapproved, and once the stub server approves it signIn
        // completes.
        try (AppUnderTest app = new AppUnderTest()) {
            app.typeLogin(app.destination(), ERIN, "erin-pass");
            assertTrue(app.idleUntil(() -> app.dialogText().contains(app.application().getString(R.string.Device_Management_Issue_DeviceId)), 10000));
            app.recreate(); // a rotation keeps the dialog
            assertTrue(app.dialogText().contains(app.application().getString(R.string.Device_Management_Issue_DeviceId)));
            // The ID held in settings while the dialog is up is the one approved on the server
            // below.
            String deviceId = app.application().settings.getDeviceId();
            app.click(app.dialog().findViewById(R.id.closeButton));
            app.typeLogin(app.destination(), ERIN, "erin-pass");
            assertTrue(app.idleUntil(() -> app.dialogText().contains(app.application().getString(R.string.Device_Management_Error_Unapproved)), 10000));
            app.click(app.dialog().findViewById(R.id.closeButton));
            assertTrue(app.server().approveDevice(deviceId));
            app.signIn(ERIN, "erin-pass");
            assertEquals(ERIN, app.engine().getCurrentUserName());
        }
    }

    @Test
    public void unknownDeviceIdIsDeletedAndNoneIsIssuedPastTheLimit() throws Exception { // error paths: -68, then -67
        try (AppUnderTest app = new AppUnderTest()) {
            OkHttpClient http = new OkHttpClient();
            String base = "https://" + app.destination();
            // Signs in ERIN over HTTPS with the password sent as AldioUtil's text of its SHA-256
            // hash; the deviceIdRequire token from the reply authorizes issuedeviceid.
            try (Response login = http.newCall(new Request.Builder().url(base + "/login").post(new FormBody.Builder().add("username", ERIN)
                    .add("password", AldioUtil.bytesToText(AldioUtil.sha256("erin-pass"))).build()).build()).execute()) {
                String jwt = new Gson().fromJson(login.body().string(), LoginResponse.class).deviceIdRequire.jwtToken;
                http.newCall(new Request.Builder().url(base + "/issuedeviceid").post(new FormBody.Builder().add("jwtToken", jwt).build()).build()).execute().close();
            } // Erin's one device ID now belongs to another phone
            // With the stored ID one the server never issued, the app's sign-in must report no
            // such ID.
            app.application().settings.setDeviceId("0123456789abcdef0123456789abcdef"); // an ID this server never issued
            app.typeLogin(app.destination(), ERIN, "erin-pass");
            assertTrue(app.idleUntil(() -> app.dialogText().contains(app.application().getString(R.string.Device_Management_Error_No_Such)), 10000));
            // Pressing CopyButton on this dialog clears the stored device ID, as the next
            // assertion checks.
            app.click(app.dialog().findViewById(R.id.CopyButton));
            assertNull(app.application().settings.getDeviceId());
            app.click(app.dialog().findViewById(R.id.closeButton));
            // With no stored ID and ERIN's one ID already issued, the next sign-in must be refused
            // as too many.
            app.typeLogin(app.destination(), ERIN, "erin-pass");
            assertTrue(app.idleUntil(() -> app.dialogText().contains(app.application().getString(R.string.Device_Management_Error_Too_Many)), 10000));
        }
    }

    @Test
    public void takeOverByAnotherDeviceSignsThisOneOut() throws Exception { // the other side: forced logout
        // Signs the app in as ALICE, then logs ALICE in again over HTTPS and posts the
        // overwriteCheck token to loginoverride, so the app's session is taken over from outside
        // and must end on StartActivity with no primary channel.
        try (AppUnderTest app = new AppUnderTest()) {
            app.signIn(ALICE, "alice-pass");
            OkHttpClient http = new OkHttpClient();
            String base = "https://" + app.destination();
            String jwt;
            try (Response login = http.newCall(new Request.Builder().url(base + "/login").post(new FormBody.Builder().add("username", ALICE)
                    .add("password", AldioUtil.bytesToText(AldioUtil.sha256("alice-pass"))).build()).build()).execute()) {
                jwt = new Gson().fromJson(login.body().string(), LoginResponse.class).overwriteCheck.jwtToken;
            }
            http.newCall(new Request.Builder().url(base + "/loginoverride").post(new FormBody.Builder().add("jwtToken", jwt).build()).build()).execute().close();
            assertTrue(app.idleUntil(() -> front(app).equals("StartActivity"), 20000));
            assertNull(app.engine().getPrimaryChannel());
        }
    }

    @Test
    public void choosingAnotherTalkGroupConnectsIt() throws Exception {
        // Opens group choice from groupText and waits for saveButton to be enabled before tapping
        // a row; choosing Office must show it and move the primary channel to talk group 20.
        try (AppUnderTest app = new AppUnderTest()) {
            app.signIn(ALICE, "alice-pass");
            app.click(app.mainActivity().findViewById(R.id.groupText));
            assertTrue(app.idleUntil(() -> front(app).equals("GroupSelectActivity")
                    && app.front().findViewById(R.id.saveButton).isEnabled(), 10000));
            tapRow(app, app.front().getWindow().getDecorView(), "Office");
            app.click(app.front().findViewById(R.id.saveButton));
            assertTrue(app.idleUntil(() -> "Office".equals(app.groupShown()), 10000));
            assertTrue(app.idleUntil(() -> ready(app.engine().getPrimaryChannel())
                    && app.engine().getPrimaryChannel().getTalkgroupId() == 20, 10000));
        }
    }

    @Test
    public void logoutFromProfileSettingsReturnsToSignIn() throws Exception {
        // Logout is confirmed through the dialog's okButton; after it the engine is Cleared, the
        // token preference is gone and no primary channel remains.
        try (AppUnderTest app = new AppUnderTest()) {
            app.signIn(ALICE, "alice-pass");
            app.click(app.mainActivity().findViewById(R.id.settingButton));
            app.click(app.front().findViewById(R.id.toProfileSetting));
            app.click(app.front().findViewById(R.id.logout));
            app.click(app.dialog().findViewById(R.id.okButton));
            assertTrue(app.idleUntil(() -> front(app).equals("StartActivity"), 10000));
            assertEquals(Engine.EngineState.Cleared, app.engine().getEngineState());
            assertNull(app.application().getSettingsPreferenceString("token", null));
            assertNull(app.engine().getPrimaryChannel());
        }
    }

    @Test
    public void logoutLinkSignsOutAndLoginLinkOpensSignInForItsServer() throws Exception {
        try (AppUnderTest app = new AppUnderTest()) {
            app.signIn(ALICE, "alice-pass");
            // An https logout link signs out first, so the login link below arrives with no one
            // signed in.
            app.open(Uri.parse("https://links.example/logout"));
            assertTrue(app.idleUntil(() -> front(app).equals("StartActivity"), 10000));
            assertNull(app.application().getSettingsPreferenceString("token", null));
            app.open(Uri.parse("buddycom://login?url=" + Uri.encode(app.destination())));
            assertTrue(app.idleUntil(() -> front(app).equals("StartActivity"), 10000));
            assertEquals(app.destination(), app.front().getIntent().getStringExtra("dispatchUrl"));
        }
    }

    @Test
    public void easyLoginLinkJoinsTheGroupAsAGuest() throws Exception {
        try (AppUnderTest app = new AppUnderTest()) {
            app.typeLogin(app.destination(), ALICE, "alice-pass");
            // Waits for any group to be shown without asserting, then opens an easylogin link
            // while ALICE is signed in.
            app.idleUntil(() -> app.groupShown() != null, 20000);
            app.open(Uri.parse("buddycom://easylogin?url=" + Uri.encode(app.destination()) + "&tenantId=1001&groupToken=field-team"));
            String question = app.application().getString(R.string.Via_URL_Sign_Out_Message);
            assertTrue(app.idleUntil(() -> app.dialogText().contains(question), 10000));
            // OK on the sign-out question leads to the group joined under a user name starting
            // with guest.
            app.click(app.dialog().findViewById(R.id.okButton));
            assertTrue(app.idleUntil(() -> "Field team".equals(app.groupShown())
                    && app.engine().getCurrentUserName() != null && app.engine().getCurrentUserName().startsWith("guest"), 15000));
        }
    }

    @Test
    public void closingAnEasyLoginErrorOpensOneSignInScreen() throws Exception { // error path, then sign-in
        // The server is made here and passed to AppUnderTest with the link intent, so the app
        // starts from an easylogin link whose group token the stub does not know.
        StubServer server = new StubServer(Paths.get("stubs/server/data.json"), 0, 0);
        Uri link = Uri.parse("buddycom://easylogin?url=" + Uri.encode("127.0.0.1:" + server.dispatchPort()) + "&tenantId=1001&groupToken=no-such-group");
        try (AppUnderTest app = new AppUnderTest(server, new Intent(Intent.ACTION_VIEW, link))) {
            String message = app.application().getString(R.string.Error_Invalid_URL);
            assertTrue(app.idleUntil(() -> app.dialogText().contains(message), 15000));
            // Clears the record of started activities so only starts after the button press are
            // counted.
            shadowOf(app.application()).clearNextStartedActivities();
            // android.R.id.button1 is an AlertDialog's positive button.
            app.click(app.dialog().findViewById(android.R.id.button1));
            // A one-element array lets the lambda change the count.
            int[] signInScreens = {0};
            // The condition drains started intents into a count of StartActivity starts and is met
            // only once a second one appears, so in the passing case it is never met and its
            // result is not asserted; the count must then be exactly one.
            app.idleUntil(() -> {
                for (Intent started; (started = shadowOf(app.application()).getNextStartedActivity()) != null; ) {
                    if (started.getComponent() != null && started.getComponent().getClassName().equals(StartActivity.class.getName())) signInScreens[0]++;
                }
                return signInScreens[0] > 1;
            }, 3000);
            assertEquals(1, signInScreens[0]);
            assertEquals("StartActivity", front(app));
        }
    }

    @Test
    public void easyLoginOverrideLinkAtLaunchSignsInAsAChosenGuest() throws Exception {
        StubServer server = new StubServer(Paths.get("stubs/server/data.json"), 0, 0);
        String destination = "127.0.0.1:" + server.dispatchPort();
        // Before the app starts, a guest joins the same group over HTTPS, so the override screen
        // has a guest to list; the test picks the Guest 6 row and expects its account name.
        try (Response guest = new OkHttpClient().newCall(new Request.Builder().url("https://" + destination + "/easylogin")
                .post(new FormBody.Builder().add("tenantId", "1001").add("talkgroupToken", "field-team").build()).build()).execute()) {
            assertEquals(200, guest.code()); // a guest who joined the group earlier on a shared device
        }
        Uri link = Uri.parse("buddycom://easyloginoverride?url=" + Uri.encode(destination) + "&tenantId=1001&groupToken=field-team");
        try (AppUnderTest app = new AppUnderTest(server, new Intent(Intent.ACTION_VIEW, link))) {
            assertTrue(app.idleUntil(() -> front(app).equals("EasyLoginOverrideActivity") && hasText(app.front().getWindow().getDecorView(), "Guest 6"), 15000));
            tapRow(app, app.front().getWindow().getDecorView(), "Guest 6");
            app.click(app.front().findViewById(R.id.loginButton));
            assertTrue(app.idleUntil(() -> "Field team".equals(app.groupShown()), 15000));
            assertEquals("guest6@stub.example", app.engine().getCurrentUserName());
        }
    }

    @Test
    public void qrButtonOpensTheCodeScannerOnTheBackCamera() throws Exception {
        try (AppUnderTest app = new AppUnderTest()) {
            // A back camera with what CameraX reads of it: level, orientation, and a size for the preview and the analysis.
            CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
            shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
            shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
            shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240)).addOutputSize(ImageFormat.PRIVATE, new Size(320, 240)).build());
            shadowOf(app.application().getSystemService(CameraManager.class)).addCamera("0", back);
            assertTrue(app.idleUntil(() -> front(app).equals("StartActivity"), 10000));
            app.click(app.front().findViewById(R.id.qrButton));
            assertTrue(app.idleUntil(() -> front(app).equals("CodeScannerActivity"), 10000));
            // getInstance returns a future; the wait lets it complete so get() does not block.
            ListenableFuture<ProcessCameraProvider> cameras = ProcessCameraProvider.getInstance(app.application());
            assertTrue(app.idleUntil(cameras::isDone, 10000));
            CameraInfo backCamera = cameras.get().getCameraInfo(CameraSelector.DEFAULT_BACK_CAMERA);
            // getCameraState is LiveData, and its current value must reach OPEN.
            assertTrue(app.idleUntil(() -> backCamera.getCameraState().getValue().getType() == CameraState.Type.OPEN, 10000));
        }
    }

    @Test
    public void peerWhoCalledIsChosenFromRecentAsTarget() throws Exception {
        // A RawClient signed in as a second user sends AcquirePeerRttReq with a list holding 1 and
        // then releases; once the app's recentPeerToPeer list is not empty, choosing that peer's
        // row must make user 2 the peer-to-peer target.
        try (AppUnderTest app = new AppUnderTest()) {
            app.signIn(ALICE, "alice-pass");
            assertTrue(app.idleUntil(() -> ready(app.engine().getPeerToPeerChannel()), 10000));
            try (RawClient bob = RawClient.join(app.server().dispatchPort(), "bob@stub.example", "bob-pass", 0, "")) {
                assertEquals(0, RawClient.body(bob.next(LoginTalkGroupRes.class, 5000)).getShort());
                bob.send(new AcquirePeerRttReq(bob.nextPacketId(), Collections.singletonList(1)));
                assertTrue(app.idleUntil(() -> !app.application().recentList.recentPeerToPeer.isEmpty(), 10000));
                bob.send(new ReleasePeerRttReq(bob.nextPacketId()));
            }
            app.click(app.mainActivity().findViewById(R.id.groupText));
            assertTrue(app.idleUntil(() -> front(app).equals("GroupSelectActivity")
                    && app.front().findViewById(R.id.saveButton).isEnabled(), 10000));
            tapRow(app, app.front().getWindow().getDecorView(), "Bob");
            app.click(app.front().findViewById(R.id.saveButton));
            assertTrue(app.idleUntil(() -> app.engine().getPeerToPeerTarget().userId == 2, 10000));
        }
    }

    @Test
    public void favouritePeerIsChosenFromTheFavoritesTab() throws Exception {
        try (AppUnderTest app = new AppUnderTest()) {
            app.signIn(ALICE, "alice-pass");
            // A one-element array carries the callback's result out of the lambda; the wait ends
            // once the callback has run with a non-null result.
            String[] marked = {null};
            app.engine().setPeerFavorite(ALICE, app.engine().getCurrentToken(), 2, (result, status) -> marked[0] = result);
            assertTrue(app.idleUntil(() -> marked[0] != null, 10000));
            app.click(app.mainActivity().findViewById(R.id.groupText));
            assertTrue(app.idleUntil(() -> front(app).equals("GroupSelectActivity")
                    && app.front().findViewById(R.id.saveButton).isEnabled(), 10000));
            // The tab strip is tabLayout's first child, and index 2 is its third tab.
            app.click(((LinearLayout) ((ViewGroup) app.front().findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(2));
            tapRow(app, app.front().getWindow().getDecorView(), "Bob");
            app.click(app.front().findViewById(R.id.saveButton));
            assertTrue(app.idleUntil(() -> app.engine().getPeerToPeerTarget().userId == 2, 10000));
        }
    }

    @Test
    public void terminationNoticeStopsTheEngineAndClosesTheApp() throws Exception { // nothing in the tree posts it yet
        // Posts a TerminationEvent on the default EventBus; the main screen must be finishing and
        // Engine.getInstance must return null.
        try (AppUnderTest app = new AppUnderTest()) {
            app.signIn(ALICE, "alice-pass");
            EventBus.getDefault().post(new TerminationEvent());
            assertTrue(app.idleUntil(() -> app.mainActivity().isFinishing() && Engine.getInstance() == null, 10000));
        }
    }
}
