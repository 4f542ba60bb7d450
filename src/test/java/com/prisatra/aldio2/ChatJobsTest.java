/*
 * End-to-end Robolectric tests of the chat screen and the screens around it. AppUnderTest runs the
 * app against a local server, Alice signs in through the login screen, and Bob is a raw protocol
 * client on the same server who posts entries and reads back what Alice sends. Tests drive views
 * with clicks and touch events, then poll with await, which idles the app for up to ten seconds
 * until a condition holds. The SpokenText shadow records every text handed to TextToSpeech, and
 * the @After method closes Bob, then the app, and empties that shared record.
 */
package com.prisatra.aldio2;

import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prisatra.aldio2.ui.MainActivity;
import com.prisatra.aldio2.ui.MemberListActivity;
import com.prisatra.aldio2.ui.chat.AssistantTranslateActivity;
import com.prisatra.aldio2.ui.chat.EditPhraseActivity;
import com.prisatra.aldio2.ui.metadata.GoogleMetadataReaderDialog;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Arrays;
import stubserver.StubServer;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;
import androidx.core.content.FileProvider;
import com.prisatra.aldio2.ui.DocumentReceiveActivity;
import com.prisatra.aldio2.ui.MyWebViewActivity;
import com.prisatra.aldio2.ui.chat.FullScreenImageActivity;
import com.prisatra.aldio2.ui.chat.FullScreenVideoActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.prisatra.aldiov2engine.outbound.AcquireRttReq;
import com.prisatra.aldiov2engine.outbound.AcquireRttRes;
import com.prisatra.aldiov2engine.outbound.ReleaseRttReq;
import org.robolectric.shadows.ShadowToast;
import com.prisatra.aldiov2engine.outbound.ChatGetUrlReq;
import com.prisatra.aldiov2engine.outbound.ChatGetUrlRes;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisatra.aldio2.base.ChatObject;
import com.prisatra.aldio2.ui.DateTimePickerDialog;
import com.prisatra.aldio2.ui.chat.LargePopActivity;
import com.prisatra.aldio2.ui.chat.MyAdapter;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.chat.ChatEntry;
import com.prisatra.aldiov2engine.notify.ChatEntryAddedNotify;
import com.prisatra.aldiov2engine.outbound.ChatGetEntryByIdReq;
import com.prisatra.aldiov2engine.outbound.ChatGetEntryByIdRes;
import com.prisatra.aldiov2engine.outbound.ChatSendDataReq;
import com.prisatra.aldiov2engine.outbound.ChatSendDataRes;
import com.prisatra.aldiov2engine.outbound.LoginTalkGroupRes;
import com.prisatra.aldiov2engine.outbound.SetSubscribeReq;
import com.prisatra.aldiov2engine.outbound.SetSubscribeRes;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import java8.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubserver.RawClient;

/** Chat, presence, fixed phrases, notices and the large popup, from the app's start with Alice signed in; Bob is a raw client. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatJobsTest.SpokenText.class, qualifiers = "h1000dp")
public class ChatJobsTest {
    /**
     * Set by bob() or by the test itself; close() checks for null because some tests never create
     * one of them.
     */
    private AppUnderTest app;
    /**
     * Bob's raw socket, set only by bob(); tests that build the app themselves leave it null.
     */
    private RawClient bob;

    /**
     * spoken is static, so without the clear, speech from one test would satisfy another test's
     * contains checks.
     */
    @After
    public void close() {
        if (bob != null) bob.close();
        if (app != null) app.close();
        SpokenText.spoken.clear();
    }

    @Test
    public void historyLoadsNewestPageThenOlderPageAndJumpsToDate() throws Exception {
        // bob() builds the app before Bob posts, so all 130 entries are on the server before Alice
        // signs in and fetches history.
        bob();
        for (int i = 1; i <= 130; i++) bobSays(ChatEntry.DataType.ChatText, "line " + i);
        alice();
        await("newest 100 shown", () -> rows().size() == 100 && rows().get(0).id == 31 && "line 130".equals(last().text));
        // A scroll far past the top reaches the first row, which the test expects to load the
        // older page; frames() lets layout and the fetch run.
        chatList().scrollBy(0, -1000000);
        frames();
        await("older page shown", () -> rows().size() == 130 && "line 1".equals(rows().get(0).text));
        chatList().scrollBy(0, 1000000);
        frames();
        app.click(chatView().findViewById(R.id.dateLabel));
        DateTimePickerDialog picker = (DateTimePickerDialog) dialog("dialogSelectDateTime");
        // Date(0) is the epoch, earlier than any entry, so the jump should land on the first
        // stored day with entry 1 on top.
        picker.setDate(new java.util.Date(0));
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await("jumped to the first day", () -> rows().get(0).id == 1);
    }

    @Test
    public void typedTextAndPrefixedCommandsAndStampsAreSentAndPlayedHere() throws Exception {
        bob();
        alice();
        // The placeholder is filled in before sending: Bob reads "Alice", the display name of the
        // signed-in user.
        typeAndSend("hello ${DISPLAYNAME}");
        assertEquals("hello Alice", bobReads(ChatEntry.DataType.ChatText));
        // Texts with a SOUND: or MML: prefix reach Bob as OnloadData, not as ChatText.
        typeAndSend("SOUND:2");
        assertEquals("SOUND:2", bobReads(ChatEntry.DataType.OnloadData));
        // The sound is also played on Alice's device, tracked under the id of her own row.
        await("door bell playing", () -> !rows().isEmpty() && engine().isSoundQueuePlaying(last().id));
        typeAndSend("MML:t120cde");
        assertEquals("MML:t120cde", bobReads(ChatEntry.DataType.OnloadData));
        app.click(chatView().findViewById(R.id.plusButton));
        app.click(dialog("DialogSelectData").findViewById(R.id.alert));
        // Index 1 of the alert choice list is expected to send "ALERT:2".
        pick(dialog("dialogSendOnloadData"), 1);
        assertEquals("ALERT:2", bobReads(ChatEntry.DataType.OnloadData));
        // Four own rows: the text, the sound, the tune and the alert. The direction bit marks the
        // last one as sent by Alice.
        await("own rows shown", () -> rows().size() == 4 && (last().type & ChatObject.TYPE_DIRECTION) != 0);
    }

    @Test
    public void receivedTextNotifiesVibratesAndIsSpokenAsSet() throws Exception {
        bob();
        alice();
        Activity screen = openSetting(R.id.toNotificationSetting);
        // Each click toggles a switch from its default, turning on notify, vibrate, notify in
        // foreground and the voice notice.
        for (int id : new int[] {R.id.onNewMessageSwitch, R.id.vibeOnNewMessageSwitch, R.id.notifyInForegroundSwitch, R.id.voiceNotificationSwitch}) {
            app.click(screen.findViewById(id));
        }
        back();
        bobSays(ChatEntry.DataType.ChatText, "meet at gate 3");
        await("row shown", () -> !rows().isEmpty() && "meet at gate 3".equals(last().text));
        await("spoken", () -> SpokenText.spoken.contains("meet at gate 3"));
        NotificationManager notices = app.application().getSystemService(NotificationManager.class);
        // The notification text is expected to join the group name and Bob's display name.
        await("notified", () -> shadowOf(notices).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).equals("Field team Bob")));
        assertTrue(shadowOf(app.application().getSystemService(Vibrator.class)).isVibrating());
        // A file entry is not spoken as its key; the voice notice is the app's own received-PDF
        // string.
        bobSays(ChatEntry.DataType.OffloadData, "pdf:report");
        await("voice notice", () -> SpokenText.spoken.contains(app.application().getString(R.string.Receive_Pdf)));
    }

    @Test
    public void largePopupShowsEachNewMessageUntilClosed() throws Exception {
        bob();
        alice();
        Activity screen = openSetting(R.id.toChatSetting);
        app.click(screen.findViewById(R.id.largePopSwitch));
        back();
        bobSays(ChatEntry.DataType.ChatText, "first");
        // Both messages arrive before the first popup is closed, so the loop checks that the
        // second waits and shows only after the first is dismissed.
        bobSays(ChatEntry.DataType.ChatText, "second");
        for (String message : new String[] {"first", "second"}) {
            await("popup of " + message, () -> app.front() instanceof LargePopActivity && dialog("DialogLargePop") != null
                    && message.equals(((TextView) dialog("DialogLargePop").findViewById(R.id.newMessage)).getText().toString()));
            app.click(dialog("DialogLargePop").findViewById(R.id.okButton));
        }
        await("popup closed", () -> !(app.front() instanceof LargePopActivity));
        // Once both are acknowledged, no popup is left waiting in the engine.
        assertEquals(0, engine().getLargePopupQueueSize());
    }

    @Test
    public void pickedImageGoesUpThroughTheOffloadUrlAndOpensFullScreen() throws Exception {
        bob();
        alice();
        Uri image = shared("photo.png", pngBytes());
        app.click(chatView().findViewById(R.id.plusButton));
        app.click(dialog("DialogSelectData").findViewById(R.id.image));
        // The document picker belongs to another app, so AppUnderTest does not push it. The test
        // answers for it by handing the result straight to MainActivity.
        Intent picker = started(intent -> Intent.ACTION_OPEN_DOCUMENT.equals(intent.getAction()));
        shadowOf(app.mainActivity()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        app.idle();
        String key = bobReads(ChatEntry.DataType.OffloadData);
        // The store key starts with the file type, here "png:".
        assertTrue(key, key.startsWith("png:"));
        byte[] stored = bobDownloads(key);
        // Bytes 1 to 3 of any PNG file are the ASCII letters PNG, so this checks that the stored
        // bytes are the encoded image.
        assertEquals("PNG", new String(stored, 1, 3, StandardCharsets.US_ASCII));
        await("own image row", () -> !rows().isEmpty() && key.equals(last().path));
        // A tap on the left half of Alice's own image row is expected to open the full-screen
        // viewer.
        tapRow(rows().size() - 1, false);
        await("image opened", () -> app.front() instanceof FullScreenImageActivity);
    }

    @Test
    public void sharedPdfIsSentToTheChosenGroupAndOpensFromChat() throws Exception {
        bob();
        alice();
        byte[] pdf = "%PDF-1.4 stand-in document".getBytes(StandardCharsets.US_ASCII);
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, shared("report.pdf", pdf))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // DocumentReceiveActivity is built outside AppUnderTest's stack, as another app's share
        // would start it. The test therefore clicks its views directly and tears it down itself
        // once it finishes.
        ActivityController<DocumentReceiveActivity> receive = Robolectric.buildActivity(DocumentReceiveActivity.class, share).setup();
        ListView groups = receive.get().findViewById(R.id.groupList);
        // Row 0 of the group list is the group Bob listens to.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        receive.get().findViewById(R.id.sendButton).performClick();
        String key = bobReads(ChatEntry.DataType.OffloadData);
        assertArrayEquals(pdf, bobDownloads(key));
        await("shared file sent", () -> receive.get().isFinishing());
        receive.pause().stop().destroy();
        await("own pdf row", () -> !rows().isEmpty() && key.equals(last().path));
        tapRow(rows().size() - 1, false);
        // Opening the row hands the file to another app with a VIEW intent. Reading its URI back
        // through the content resolver shows the bytes equal the shared ones.
        Intent view = started(intent -> Intent.ACTION_VIEW.equals(intent.getAction()) && "application/pdf".equals(intent.getType()));
        try (InputStream in = app.application().getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(pdf, in.readAllBytes());
        }
    }

    @Test
    public void videoAndVoiceEntriesOpenTheirPlayers() throws Exception {
        bob();
        // Both entries exist before sign-in, so row 0 is the video and row 1 the voice entry.
        bobSays(ChatEntry.DataType.OffloadData, "mp4:clip");
        bobSays(ChatEntry.DataType.Voice, "voice:talk");
        alice();
        await("rows shown", () -> rows().size() == 2);
        tapRow(0, false);
        await("video opened", () -> app.front() instanceof FullScreenVideoActivity);
        // finish() alone leaves the screen on AppUnderTest's stack. The idle pops it and resumes
        // the main screen before the next tap.
        app.front().finish();
        app.idle();
        tapRow(1, false);
        await("voice player shown", () -> dialog("MediaDialogFragment") != null);
    }

    @Test
    public void tappedRowShowsItsTranslationIntoTheChatLanguage() throws Exception {
        bob();
        bobSays(ChatEntry.DataType.ChatText, "bonjour");
        alice();
        // The translation bit marks a row the app offers to translate.
        await("translatable row", () -> rows().size() == 1 && (rows().get(0).type & ChatObject.TYPE_TRANSLATION) != 0);
        // The right half of the bubble is the side that asks for the translation.
        tapRow(0, true);
        // The expected translation names the target language, which is the engine's current chat
        // language.
        String translated = "[stand-in translation to language " + engine().getCurrentChatLanguage() + "] bonjour";
        await("translation shown", () -> rows().get(0).tranlated && rowView(0) != null && translated.contentEquals(
                ((TextView) chatList().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chatText)).getText()));
    }

    @Test
    public void talkOfTheGroupIsAVoiceRecordThatTheDialogPlays() throws Exception {
        bob();
        // Bob takes the talk right, sends voice and releases it. The test then expects one voice
        // record of 1200 ms in Alice's chat.
        bob.send(new AcquireRttReq(bob.nextPacketId()));
        bob.next(AcquireRttRes.class, 5000);
        TalkJobsTest.speak(bob, null, 60);
        bob.send(new ReleaseRttReq(bob.nextPacketId()));
        alice();
        await("voice row", () -> rows().size() == 1 && rows().get(0).duration == 1200);
        tapRow(0, false);
        // The player is a private field of the dialog fragment, read by reflection once it exists.
        await("player ready", () -> dialog("MediaDialogFragment") != null && AppUnderTest.field(fragment("MediaDialogFragment"), "exoPlayer") != null);
        ExoPlayer player = (ExoPlayer) AppUnderTest.field(fragment("MediaDialogFragment"), "exoPlayer");
        // Before playback, the label shows position 0 over the 1.2 s duration.
        assertEquals("00:00.000 / 00:01.200", ((TextView) dialog("MediaDialogFragment").findViewById(R.id.timeLabel)).getText().toString());
        await("played to the end", () -> player.getPlaybackState() == Player.STATE_ENDED);
        // The player's reported duration may differ from the record by up to 20 ms and still pass.
        assertEquals(1200, player.getDuration(), 20);
    }

    @Test
    public void longTapPinsListsUnpinsAndCopies() throws Exception {
        bob();
        bobSays(ChatEntry.DataType.ChatText, "gate code 4711");
        alice();
        await("row shown", () -> rows().size() == 1);
        // Each long tap opens a fresh menu dialog, so pin, unpin and copy each start with one.
        longTapRow(0);
        app.click(dialog("DialogChatLongTap").findViewById(R.id.pin_chat));
        await("pinned", () -> (rows().get(0).type & ChatObject.TYPE_PINNED) != 0);
        app.click(chatView().findViewById(R.id.plusButton));
        app.click(dialog("DialogSelectData").findViewById(R.id.pinned));
        RecyclerView pinned = dialog("DialogPinnedChat").findViewById(R.id.recyclerView1);
        // The pinned list holds exactly the one pinned row.
        assertEquals(1, pinned.getAdapter().getItemCount());
        ((DialogFragment) fragment("DialogPinnedChat")).dismiss();
        longTapRow(0);
        app.click(dialog("DialogChatLongTap").findViewById(R.id.unpin_chat));
        await("unpinned", () -> (rows().get(0).type & ChatObject.TYPE_PINNED) == 0);
        longTapRow(0);
        app.click(dialog("DialogChatLongTap").findViewById(R.id.copy_text));
        ClipboardManager clipboard = app.application().getSystemService(ClipboardManager.class);
        // Copy puts the row's text in the first item of the primary clip.
        assertEquals("gate code 4711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void filterShowsOnlyTheChosenTypes() throws Exception {
        bob();
        // The app flags are changed on the server before Alice signs in.
        app.server().setApps(Const.APPS_TYPE.Reserved1.getValue());
        bobSays(ChatEntry.DataType.ChatText, "text one");
        bobSays(ChatEntry.DataType.OnloadData, "SOUND:1");
        bobSays(ChatEntry.DataType.ChatText, "text two");
        alice();
        await("all rows", () -> rows().size() == 3);
        // The filter button opens the filter dialog. Turning on the on-load data option and
        // applying it should leave only the SOUND entry.
        app.click(chatView().findViewById(R.id.includeFilterSetting));
        ListView options = dialog("DialogChatFilterSetting").findViewById(R.id.filterOptionList);
        ((CompoundButton) options.findViewWithTag(Const.TALK_RECORD_FILTER_OPTION.ONLOAD_DATA.getValue() + 0).findViewById(R.id.filterSwitch)).setChecked(true);
        app.click(dialog("DialogChatFilterSetting").findViewById(R.id.applyFilteringButton));
        await("only the sound row", () -> rows().size() == 1 && "SOUND:1".equals(rows().get(0).text));
    }

    @Test
    public void uriRowOpensTheBrowserOrTheInAppViewer() throws Exception {
        bob();
        bobSays(ChatEntry.DataType.OnloadData, "URI:https://example.org/page");
        alice();
        await("row shown", () -> rows().size() == 1);
        // With no setting changed, the link goes out to another app as a VIEW intent.
        tapRow(0, false);
        assertEquals(Uri.parse("https://example.org/page"), started(intent -> Intent.ACTION_VIEW.equals(intent.getAction())).getData());
        ResolveInfo chrome = new ResolveInfo();
        chrome.activityInfo = new ActivityInfo();
        chrome.activityInfo.packageName = "com.android.chrome";
        chrome.activityInfo.name = "Main";
        // The package manager now resolves the link's VIEW intent to a browser package; the in-app
        // viewer setting is tested with that in place.
        shadowOf(app.application().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")), chrome);
        Activity screen = openSetting(R.id.toChatSetting);
        // Turns on opening links inside the app, so the same tap should start MyWebViewActivity
        // with the link in its "url" extra.
        app.click(screen.findViewById(R.id.frameOpenInternal));
        back();
        tapRow(0, false);
        await("in-app viewer", () -> app.front() instanceof MyWebViewActivity);
        assertEquals("https://example.org/page", app.front().getIntent().getStringExtra("url"));
    }

    @Test
    public void swipedRowIsForwardedOverUdp() throws Exception {
        bob();
        bobSays(ChatEntry.DataType.ChatText, "forward me");
        alice();
        Activity screen = openSetting(R.id.toChatSetting);
        // Turns on swipe mode, then sets the forward host to the loopback address through the text
        // dialog.
        app.click(screen.findViewById(R.id.switchSwipeMode));
        app.click(screen.findViewById(R.id.areaSwipeForwardHost));
        Dialog host = dialog("DialogTextEditFragment");
        ((EditText) host.findViewById(R.id.editTextName)).setText("127.0.0.1");
        app.click(host.findViewById(R.id.saveButton));
        back();
        await("row shown", () -> rows().size() == 1);
        // The socket is bound before the swipe so the datagram has a listener. The app is expected
        // to send to port 1971 on the host set above.
        try (DatagramSocket lan = new DatagramSocket(1971, InetAddress.getByName("127.0.0.1"))) {
            // With a five-second timeout, receive throws instead of blocking forever if nothing is
            // forwarded.
            lan.setSoTimeout(5000);
            // Called for its side effect: it scrolls to row 0 and lays it out, so the view holder
            // used below is not null.
            rowView(0);
            swipe(chatList().findViewHolderForAdapterPosition(0).itemView);
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            lan.receive(packet);
            // Only the received length is decoded, not the whole 2048-byte buffer.
            JSONObject forwarded = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            assertEquals("forward me", forwarded.getString("text"));
            assertEquals("Bob", forwarded.getString("sender"));
        }
    }

    @Test
    public void liveTranslationScreenSwapsLanguagesAndShowsAndSpeaksTheTranslation() throws Exception {
        bob();
        // Turns on the translation app for the tenant, so the chat sheet offers the live
        // translation screen.
        app.server().setApps(Const.APPS_TYPE.Translate.getValue());
        alice();
        app.click(chatView().findViewById(R.id.plusButton));
        app.click(dialog("DialogSelectData").findViewById(R.id.toTranslate));
        await("translation screen", () -> app.front() instanceof AssistantTranslateActivity);
        short source = engine().getSourceLanguageIndex(), target = engine().getTargetLanguageIndex();
        app.click(app.front().findViewById(R.id.swapLanguageButton));
        // After the swap, the source holds the old target and the target holds the old source.
        assertEquals(Arrays.asList(target, source), Arrays.asList(engine().getSourceLanguageIndex(), engine().getTargetLanguageIndex()));
        assertTrue(engine().getAssistantTranslateActive());
        app.click(app.front().findViewById(R.id.originTextEditButton));
        EditText origin = app.front().findViewById(R.id.originText);
        origin.setText("good morning");
        // Pressing done on the keyboard submits the text for translation.
        origin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.idle();
        // The target is now the old source index, so the expected translation names that index.
        String translated = "[stand-in translation to language " + source + "] good morning";
        await("translation shown", () -> translated.contentEquals(((TextView) app.front().findViewById(R.id.translatedText)).getText()));
        await("and spoken", () -> SpokenText.spoken.contains(translated));
    }

    @Test
    public void templatePhraseIsFilledInBeforeItIsSent() throws Exception {
        bob();
        alice();
        // The ${NUMBER} placeholder stops the send and opens the template editor instead.
        typeAndSend("Arrive in ${NUMBER} min");
        await("template editor", () -> app.front() instanceof EditPhraseActivity);
        TextView phrase = app.front().findViewById(R.id.phraseArea);
        Spanned text = (Spanned) phrase.getText();
        // Tapping the first clickable span opens the input for that placeholder; once confirmed,
        // 15 replaces it.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(phrase);
        ((EditText) app.front().findViewById(R.id.editText)).setText("15");
        app.click(app.front().findViewById(R.id.confirm_button));
        app.click(app.front().findViewById(R.id.sendButton));
        assertEquals("Arrive in 15 min", bobReads(ChatEntry.DataType.ChatText));
        // The sent text is also spoken on Alice's device.
        assertTrue(SpokenText.spoken.contains("Arrive in 15 min"));
    }

    @Test
    public void memberListShowsPresenceFiltersOpensTheMenuAndSharesTheGroupLink() throws Exception {
        bob();
        alice();
        openMemberList();
        // The list is expected to show the bot, Bob and Carol from the server's data.
        await("member list", () -> app.front() instanceof MemberListActivity && names().containsAll(Arrays.asList("Helpdesk bot", "Bob", "Carol")));
        ListView members = app.front().findViewById(R.id.memberListView);
        EditText search = app.front().findViewById(R.id.filterText);
        // Searching "car" keeps Carol and hides Bob. Clearing the search restores the full list
        // and shows the easy-login button.
        search.setText("car");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.idle();
        assertFalse(names().contains("Bob"));
        assertTrue(names().contains("Carol"));
        app.click(app.front().findViewById(R.id.clear_button));
        await("easy login shown", () -> app.front().findViewById(R.id.easy_login_button).isShown());
        app.click(app.front().findViewById(R.id.easy_login_button));
        app.click(dialog("DialogEasyLoginFromClient").findViewById(R.id.copyLinkButton));
        String link = app.application().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link ends with the tenant id and the group's path name.
        assertTrue(link, link.endsWith("/1001/field-team"));
        ((DialogFragment) fragment("DialogEasyLoginFromClient")).dismiss();
        // The row is looked up by name because header rows also take places in the list.
        int bobRow = names().indexOf("Bob");
        members.performItemClick(members.getAdapter().getView(bobRow, null, members), bobRow, bobRow);
        app.idle();
        // The phone entry turns fully opaque once Bob's number is known; the test waits for that
        // before tapping it.
        await("phone known", () -> dialog("member_menu").findViewById(R.id.phoneText).getAlpha() == 1f);
        app.click(dialog("member_menu").findViewById(R.id.phone));
        assertEquals(Uri.parse("tel:+81-3-0000-0002"), started(intent -> Intent.ACTION_DIAL.equals(intent.getAction())).getData());
        app.click(dialog("member_menu").findViewById(R.id.favorite));
        await("now a favourite", () -> app.application().getString(R.string.Remove_Favorite)
                .equals(((TextView) dialog("member_menu").findViewById(R.id.favoriteText)).getText().toString()));
        app.click(dialog("member_menu").findViewById(R.id.peerToPeer));
        await("peer chosen", () -> !(app.front() instanceof MemberListActivity));
        // Choosing peer-to-peer closes the list and makes Bob, user id 2, the target.
        assertEquals(2, engine().getPeerToPeerTarget().userId);
    }

    @Test
    public void chatbotChosenFromTheMemberListGetsTheChat() throws Exception {
        bob();
        alice();
        openMemberList();
        await("bot listed", () -> app.front() instanceof MemberListActivity && names().contains("Helpdesk bot"));
        ListView members = app.front().findViewById(R.id.memberListView);
        int botRow = names().indexOf("Helpdesk bot");
        members.performItemClick(members.getAdapter().getView(botRow, null, members), botRow, botRow);
        // Picking the bot closes the list and makes its id the peer-to-peer target; the engine
        // also knows that id as a chat bot.
        await("bot is the peer", () -> !(app.front() instanceof MemberListActivity) && engine().getPeerToPeerTarget().userId == 900);
        assertTrue(engine().isChatBot(900));
        typeAndSend("reset my password");
        // The bot's reply comes back as a second row after Alice's own text.
        await("bot's answer", () -> rows().size() == 2 && "reset my password".equals(rows().get(0).text)
                && "Helpdesk bot (a stand-in, no AI service here) got: reset my password".equals(last().text));
    }

    @Test
    public void messageToAnAssistantTheTenantNoLongerOffersIsReportedUnsent() throws Exception {
        bob();
        // The assistant app is on at sign-in, so the member list shows the assistant entry.
        app.server().setApps(Const.APPS_TYPE.ChatGPT.getValue());
        alice();
        openMemberList();
        String assistant = app.application().getString(R.string.Assistant_Member);
        await("assistant listed", () -> app.front() instanceof MemberListActivity && names().contains(assistant));
        ListView members = app.front().findViewById(R.id.memberListView);
        int row = names().indexOf(assistant);
        members.performItemClick(members.getAdapter().getView(row, null, members), row, row);
        await("assistant is the peer", () -> !(app.front() instanceof MemberListActivity)
                && engine().getPeerToPeerTarget().userId == Const.ASSISTANT_USERID.ChatGPT.getValue());
        // The app is withdrawn after the assistant was chosen, so the next message is expected to
        // fail with the offline toast.
        app.server().setApps(0);
        typeAndSend("what time is it");
        await("told", () -> app.application().getString(R.string.Failed_To_Send_Chat_Cause_By_Offline).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fixedPhraseSetInSettingsIsSentFromTheSubButtonAndTheChatSheet() throws Exception {
        bob();
        alice();
        Activity common = openSetting(R.id.toCommonSetting);
        app.click(common.findViewById(R.id.toFixedPhrase));
        ListView slots = app.front().findViewById(R.id.fixedPhraseList);
        // Item 1 opens the editor for phrase slot 1.
        slots.performItemClick(slots.getAdapter().getView(1, null, slots), 1, 1);
        app.idle();
        Activity edit = app.front();
        app.click(edit.findViewById(R.id.addButton));
        // The add dialog's text choice opens the text editor dialog; saving it adds "On my way" as
        // the first part.
        app.click(dialog("dialogAddPhrase").findViewById(R.id.text));
        ((EditText) dialog("dialogPhraseEditText").findViewById(R.id.editTextArea)).setText("On my way");
        app.click(dialog("dialogPhraseEditText").findViewById(R.id.saveButton));
        app.click(edit.findViewById(R.id.addButton));
        app.click(dialog("dialogAddPhrase").findViewById(R.id.sound));
        // Item 0 of the sound list adds "SOUND:1" as the second part.
        pick(dialog("dialogSelectSound"), 0);
        ListView parts = edit.findViewById(R.id.editPhraseList);
        // Tapping row 0's edit area opens the title dialog for the slot.
        parts.getAdapter().getView(0, null, parts).findViewById(R.id.editArea).performClick();
        app.idle();
        ((EditText) dialog("dialogPhraseEditTitle").findViewById(R.id.editTitle)).setText("Coming");
        app.click(dialog("dialogPhraseEditTitle").findViewById(R.id.saveButton));
        // The slot keeps its parts in the order they were added.
        assertArrayEquals(new String[] {"On my way", "SOUND:1"}, engine().getFixedPhrases()[1]);
        assertEquals("Coming", engine().getFixedPhraseTitles()[1]);
        back();
        // Puts the sub button in the mode where it offers fixed phrases; the idle lets the talk
        // screen pick up the change.
        app.application().settings.set("Common.subButtonMode", 8);
        app.idle();
        sendPhraseFromSubButton(1);
        assertEquals("On my way", bobReads(ChatEntry.DataType.ChatText));
        // The parts reach Bob as separate entries in slot order: the text first, then the sound.
        assertEquals("SOUND:1", bobReads(ChatEntry.DataType.OnloadData));
        assertTrue(SpokenText.spoken.contains("On my way"));
        // The sub button sits on the talk tab, so the test goes back to the chat tab to use the
        // chat sheet.
        chatTab();
        app.click(chatView().findViewById(R.id.plusButton));
        app.click(dialog("DialogSelectData").findViewById(R.id.fixedPhrase));
        // The chat sheet lists the same slots, so index 1 sends the same phrase.
        pick(dialog("dialogSendFixedPhrase"), 1);
        assertEquals("On my way", bobReads(ChatEntry.DataType.ChatText));
    }

    @Test
    public void fixedPhraseOfMmlThenTextPlaysTheTuneToItsEndThenSpeaksTheText() throws Exception {
        // There is no Bob here; the phrase is only played on Alice's device.
        app = new AppUnderTest();
        alice();
        engine().setFixedPhrase(0, new String[] {"MML:t240cdefg", "tune played"});
        app.application().settings.set("Common.subButtonMode", 8);
        app.idle();
        sendPhraseFromSubButton(0);
        // The text part follows the tune, so it is spoken only once the tune has finished.
        await("text spoken after the tune", () -> SpokenText.spoken.contains("tune played"));
        // The MML player is reached through private fields; its future holds TRUE after a tune
        // completes.
        Object player = AppUnderTest.field(AppUnderTest.field(engine(), "soundQueueManager"), "mml_player");
        // getNow(null) gives null while the future is still pending, so this fails unless the tune
        // has already completed.
        assertEquals(Boolean.TRUE, ((CompletableFuture<?>) AppUnderTest.field(player, "future")).getNow(null));
    }

    @Test
    public void fixedPhraseWhoseTuneDoesNotCompileIsSpokenAndLaterTunesStillPlay() throws Exception {
        app = new AppUnderTest();
        alice();
        // Slot 0 holds a tune that does not compile and slot 1 holds a valid one.
        engine().setFixedPhrase(0, new String[] {"MML:c,d,e,f", "bad tune skipped"});
        engine().setFixedPhrase(1, new String[] {"MML:t240cdefg", "tune played"});
        app.application().settings.set("Common.subButtonMode", 8);
        app.idle();
        sendPhraseFromSubButton(0);
        // The text after the bad tune is still spoken, so the bad tune does not block the queue.
        await("text spoken after the tune that does not compile", () -> SpokenText.spoken.contains("bad tune skipped"));
        sendPhraseFromSubButton(1);
        await("later tune played, then its text spoken", () -> SpokenText.spoken.contains("tune played"));
        Object player = AppUnderTest.field(AppUnderTest.field(engine(), "soundQueueManager"), "mml_player");
        assertEquals(Boolean.TRUE, ((CompletableFuture<?>) AppUnderTest.field(player, "future")).getNow(null));
    }

    @Test
    public void fixedStatusEditAndLanguageChoiceReachTheEngineAndServer() throws Exception {
        bob();
        alice();
        Activity common = openSetting(R.id.toCommonSetting);
        app.click(common.findViewById(R.id.toFixedStatus));
        ListView statuses = app.front().findViewById(R.id.fixedStatusList);
        // Row 0 of the status list opens the edit dialog for status 0.
        statuses.performItemClick(statuses.getAdapter().getView(0, null, statuses), 0, 0);
        app.idle();
        ((EditText) dialog("dialogFixedStatus").findViewById(R.id.editTextArea)).setText("At the depot");
        app.click(dialog("dialogFixedStatus").findViewById(R.id.saveButton));
        assertEquals("At the depot", engine().getFixedStatuses()[0]);
        back();
        Activity languages = openSetting(R.id.toLanguageSetting);
        ListView list = languages.findViewById(R.id.languageList);
        // Each row is built from the adapter and matched by its shown name, so the test needs no
        // fixed position for French.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            if ("French".equals(((TextView) view.findViewById(R.id.subLanguageName)).getText().toString())) {
                list.performItemClick(view, row, row);
            }
        }
        app.idle();
        // The test expects French to be language index 7.
        assertEquals(7, engine().getCurrentChatLanguage());
        back();
        chatTab();
        typeAndSend("bonjour");
        // The notify body starts with the new entry's id as a long, which is then fetched to read
        // its language index.
        long id = RawClient.body(bob.next(ChatEntryAddedNotify.class, 5000)).getLong();
        assertEquals(7, bobCall(new ChatGetEntryByIdReq(bob.nextPacketId(), id, id), ChatGetEntryByIdRes.class).getEntries().get(0).languageIndex);
    }

    @Test
    public void nfcTagAndScannedBarcodeArePostedToChat() throws Exception {
        // Set before bob() builds the app, so the app sees an NFC feature from its start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        bob();
        alice();
        // In sub-button mode 1, a click is expected to put the NFC adapter into reader mode.
        app.application().settings.set("Common.subButtonMode", 1);
        app.idle();
        app.click(app.application().talkFragment.getView().findViewById(R.id.subButton));
        // nfcAdapter is a private field of MainActivity, so it is read by reflection.
        Field adapter = MainActivity.class.getDeclaredField("nfcAdapter");
        adapter.setAccessible(true);
        NfcAdapter nfc = (NfcAdapter) adapter.get(app.mainActivity());
        assertTrue(shadowOf(nfc).isInReaderMode());
        // Tag has no public constructor. The hidden createMockTag builds one from a 4-byte id with
        // no technologies.
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[] {0x04, (byte) 0xa2, 0x1f, 0x7c}, new int[0], new Bundle[0], 0L);
        shadowOf(nfc).dispatchTagDiscovered(tag);
        // The id is posted as lower-case hex: 0x04, 0xa2, 0x1f and 0x7c give "04a21f7c".
        assertEquals("RFID:04a21f7c", bobReads(ChatEntry.DataType.OnloadData));
        // Mode 7 is expected to open the barcode scanner dialog.
        app.application().settings.set("Common.subButtonMode", 7);
        app.idle();
        app.click(app.application().talkFragment.getView().findViewById(R.id.subButton));
        Dialog scanner = app.mainActivity().getSupportFragmentManager().findFragmentByTag("GoogleMetadataReaderDialog") instanceof DialogFragment
                ? ((DialogFragment) app.mainActivity().getSupportFragmentManager().findFragmentByTag("GoogleMetadataReaderDialog")).getDialog() : null;
        assertNotNull(scanner);
        SurfaceView preview = scanner.findViewById(R.id.previewSurface);
        // The test calls surfaceCreated on every callback itself, as a device would when the
        // preview surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Field camera = GoogleMetadataReaderDialog.class.getDeclaredField("camera");
        camera.setAccessible(true);
        // The dialog's camera is read by reflection and fed one preview frame showing the QR code.
        shadowOf((Camera) camera.get(app.mainActivity().getSupportFragmentManager().findFragmentByTag("GoogleMetadataReaderDialog")))
                .invokePreviewCallback(nv21Frame("PART-4711"));
        app.idle();
        // scanAll posts what was read as "META:QR@" followed by the text.
        app.click(scanner.findViewById(R.id.scanAll));
        assertEquals("META:QR@PART-4711", bobReads(ChatEntry.DataType.OnloadData));
    }

    @Test
    public void subButtonOpensTheLinkedAppAndLocksTheScreenWithANumber() throws Exception {
        bob();
        alice();
        // Names the linked app's package and class; mode 2 is expected to start that component.
        app.application().settings.set("Common.linkPackageName", "com.example.scanner");
        app.application().settings.set("Common.linkClassName", "com.example.scanner.Main");
        app.application().settings.set("Common.subButtonMode", 2);
        app.idle();
        View sub = app.application().talkFragment.getView().findViewById(R.id.subButton);
        app.click(sub);
        assertEquals("com.example.scanner.Main", started(intent -> intent.getComponent() != null
                && "com.example.scanner".equals(intent.getComponent().getPackageName())).getComponent().getClassName());
        app.application().settings.set("Common.subButtonMode", 6);
        app.idle();
        app.click(sub);
        ((EditText) dialog("DialogUILockInput").findViewById(R.id.editTextArea)).setText("12a");
        app.click(dialog("DialogUILockInput").findViewById(R.id.saveButton));
        assertTrue(dialog("DialogUILockInput").findViewById(R.id.attentionText).isShown());
        ((EditText) dialog("DialogUILockInput").findViewById(R.id.editTextArea)).setText("2580");
        app.click(dialog("DialogUILockInput").findViewById(R.id.saveButton));
        // A locked screen disables the settings button.
        assertFalse(app.mainActivity().findViewById(R.id.settingButton).isEnabled());
        // Entering the same number again unlocks the screen.
        app.click(sub);
        ((EditText) dialog("DialogUILockInput").findViewById(R.id.editTextArea)).setText("2580");
        app.click(dialog("DialogUILockInput").findViewById(R.id.saveButton));
        assertTrue(app.mainActivity().findViewById(R.id.settingButton).isEnabled());
    }

    @Test
    public void pushedAlertMarksItsGroupUntilTheGroupIsSwitchedTo() throws Exception {
        bob();
        // The app from bob() is closed so it can be relaunched with a push intent; Bob's socket
        // stays open until close().
        app.close();
        // The extras name the alert and its tenant and group, as a push would deliver them.
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("alert", "ALERT:1").putExtra("tenantId", 1001).putExtra("groupId", 20);
        app = new AppUnderTest(new StubServer(Paths.get("stubs/server/data.json"), 0, 0), push);
        alice();
        await("alert group marked", () -> engine().containsAlertGroups(1001, 20) && app.mainActivity().findViewById(R.id.alertIcon).isShown());
        // The test accepts either a sound still playing or no speech yet.
        assertTrue(engine().isSoundQueuePlaying(-1) || SpokenText.spoken.isEmpty());
        // Remote action 7 with param 0 is expected to switch to the alert group and so clear its
        // mark.
        engine().requestRemoteAction(7, 0);
        await("mark cleared", () -> engine().getAlertGroupHashSet().isEmpty() && !app.mainActivity().findViewById(R.id.alertIcon).isShown());
    }

    // ---------------------------------------------------------------- helpers

    private Engine engine() { return app.engine(); }

    /**
     * signIn waits for the talk screen and both sockets, then the chat tab is opened.
     */
    private void alice() {
        app.signIn("alice@stub.example", "alice-pass");
        chatTab();
    }

    private void chatTab() {
        TabLayout tabs = app.mainActivity().findViewById(R.id.tabLayout);
        // Tab 1 is the chat tab that chatView and chatList read.
        tabs.getTabAt(1).select();
        frames();
    }

    /** Lets the screen draw: the clock moves on so layout passes and animations run. */
    private void frames() {
        // Advances the main looper by 500 ms so posted layout and animation work comes due, then
        // lets AppUnderTest handle whatever that started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        app.idle();
    }

    /** Taps the member area once the talk screen follows the group's presence (it takes the list the member screen asks for). */
    private void openMemberList() {
        // Waits until the primary channel's private presence callback has been set.
        await("presence followed", () -> AppUnderTest.field(engine().getPrimaryChannel(), "presenceCallback") != null);
        app.click(app.application().talkFragment.getView().findViewById(R.id.memberArea));
    }

    /** Closes the screens over the main one, as the back button would. */
    private void back() {
        // Finishing alone leaves a screen on AppUnderTest's stack. Each idle pops it and resumes
        // the one below, so the loop ends at MainActivity.
        while (app.front() != app.mainActivity()) {
            app.front().finish();
            app.idle();
        }
    }

    /** Bob on the group's voice socket, subscribed to its chat. */
    private void bob() throws Exception {
        app = new AppUnderTest();
        // Bob joins on the server's dispatch port with his own account.
        bob = RawClient.join(app.server().dispatchPort(), "bob@stub.example", "bob-pass", 10, "");
        // The login reply's body starts with a short result code, 0 for success.
        assertEquals(0, RawClient.body(bob.next(LoginTalkGroupRes.class, 5000)).getShort());
        // Subscribing to the chat purpose lets Bob receive the ChatEntryAddedNotify packets that
        // bobReads waits for.
        bob.send(new SetSubscribeReq(bob.nextPacketId(), Const.ChannelPurpose.Chat, (byte) 1));
        bob.next(SetSubscribeRes.class, 5000);
    }

    private <T extends Packet> T bobCall(Packet request, Class<T> reply) throws Exception {
        bob.send(request);
        // next returns the raw reply bytes, waiting up to 5 s. They are parsed into a response
        // packet and cast to the class asked for.
        return reply.cast(Packet.newResponsePacket(ByteBuffer.wrap(bob.next(reply, 5000)), null));
    }

    private long bobSays(ChatEntry.DataType type, String data) throws Exception {
        // The reply's result code must be 0; its server id is the entry's id on the server.
        ChatSendDataRes sent = bobCall(new ChatSendDataReq(bob.nextPacketId(), 1L, type, data, null), ChatSendDataRes.class);
        assertEquals(0, sent.getResultCode());
        return sent.getServerId();
    }

    /** The next entry pushed to Bob's socket, read back by id; its type must match. */
    private String bobReads(ChatEntry.DataType type) throws Exception {
        // Blocks up to 5 s for the next notify. Each call consumes one, so the calls must follow
        // the order in which the entries are sent.
        long id = RawClient.body(bob.next(ChatEntryAddedNotify.class, 5000)).getLong();
        // The range id..id asks for exactly that one entry.
        ChatEntry entry = bobCall(new ChatGetEntryByIdReq(bob.nextPacketId(), id, id), ChatGetEntryByIdRes.class).getEntries().get(0);
        assertEquals(type, entry.dataType);
        return entry.data;
    }

    private View chatView() { return app.application().chatFragment.getView(); }

    private RecyclerView chatList() { return chatView().findViewById(R.id.recyclerView1); }

    /**
     * Copies the adapter's list, so a later change by the app does not alter what a check is
     * reading.
     */
    private List<ChatObject> rows() { return new ArrayList<>(((MyAdapter) chatList().getAdapter()).dataSet); }

    /** The dialog of the fragment with this tag on the front screen, or null. */
    private Dialog dialog(String tag) {
        // Returns null instead of throwing when the front screen has no fragment manager or the
        // fragment is not a dialog, so await conditions can poll it.
        if (!(app.front() instanceof FragmentActivity)) return null;
        Fragment fragment = ((FragmentActivity) app.front()).getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
    }

    /** Taps the talk screen's sub button (in fixed-phrase mode) and picks the phrase at this index. */
    private void sendPhraseFromSubButton(int index) {
        app.click(app.application().talkFragment.getView().findViewById(R.id.subButton));
        // The phrase choice list opens on the main screen as dialogSendFixedPhrase.
        pick(dialog("dialogSendFixedPhrase"), index);
    }

    /** Taps an item of a dialog's choice list. */
    private void pick(Dialog dialog, int index) {
        ListView items = ((AlertDialog) dialog).getListView();
        // performItemClick runs the list's item listener with a freshly built row view, as a tap
        // on that row would.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        app.idle();
    }

    private Fragment fragment(String tag) {
        // Unlike dialog(), this throws ClassCastException if the front screen is not a
        // FragmentActivity.
        return ((FragmentActivity) app.front()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The activity the app asks to start (to other apps too) that matches, waited for; others are passed over. */
    private Intent started(Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        app.idleUntil(() -> {
            // Each round drains every started activity recorded so far. Intents that do not match
            // are dropped, and a later match replaces an earlier one.
            for (Intent intent; (intent = shadowOf(app.application()).getNextStartedActivity()) != null; ) {
                if (match.test(intent)) found[0] = intent;
            }
            return found[0] != null;
        }, 10000);
        // The false result of idleUntil after 10 s is not checked; a null found[0] is what fails
        // the test.
        if (found[0] == null) throw new AssertionError("not started");
        return found[0];
    }

    /** A file of the app's cache shared through its FileProvider, as another app would hand one over. */
    private Uri shared(String name, byte[] bytes) throws Exception {
        File file = new File(app.application().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        // The authority must match a FileProvider in the app's manifest, and the cache dir must be
        // among its paths, or getUriForFile throws.
        return FileProvider.getUriForFile(app.application(), app.application().getPackageName() + ".fileprovider", file);
    }

    private static byte[] pngBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 30 bitmap; PNG is lossless, so the quality of 100 has no effect.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** What the offload store holds for an entry, fetched as Bob through the URL the comm server gives him. */
    private byte[] bobDownloads(String key) throws Exception {
        long id = 0;
        // Entry ids are probed upward from 1 until one holds the key, so the scan relies on the
        // key already being stored.
        for (long i = 1; id == 0; i++) {
            ChatEntry entry = bobCall(new ChatGetEntryByIdReq(bob.nextPacketId(), i, i), ChatGetEntryByIdRes.class).getEntries().get(0);
            if (key.equals(entry.data)) id = i;
        }
        // The comm server hands out a download URL for the entry's offload data, which is then
        // fetched over HTTP.
        ChatGetUrlRes url = bobCall(new ChatGetUrlReq(bob.nextPacketId(), id, ChatEntry.DataType.OffloadData.getValue()), ChatGetUrlRes.class);
        assertEquals(0, url.getResultCode());
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url.getUrl()).build()).execute()) {
            return response.body().bytes();
        }
    }

    private View rowView(int position) {
        // Scrolling and then letting frames run lays the row out, so a view holder exists for the
        // position.
        chatList().scrollToPosition(position);
        frames();
        RecyclerView.ViewHolder holder = chatList().findViewHolderForAdapterPosition(position);
        RecyclerView l = chatList();
        // When the row is still not laid out, the message gives the list's size, state and front
        // screen.
        assertNotNull("row " + position + " not laid out " + l.getWidth() + "x" + l.getHeight() + " children " + l.getChildCount() + " items " + l.getAdapter().getItemCount()
                + " laid " + l.isLaidOut() + " attached " + l.isAttachedToWindow() + " shown " + l.isShown() + " front " + app.front() + " req " + l.isLayoutRequested(), holder);
        return holder.itemView.findViewById(R.id.bubble);
    }

    /** A tap on the left or right half of a row's bubble. */
    private void tapRow(int position, boolean rightHalf) {
        View bubble = rowView(position);
        long now = SystemClock.uptimeMillis();
        // The touch lands one pixel in from the left or right edge and one pixel below the top,
        // with down and up at the same spot 20 ms apart.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rightHalf ? bubble.getWidth() - 1 : 1, 1, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, rightHalf ? bubble.getWidth() - 1 : 1, 1, 0));
        app.idle();
    }

    private void longTapRow(int position) {
        // A long click dispatched straight to the bubble, not a timed touch.
        rowView(position).performLongClick();
        app.idle();
    }

    /** A finger drag across the row to the right, as the list's swipe helper reads it. */
    private void swipe(View row) {
        RecyclerView list = chatList();
        // The drag runs along the row's vertical middle, in the list's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of a tenth of the list's width each: with a 1000-pixel list, the finger
            // goes from 10 to 1010, past the right edge, in 100 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 10 + step * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 10 + list.getWidth(), y, 0));
        // Two seconds of looper time let the settle work after the drag finish before AppUnderTest
        // idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.idle();
    }

    /** The names shown in the member list, headers as "". */
    private List<String> names() {
        ListView members = app.front().findViewById(R.id.memberListView);
        List<String> names = new ArrayList<>();
        for (int row = 0; row < members.getAdapter().getCount(); row++) {
            // Header rows have no displayName view, which is why they come back as "".
            TextView name = members.getAdapter().getView(row, null, members).findViewById(R.id.displayName);
            names.add(name == null ? "" : name.getText().toString());
        }
        return names;
    }

    /** A 1280x720 NV21 camera frame showing the text as a QR code. */
    private static byte[] nv21Frame(String text) throws Exception {
        // Encodes the text as a 400 by 400 matrix of modules.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 holds a full-size Y plane of 1280 x 720 = 921600 bytes, then interleaved chroma at
        // half that size: 1382400 bytes in all.
        byte[] frame = new byte[1280 * 720 * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        // All luma starts white, and a chroma value of 0x80 is neutral, so the frame is grey
        // scale.
        Arrays.fill(frame, 1280 * 720, frame.length, (byte) 0x80);
        for (int y = 0; y < 400; y++) {
            // Dark modules become black luma at offset (440, 160), which centres the 400-pixel
            // code: (1280 - 400) / 2 = 440 and (720 - 400) / 2 = 160.
            for (int x = 0; x < 400; x++) if (code.get(x, y)) frame[(y + 160) * 1280 + x + 440] = 0;
        }
        return frame;
    }

    /** Opens a settings screen from the gear in the header and the settings list. */
    private Activity openSetting(int item) {
        // The settings list opens as its own screen, which AppUnderTest pushes before the item is
        // clicked.
        app.click(app.mainActivity().findViewById(R.id.settingButton));
        app.click(app.front().findViewById(item));
        return app.front();
    }

    private ChatObject last() {
        List<ChatObject> rows = rows();
        // Throws on an empty list, so conditions check rows() first.
        return rows.get(rows.size() - 1);
    }

    /** Types into the chat field and taps the send button (the talk button turns into it when text is typed). */
    private void typeAndSend(String text) {
        ((EditText) chatView().findViewById(R.id.editText)).setText(text);
        // The button is touched at (5, 5) of its own area, down then up 50 ms later; the idle
        // carries out the send.
        View fab = chatView().findViewById(R.id.fab);
        long now = SystemClock.uptimeMillis();
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        app.idle();
    }

    private void await(String what, BooleanSupplier condition) {
        // Fails with the label when the condition is still false after 10 s.
        assertTrue("timed out: " + what, app.idleUntil(condition, 10000));
    }

    /** Keeps every text any TextToSpeech of the app is asked to speak. */
    @Implements(TextToSpeech.class)
    public static class SpokenText extends ShadowTextToSpeech {
        /**
         * A copy-on-write list, so a contains check can iterate it while a text is being added.
         */
        static final List<String> spoken = new CopyOnWriteArrayList<>();

        /** A device's speech engine reports itself ready once bound. */
        @Implementation
        @Override
        protected int initTts() {
            // The listener is posted rather than called, so onInit runs on the main looper after
            // the constructor returns.
            new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
            return TextToSpeech.SUCCESS;
        }

        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            // Recorded before delegating, so the text is kept whatever the shadow's speak returns.
            spoken.add(text.toString());
            return super.speak(text, queueMode, params, utteranceId);
        }
    }
}
