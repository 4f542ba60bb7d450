/*
 * Runs as an Android service that holds the long-lived parts of a push-to-talk client in one
 * place. onCreate builds the connection manager, chat and map clients, sound queue, camera,
 * accessory and body-button managers, and onDestroy tears them down. Most public methods forward
 * to those helpers or write a request packet on a CommServerChannel, and the UI reaches the
 * service through the static instance or the LocalBinder. Dispatch-server HTTP calls share one
 * OkHttpClient and report a short status code on the main thread, while channel requests either
 * just write a packet or return a CompletableFuture. The service also keeps the user's sound, VOX,
 * button, fixed-phrase and policy settings in fields, and posts EventBus events when alerts,
 * rights or the dispatch address change.
 */
package com.prisatra.aldiov2engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.prisatra.aldiov2engine.accessory.AccessoryManager;
import com.prisatra.aldiov2engine.accessory.PTTDevice;
import com.prisatra.aldiov2engine.audio.SilencePlayer;
import com.prisatra.aldiov2engine.audio.SoundQueueManager;
import com.prisatra.aldiov2engine.base.ChatCallback;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.ConnectionManager;
import com.prisatra.aldiov2engine.base.DeviceAttribute;
import com.prisatra.aldiov2engine.base.FormattedTemplateKey;
import com.prisatra.aldiov2engine.base.GroupEntry;
import com.prisatra.aldiov2engine.base.HelpLinkSetting;
import com.prisatra.aldiov2engine.base.LatLng;
import com.prisatra.aldiov2engine.base.LocationCallback;
import com.prisatra.aldiov2engine.base.MobileBluetoothInfo;
import com.prisatra.aldiov2engine.base.MobileNetworkInfo;
import com.prisatra.aldiov2engine.base.ModifiedRange;
import com.prisatra.aldiov2engine.base.PresenceCallback;
import com.prisatra.aldiov2engine.base.SystemSoundState;
import com.prisatra.aldiov2engine.base.Talker;
import com.prisatra.aldiov2engine.base.User;
import com.prisatra.aldiov2engine.base.VideoCallback;
import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.base.cipher.CryptInputStream;
import com.prisatra.aldiov2engine.body.BodyManager;
import com.prisatra.aldiov2engine.chat.AlertSoundQueue;
import com.prisatra.aldiov2engine.chat.BaseSoundQueue;
import com.prisatra.aldiov2engine.chat.ChatClient;
import com.prisatra.aldiov2engine.chat.ChatEntry;
import com.prisatra.aldiov2engine.chat.LargePopupQueue;
import com.prisatra.aldiov2engine.chat.MediaSoundQueue;
import com.prisatra.aldiov2engine.chat.MmlSoundQueue;
import com.prisatra.aldiov2engine.chat.TTSSoundQueue;
import com.prisatra.aldiov2engine.events.AudioRouteChangeEvent;
import com.prisatra.aldiov2engine.events.BluetoothAlertEvent;
import com.prisatra.aldiov2engine.events.BtConnectionStateChangeEvent;
import com.prisatra.aldiov2engine.events.ChangeAlertGroupsEvent;
import com.prisatra.aldiov2engine.events.ControlReceiverAppStatusNotificationEvent;
import com.prisatra.aldiov2engine.events.DispatchURLChangedEvent;
import com.prisatra.aldiov2engine.events.GroupSwitchEvent;
import com.prisatra.aldiov2engine.events.HeadSetPlugEvent;
import com.prisatra.aldiov2engine.events.RightChangedEvent;
import com.prisatra.aldiov2engine.events.ShowLargePopupEvent;
import com.prisatra.aldiov2engine.excamera.CameraManager;
import com.prisatra.aldiov2engine.mapImageOverlay.MapImageOverlayClient;
import com.prisatra.aldiov2engine.outbound.ChangeUserStatusReq;
import com.prisatra.aldiov2engine.outbound.ChatGetEntryByIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetMaxIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetMinIdByDatetimeRes;
import com.prisatra.aldiov2engine.outbound.ChatGetMinIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetOffloadURLRes;
import com.prisatra.aldiov2engine.outbound.ChatGetUrlRes;
import com.prisatra.aldiov2engine.outbound.ChatSendDataRes;
import com.prisatra.aldiov2engine.outbound.ChatTranslateRes;
import com.prisatra.aldiov2engine.outbound.GetCommLimitedReq;
import com.prisatra.aldiov2engine.outbound.GetGroupUrlReq;
import com.prisatra.aldiov2engine.outbound.GetMapImageOverlayUrlRes;
import com.prisatra.aldiov2engine.outbound.GetUserOnlineStateReq;
import com.prisatra.aldiov2engine.outbound.LocationGetListReq;
import com.prisatra.aldiov2engine.outbound.LocationGetUserReq;
import com.prisatra.aldiov2engine.outbound.PinnedChatAddRes;
import com.prisatra.aldiov2engine.outbound.PinnedChatGetEntryListRes;
import com.prisatra.aldiov2engine.outbound.PinnedChatRemoveRes;
import com.prisatra.aldiov2engine.outbound.PresenceGetListReq;
import com.prisatra.aldiov2engine.outbound.PresenceGetNumberReq;
import com.prisatra.aldiov2engine.outbound.SetLanguageReq;
import com.prisatra.aldiov2engine.outbound.SetSubscribeReq;
import com.prisatra.aldiov2engine.outbound.SetSubscribeRes;
import com.prisatra.aldiov2engine.outbound.SetUserStatusReq;
import com.prisatra.aldiov2engine.outbound.thirdai.ChatBotGetListReq;
import com.prisatra.aldiov2engine.receiver.AldioPTTReceiver;
import com.prisatra.aldiov2engine.receiver.PhoneStateReceiver;
import com.prisatra.aldiov2engine.util.Endpoint;
import com.prisatra.aldiov2engine.util.TextSubstitutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import java8.util.concurrent.CompletableFuture;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * The engine service. The UI starts it as a foreground service and binds it; it owns the
 * connections, chat, sounds and accessories and keeps the user's talk settings.
 */
public class Engine extends Service {

    /**
     * engineState is private, so its only writers are onCreate (Started), setupUser (UserSet),
     * connectAll (Connected), logout (Cleared) and the public setEngineState; Initialized and
     * FirstAuth are reached only through that setter.
     */
    public enum EngineState { Started, Initialized, FirstAuth, Cleared, UserSet, Connected }
    /**
     * result is the response body, or null on a transport failure or an empty body, and status is
     * the code chosen by request(); for offload uploads result carries the upload URL instead of a
     * body.
     */
    public interface StringResultListener { void onResponse(String result, short status); }
    /**
     * Hands back the sequence number with wall-clock start and end times in milliseconds, so
     * latency is end minus start; for example, start 1000 and end 1085 give 85 ms.
     */
    public interface StringLatencyResultListener { void onResponse(int seq, long start, long end, short status); }
    /**
     * stream is the open response body and is valid only inside the callback, because
     * downloadStream closes the response when onResponse returns; on failure it is null with
     * status -6.
     */
    public interface StreamResultListener { void onResponse(InputStream stream, String url, short status); }

    /**
     * Returned by onBind, so a client bound in the same process calls getService and then uses the
     * Engine object directly.
     */
    public class LocalBinder extends Binder {
        public Engine getService() { return Engine.this; }
    }

    /**
     * Only a start intent with this action promotes the service to the foreground; a START_STICKY
     * restart delivers a null intent and skips that step.
     */
    private static final String ACTION_START = "com.prisatra.aldio2.STARTSERVICE";
    private static final String CHANNEL_SERVICE = "engine";
    private static final String CHANNEL_NOTICE = "notice";
    /**
     * Shared by startForeground and updateServiceNotification, so each update replaces the ongoing
     * notice; noticeId starts at this value and is pre-incremented, so message notices never take
     * this id.
     */
    private static final int FOREGROUND_ID = 1;
    /**
     * Sets the size of both fixed-phrase tables and the span of button actions 100 to 119, each of
     * which sends the phrase at its offset from 100.
     */
    private static final int FIXED_PHRASE_COUNT = 20;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the service is
     * created and after it is destroyed.
     */
    private static Engine instance;

    /**
     * Remembers the user's VOX choice, so pauseVox can switch VOX off and resumeVox can switch it
     * back on only when the user had it enabled.
     */
    public boolean useVox;
    public boolean backgroundMic;
    public boolean isFirstChatBotFetch = true;
    /**
     * True while an on-screen hold talk runs; stopTalk and stopScreenHoldTalk both reset it, so
     * any stop path through them clears it.
     */
    public boolean pttScreenHolding;
    public AccessoryManager accessoryManager;

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * One OkHttpClient is used for dispatch-server calls, offload uploads and downloads, and is
     * handed to other components through getWebsocketClient; it is built with a 10 s connect
     * timeout and a 30 s read timeout.
     */
    private OkHttpClient websocketClient;
    private ConnectionManager connectionManager;
    private ChatClient chatClient;
    private SoundQueueManager soundQueueManager;
    private MapImageOverlayClient mapImageOverlayClient;
    private TextSubstitutor textSubstitutor;
    private CameraManager cameraManager;
    private BodyManager bodyManager;
    private SilencePlayer silencePlayer;
    private PhoneStateReceiver phoneStateReceiver;
    private SettingInterface settingInterface;
    private PowerManager.WakeLock wakeLock;
    private AudioFocusRequest audioFocusRequest;
    private int noticeId = FOREGROUND_ID;
    /**
     * Becomes true only after startForeground, and updateServiceNotification checks it, so the
     * ongoing notice is never reposted before the service is in the foreground.
     */
    private boolean foreground;

    /**
     * Volatile, so a state written on one thread is seen by readers on other threads without
     * locking.
     */
    private volatile EngineState engineState = EngineState.Started;
    /**
     * Starts at the built-in dispatch host; setDispatchServerAddress replaces it, and every data
     * request reads it at call time.
     */
    private Endpoint dispatchServerAddress = Endpoint.of(Host.DISPATCH_URL);
    /**
     * Endpoints per tenant, filled by setOtherTenantDispatchServerAddress; looking up a tenant
     * that was never set returns null.
     */
    private final Map<Integer, Endpoint> otherTenantDispatchServerAddress = new HashMap<>();

    /**
     * Policy text in one of the formats listContains accepts; it is null until set and again after
     * logout, and every check on a null list is false.
     */
    private String rights;
    private String publishInformations;
    /**
     * apps and tenantOption are bit masks that checkApps and checkTenantOption test with a bitwise
     * AND; logout resets both to 0, so every such check then fails.
     */
    private int apps;
    private short tenantOption;
    /**
     * An empty string means no address is set; the setter maps null to empty, so
     * publishStatusViaIntent can call isEmpty safely.
     */
    private String publishStatusViaIntentAddress = "";

    /**
     * Records which receivers are registered, so registering one twice, or unregistering one that
     * was never registered, makes no framework call.
     */
    private final Set<AldioPTTReceiver> internalReceivers = new HashSet<>();
    /**
     * soundState fills this map lazily, one entry per sound type; the map is also the lock for
     * creating entries and for releasing the players in onDestroy.
     */
    private final Map<Const.SystemSoundType, SystemSoundState> systemSounds = new EnumMap<>(Const.SystemSoundType.class);
    /**
     * In this class masterEnabled gates only playSystemSound, and a forced sound bypasses it.
     */
    private boolean masterEnabled = true, voiceEnabled = true, voiceOffHookEnabled = true;
    private boolean reactionEnabled = true, effectEnabled = true, alertEnabled = true;
    /**
     * Volumes are percentages with 100 as full scale; playSystemSound and getDuplicateVoiceVolume
     * both divide by 100.
     */
    private int voiceVolume = 100, voiceOffHookVolume = 100, duplicateVolumeScale = 100, micVolume = 100;
    private int reactionVolume = 100, effectVolume = 100, alertVolume = 100, echoVolume = 100;
    private boolean canEcho;
    /**
     * The VOX values are held here for readers elsewhere; voxDisconnectTime is in milliseconds and
     * defaults to 1000.
     */
    private int voxMode, voxSensitivity, voxLevel, voxDisconnectTime = 1000;
    private long fttDetectTime;
    /**
     * While set, a press on a talk button plays the Fail sound instead of starting talk, but a
     * release in hold mode still stops talk.
     */
    private boolean speechRestricted;
    private boolean voiceNotificationEnabled = true, talkAutoEndEnabled = true;

    /**
     * Button tables are indexed by button number: the action list picks the action and the
     * target-id list gives the assistant used by action 6. The tables start empty, so valueAt
     * returns action 0 for every button, and action 0 does nothing.
     */
    private int[] defaultServerButtonActionList = new int[0], buttonActionList = new int[0], buttonTargetIdList = new int[0];
    private int[] mfbActions = new int[0], mfbTargetIdList = new int[0];
    /**
     * Settings for the main and media buttons, kept for other components; performButtonAction
     * never reads them.
     */
    private int mainButtonAction = 1, mainButtonLongAction, mediaButtonAction = 1;
    private int mainButtonTargetId, mainButtonLongTargetId, mediaButtonTargetId;
    private int bleButtonMode;

    /**
     * Twenty slots, each an array of parts that sendFixedPhrase sends as separate messages; a slot
     * with zero parts counts as unset.
     */
    private String[][] fixedPhrases = new String[FIXED_PHRASE_COUNT][0];
    /**
     * onCreate fills every title with an empty string, so each starts non-null.
     */
    private String[] fixedPhraseTitles = new String[FIXED_PHRASE_COUNT];
    private String[] fixedStatuses = new String[0];

    private int chatSubscribeMode;
    /**
     * Only one chat listener at a time; while it is null, incoming chat events reach nobody.
     */
    private ChatCallback chatCallback;
    private VideoCallback videoCallback;
    /**
     * Guarded by its own monitor, because isChatBot can run while the list is being cleared or
     * filled.
     */
    private final List<Integer> chatBotIdList = new ArrayList<>();
    private List<Talker> currentTalkers = new ArrayList<>();
    private String currentGroupName;
    private int currentTalkGroupId;
    /**
     * Guarded by the Engine monitor through the synchronized accessors and the block in logout.
     */
    private final Deque<LargePopupQueue> largePopupQueue = new ArrayDeque<>();
    private boolean largePopupShowing, bluetoothAlertShowing, assistantDialogShowing, assistantTranslateActive;
    /**
     * Holds keys of the form tenantId-groupId for groups that raised an alert and are not yet
     * talked or listened to; for example, tenant 3 and group 42 give the key 3-42.
     */
    private final HashSet<String> alertGroups = new HashSet<>();

    public static Engine getInstance() { return instance; }

    // ---------------------------------------------------------------- service lifecycle

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Fills the titles before any UI can read them, so a title is an empty string rather than
        // null.
        Arrays.fill(fixedPhraseTitles, "");
        websocketClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
        // The channels must exist before onStartCommand posts the foreground notice on the service
        // channel.
        createNotificationChannels();
        chatClient = new ChatClient(this);
        mapImageOverlayClient = new MapImageOverlayClient(this);
        textSubstitutor = new TextSubstitutor(this);
        soundQueueManager = new SoundQueueManager(this);
        cameraManager = new CameraManager(this);
        silencePlayer = new SilencePlayer();
        accessoryManager = new AccessoryManager(this);
        bodyManager = new BodyManager(this);
        // Created after the other helpers, so they already exist when its constructor runs.
        connectionManager = new ConnectionManager(this);
        // Needs the accessory manager, so it is built after it and then registered for call-state
        // changes.
        phoneStateReceiver = new PhoneStateReceiver(this, accessoryManager);
        listenPhoneState(PhoneStateListener.LISTEN_CALL_STATE);
        engineState = EngineState.Started;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // foreground is set only after startForeground returns, so updateServiceNotification never
        // posts earlier. START_STICKY asks the system to recreate the service after it is killed.
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            startForeground(FOREGROUND_ID, buildServiceNotification(getString(R.string.app_name)));
            foreground = true;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return binder; }

    @Override
    public void onDestroy() {
        // Teardown runs in this order: status publishing, then both microphone users, then every
        // connection, phone-state listening and accessories, then audio.
        connectionManager.stopPublishStatusViaIntent();
        // VOX and the background mic share the recorder; the microphone stops with the service.
        pauseVox();
        pauseBackgroundMic();
        connectionManager.closeAllAndClear();
        listenPhoneState(PhoneStateListener.LISTEN_NONE);
        accessoryManager.stopPTTDevices();
        accessoryManager.unregisterReceivers();
        soundQueueManager.release();
        silencePlayer.dispose();
        // Each player is released and set to null under the map lock, so a later playSystemSound
        // finds no player and returns without playing.
        synchronized (systemSounds) {
            for (SystemSoundState state : systemSounds.values()) {
                if (state.mediaPlayer != null) {
                    state.mediaPlayer.release();
                    state.mediaPlayer = null;
                }
            }
        }
        // Releases any partial wake lock still held.
        setStayAwakeMode(0);
        stopForeground(true);
        // Cleared before super.onDestroy, so getInstance stops returning the dying service.
        instance = null;
        super.onDestroy();
    }

    /**
     * Registers the receiver for the given events, or unregisters it with LISTEN_NONE; a
     * SecurityException is swallowed, so startup and teardown go on without the permission.
     */
    private void listenPhoneState(int events) {
        try {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateReceiver, events);
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted: calls are then not detected.
        }
    }

    /**
     * The service channel is IMPORTANCE_LOW, so the ongoing notice stays quiet; the notice channel
     * is IMPORTANCE_HIGH for the messages posted by notify.
     */
    private void createNotificationChannels() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_SERVICE, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_NOTICE, getString(R.string.New_Message), NotificationManager.IMPORTANCE_HIGH));
    }

    private Notification buildServiceNotification(String text) {
        return new NotificationCompat.Builder(this, CHANNEL_SERVICE).setSmallIcon(notificationIcon())
                .setContentTitle(getString(R.string.app_name)).setContentText(text)
                .setContentIntent(launchIntent()).setOngoing(true).build();
    }

    /**
     * Uses the application icon, or a platform speak icon when the application declares none (icon
     * id 0).
     */
    private int notificationIcon() {
        int icon = getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.ic_btn_speak_now;
    }

    /**
     * Returns null when the package has no launcher activity, and the notices are then built
     * without a tap action. FLAG_IMMUTABLE supplies the mutability flag that newer Android
     * versions require on pending intents.
     */
    private PendingIntent launchIntent() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) return null;
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public EngineState getEngineState() { return engineState; }
    public void setEngineState(EngineState state) { engineState = state; }
    public void setSettingInterface(SettingInterface settingInterface) { this.settingInterface = settingInterface; }

    /** Takes the media buttons back for this app when its screen returns. */
    public void onActivityResume() { accessoryManager.activateMediaSession(); }

    /**
     * Any non-zero mode holds a single partial wake lock, which keeps the CPU running with the
     * screen off. Calls do not stack: modes 2 then 1 still hold one lock, and a single call with 0
     * releases it.
     */
    public void setStayAwakeMode(int mode) {
        if (mode != 0 && wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "aldio:engine");
            wakeLock.acquire();
        } else if (mode == 0 && wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void setPreferredNetwork(int preferredNetwork) { connectionManager.setPreferredNetwork(preferredNetwork); }

    /**
     * The set makes registration idempotent. The receiver is registered as exported, so broadcasts
     * from other apps can reach it.
     */
    public void registerInternalReceiver(AldioPTTReceiver receiver, IntentFilter filter) {
        if (internalReceivers.add(receiver)) {
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        }
    }

    public void unregisterInternalReceiver(AldioPTTReceiver receiver) {
        if (internalReceivers.remove(receiver)) {
            unregisterReceiver(receiver);
        }
    }

    // ---------------------------------------------------------------- dispatch server and HTTP

    public OkHttpClient getWebsocketClient() { return websocketClient; }
    public Endpoint getDispatchServerAddress() { return dispatchServerAddress; }

    /**
     * Compares with the old address before replacing it, so DispatchURLChangedEvent is posted only
     * when the address differs; address must be non-null because equals is called on it.
     */
    public void setDispatchServerAddress(String address) {
        boolean changed = !address.equals(dispatchServerAddress.getAddress());
        dispatchServerAddress = Endpoint.of(address);
        if (changed) {
            EventBus.getDefault().post(new DispatchURLChangedEvent(address));
        }
    }

    public Endpoint getOtherTenantDispatchServerAddress(int tenantId) { return otherTenantDispatchServerAddress.get(tenantId); }

    public void setOtherTenantDispatchServerAddress(int tenantId, String address) {
        otherTenantDispatchServerAddress.put(tenantId, Endpoint.of(address));
    }

    /** Login-type calls report the HTTP code (200 = done), -2001 for a server outage and -1004 for no connection. */
    private void loginRequest(String address, String path, FormBody form, Map<String, String> query, StringResultListener listener) {
        request(address, path, form, query, true, listener);
    }

    /** Data calls report 0 on HTTP 200, -2001 for a server outage, -5 for a refused token and -6 otherwise. */
    private void dataRequest(String address, String path, FormBody form, Map<String, String> query, StringResultListener listener) {
        request(address, path, form, query, false, listener);
    }

    private void request(String address, String path, FormBody form, Map<String, String> query, boolean login, StringResultListener listener) {
        Endpoint endpoint = Endpoint.of(address);
        HttpUrl.Builder url = new HttpUrl.Builder().scheme(Host.HTTP_SCHEME).host(endpoint.getHost()).port(endpoint.getPort()).addPathSegment(path);
        if (query != null) {
            for (Map.Entry<String, String> e : query.entrySet()) url.addQueryParameter(e.getKey(), e.getValue());
        }
        Request.Builder request = new Request.Builder().url(url.build());
        if (form != null) request.post(form);
        websocketClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread before posting, because string() consumes
                // and closes it.
                String body = response.body() != null ? response.body().string() : null;
                int code = response.code();
                short status;
                // For example, 503 gives -2001 for both kinds. A code of 200 gives 200 for a login
                // call and 0 for a data call. A code of 401 gives 401 for a login call and -5 for
                // a data call, and 404 gives -6 for a data call.
                if (code == 502 || code == 503) status = -2001;
                else if (login) status = (short) code;
                else status = code == 200 ? 0 : (code == 401 || code == 403) ? (short) -5 : (short) -6;
                // Listeners of request() always run on the main thread through mainHandler.
                if (listener != null) mainHandler.post(() -> listener.onResponse(body, status));
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure has no HTTP code, so a login call reports -1004 and a data
                // call -6, each with a null body.
                if (listener != null) mainHandler.post(() -> listener.onResponse(null, login ? (short) -1004 : (short) -6));
            }
        });
    }

    /**
     * Arguments alternate key and value; a pair with a null value is dropped and an odd trailing
     * key is ignored. For example, params("a","1","b",null,"c") yields {a=1}.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Builds a URL-encoded form body from the map; field order follows HashMap iteration.
     */
    private static FormBody form(Map<String, String> values) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> e : values.entrySet()) builder.add(e.getKey(), e.getValue());
        return builder.build();
    }

    /**
     * Each login-type call POSTs to the dispatchUrl passed in, not to the stored address, so it
     * works before setDispatchServerAddress has run.
     */
    public void login2(String dispatchUrl, String username, String hashedPassword, StringResultListener listener) {
        loginRequest(dispatchUrl, "login", form(params("username", username, "password", hashedPassword)), null, listener);
    }

    public void loginSecondPhase2(String dispatchUrl, String username, String jwtToken, String confirmKey, String code, StringResultListener listener) {
        loginRequest(dispatchUrl, "loginsecondphase", form(params("username", username, "jwtToken", jwtToken, "confirmKey", confirmKey, "code", code)), null, listener);
    }

    public void loginOverride2(String dispatchUrl, String jwtToken, StringResultListener listener) {
        loginRequest(dispatchUrl, "loginoverride", form(params("jwtToken", jwtToken)), null, listener);
    }

    public void loginWithDeviceId(String dispatchUrl, String jwtToken, String deviceId, StringResultListener listener) {
        loginRequest(dispatchUrl, "logindevice", form(params("jwtToken", jwtToken, "deviceId", deviceId)), null, listener);
    }

    public void issueDeviceId(String dispatchUrl, String jwtToken, StringResultListener listener) {
        loginRequest(dispatchUrl, "issuedeviceid", form(params("jwtToken", jwtToken)), null, listener);
    }

    public void easyLogin2(String dispatchUrl, int tenantId, String talkgroupToken, StringResultListener listener) {
        loginRequest(dispatchUrl, "easylogin", form(params("tenantId", String.valueOf(tenantId), "talkgroupToken", talkgroupToken)), null, listener);
    }

    public void easyLoginOverride2(String dispatchUrl, int talkgroupTenantId, int userId, String talkgroupToken, StringResultListener listener) {
        loginRequest(dispatchUrl, "easyloginoverride", form(params("talkgroupTenantId", String.valueOf(talkgroupTenantId),
                "userId", String.valueOf(userId), "talkgroupToken", talkgroupToken)), null, listener);
    }

    /**
     * No form is given, so this call is a GET with the tenant and token in the query string.
     */
    public void getMemberListForEasyLogin(String dispatchUrl, int tenantId, String talkgroupToken, StringResultListener listener) {
        loginRequest(dispatchUrl, "easyloginmembers", null, params("tenantId", String.valueOf(tenantId), "talkgroupToken", talkgroupToken), listener);
    }

    /**
     * Uses the stored dispatch address, so the built-in host answers until an address is set.
     */
    public void lookupDispatchServerUrl(int tenantId, StringResultListener listener) {
        dataRequest(dispatchServerAddress.getAddress(), "lookupdispatchurl", null, params("tenantId", String.valueOf(tenantId)), listener);
    }

    /**
     * Each CRC and the flags go into the query as decimal strings; the reply body is passed to the
     * listener as received.
     */
    public void getServerSettingsAndUserSettings(String username, String token, long crcServerSettings, long crcRestrictions, long crcRights,
                                                 long crcPublishInformations, long crcHelpLinkSetting, int apps, short tenantOption, StringResultListener listener) {
        dataRequest(dispatchServerAddress.getAddress(), "serversettings", null, params("username", username, "token", token,
                "crcServerSettings", String.valueOf(crcServerSettings), "crcRestrictions", String.valueOf(crcRestrictions),
                "crcRights", String.valueOf(crcRights), "crcPublishInformations", String.valueOf(crcPublishInformations),
                "crcHelpLinkSetting", String.valueOf(crcHelpLinkSetting), "apps", String.valueOf(apps),
                "tenantOption", String.valueOf(tenantOption)), listener);
    }

    /**
     * The ids are joined with commas; an empty list sends an empty talkgroups value, since only
     * null values are dropped.
     */
    public void getTalkGroupListRoute(String username, String token, List<String> talkGroupIds, StringResultListener listener) {
        dataRequest(dispatchServerAddress.getAddress(), "talkgrouplist", null,
                params("username", username, "token", token, "talkgroups", String.join(",", talkGroupIds)), listener);
    }

    public void getTalkGroupListFiltered(String username, String token, String keyword, StringResultListener listener) {
        dataRequest(dispatchServerAddress.getAddress(), "talkgrouplistfiltered", null, params("username", username, "token", token, "keyword", keyword), listener);
    }

    /**
     * Serializes the attribute to JSON with Gson as a form field, while the credentials travel in
     * the query string.
     */
    public void uploadDeviceAttribute(DeviceAttribute deviceAttribute, String username, String token, StringResultListener listener) {
        dataRequest(dispatchServerAddress.getAddress(), "deviceattribute", form(params("deviceAttribute", gson.toJson(deviceAttribute))),
                params("username", username, "token", token), listener);
    }

    public void getPhoneNumber(String username, String token, int targetUserId, StringResultListener listener) {
        dataRequest(dispatchServerAddress.getAddress(), "phonenumber", null, params("username", username, "token", token, "targetUserId", String.valueOf(targetUserId)), listener);
    }

    /**
     * Same path as setPeerFavorite; this call is a GET with a query, while the setter POSTs a
     * form.
     */
    public void getPeerFavorite(String username, String token, int targetUserId, StringResultListener listener) {
        dataRequest(dispatchServerAddress.getAddress(), "peerfavorite", null, params("username", username, "token", token, "targetUserId", String.valueOf(targetUserId)), listener);
    }

    /** Toggles the favourite mark; the reply tells the new state. */
    public void setPeerFavorite(String username, String token, int targetUserId, StringResultListener listener) {
        dataRequest(dispatchServerAddress.getAddress(), "peerfavorite", form(params("username", username, "token", token, "targetUserId", String.valueOf(targetUserId))), null, listener);
    }

    /**
     * start is taken before the call is queued and end when the reply reaches the main thread, so
     * the span includes queueing and main-thread delay.
     */
    public void getNetworkSpeedTest(int seq, StringLatencyResultListener listener) {
        long start = System.currentTimeMillis();
        dataRequest(dispatchServerAddress.getAddress(), "networkspeedtest", null, params("seq", String.valueOf(seq)),
                (result, status) -> listener.onResponse(seq, start, System.currentTimeMillis(), status));
    }

    /** Ends this user's session on the server and here (the caller signs in anew afterwards). */
    public void logoutUser(String username, String token, StringResultListener listener) {
        logout(false);
        connectionManager.logout(username, token, listener == null ? null : (result, status) -> mainHandler.post(() -> listener.onResponse(result, status)));
    }

    /** Closes every channel and forgets the user; with notifyServer the session is ended on the server too. */
    public void logout(boolean notifyServer) {
        // Done first, before talk is stopped, the channels are closed and the user is cleared.
        if (notifyServer && connectionManager.getCurrentUserName() != null) {
            connectionManager.logout();
        }
        connectionManager.stopTalk();
        connectionManager.closeAllAndClear();
        connectionManager.clearUser();
        // Server settings and restrictions are reset to empty strings and the help link to null,
        // through settingInterface; these calls do nothing when no interface is set.
        setServerSettings("");
        setRestrictions("");
        setHelpLinkSetting(null);
        rights = null;
        publishInformations = null;
        apps = 0;
        tenantOption = 0;
        alertGroups.clear();
        // Under the Engine monitor, like the synchronized popup-queue accessors.
        synchronized (this) { largePopupQueue.clear(); }
        engineState = EngineState.Cleared;
    }

    // ---------------------------------------------------------------- user

    public CompletableFuture<Boolean> setupUser(String username, String token, int tenantId, int userId, String userStatus,
                                                short voiceLanguage, short chatLanguage, short videoLanguage) {
        // The state becomes UserSet as soon as setup is asked for; callers wait on the returned
        // future for the outcome.
        engineState = EngineState.UserSet;
        return connectionManager.setupUser(username, token, tenantId, userId, userStatus, voiceLanguage, chatLanguage, videoLanguage);
    }

    public String getCurrentUserName() { return connectionManager.getCurrentUserName(); }
    public String getCurrentShortUserName() { return connectionManager.getCurrentShortUserName(); }
    public String getCurrentDisplayName() { return connectionManager.getCurrentDisplayName(); }

    /**
     * For example, name Ann and status Busy give "Ann (Busy)"; a null or empty status leaves the
     * name alone.
     */
    public String getCurrentDisplayNameWithStatus() {
        String status = getCurrentStatus();
        return getCurrentDisplayName() + (status == null || status.isEmpty() ? "" : " (" + status + ")");
    }

    public String getDomainName() { return connectionManager.getDomainName(); }
    public String getCurrentToken() { return connectionManager.getToken(); }
    public int getCurrentTenantId() { return connectionManager.getCurrentTenantId(); }
    public int getCurrentUserId() { return connectionManager.getCurrentUserId(); }
    public String getCurrentStatus() { return connectionManager.getCurrentUserStatus(); }
    public String getUserStatus() { return connectionManager.getCurrentUserStatus(); }
    public void updateDisplayName(String displayName) { connectionManager.updateDisplayName(displayName); }

    public void setLanguage(short voiceLanguage, short chatLanguage, short videoLanguage) {
        connectionManager.setLanguage(voiceLanguage, chatLanguage, videoLanguage);
    }

    public short getCurrentChatLanguage() { return connectionManager.getCurrentChatLanguage(); }

    // ---------------------------------------------------------------- talk groups and channels

    public void connectAll(HashMap<Long, GroupEntry> groups) {
        // Marks the state Connected right after asking to connect, not when the channels finish
        // logging in.
        connectionManager.connectAll(groups);
        engineState = EngineState.Connected;
    }

    public void setTalkGroupAllList(HashMap<Long, GroupEntry> groups) { connectionManager.setTalkGroupAllList(groups); }
    public HashMap<Long, GroupEntry> getCurrentTalkGroupList() { return connectionManager.getCurrentTalkGroupList(); }
    public HashMap<Long, GroupEntry> getCurrentTalkGroupAllList() { return connectionManager.getCurrentTalkGroupAllList(); }
    /**
     * Returns null while there is no talk-group list, so the connection manager is not asked.
     */
    public CommServerChannel getChannel(long id, Const.ChannelPurpose purpose) {
        return getCurrentTalkGroupList() == null ? null : connectionManager.getChannelById(id, purpose);
    }
    public CommServerChannel getPrimaryChannel() { return connectionManager.getPrimaryChannel(); }
    public CommServerChannel getSecondaryChannel() { return connectionManager.getSecondaryChannel(); }
    public CommServerChannel getPeerToPeerChannel() { return connectionManager.getPeerToPeerChannel(); }
    public CommServerChannel getActiveChannel() { return connectionManager.getActiveChannel(); }
    /**
     * These checks compare references, and a null channel never matches.
     */
    public boolean isActiveChannel(CommServerChannel channel) { return channel != null && channel == getActiveChannel(); }
    public boolean isPrimaryChannel(CommServerChannel channel) { return channel != null && channel == getPrimaryChannel(); }
    public boolean isPeerToPeerChannel(CommServerChannel channel) { return channel != null && channel == getPeerToPeerChannel(); }
    public boolean isPeerToPeer() { return connectionManager.isPeerToPeer(); }
    public User getPeerToPeerTarget() { return connectionManager.getPeerToPeerTarget(); }

    public void setPeerToPeerTarget(int tenantId, int userId, String displayName) {
        connectionManager.setPeerToPeerTarget(tenantId, userId, displayName);
    }

    /**
     * Narrows the long ids to int by a cast, so values outside the int range wrap.
     */
    public void setPeerToPeerTarget(long tenantId, long userId, String displayName) {
        setPeerToPeerTarget((int) tenantId, (int) userId, displayName);
    }

    public String getCurrentTargetName() { return connectionManager.getCurrentTargetName(); }
    public void updateE2EEPassword(long channelId, String password) { connectionManager.updateE2EEPassword(channelId, password); }

    public void onLoginTalkgroupCompleted(CommServerChannel channel, short status, String displayName) {
        connectionManager.onLoginComplete(channel, status, displayName);
    }

    /** The foreground notice shows the talk target while connected and "Offline" when its channel drops. */
    public void notifyTalkGroupDisconnection(CommServerChannel channel) {
        if (isActiveChannel(channel)) updateServiceNotification(getString(R.string.Offline));
        publishStatusViaIntent();
    }

    /**
     * Shows the current target name, or Ready when there is none, whichever channel came back.
     */
    public void notifyTalkGroupReconnection(CommServerChannel channel) {
        String target = getCurrentTargetName();
        updateServiceNotification(target != null ? target : getString(R.string.Ready));
        publishStatusViaIntent();
    }

    public void notifyNetWorkDisconnection() {
        playSystemSound(Const.SystemSoundType.Offline);
    }

    /**
     * Reposts under FOREGROUND_ID, so it replaces the ongoing notice; before going foreground it
     * does nothing.
     */
    private void updateServiceNotification(String text) {
        if (foreground) ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(FOREGROUND_ID, buildServiceNotification(text));
    }

    public void setDirectTargetChannel(CommServerChannel channel, int peerTenantId, int peerUserId, String peerDisplayName) {
        connectionManager.setDirectTargetChannel(channel, peerTenantId, peerUserId, peerDisplayName);
    }

    /**
     * Stores the list reference as given.
     */
    public void setCurrentTalkers(List<Talker> talkers) { currentTalkers = talkers; }
    public List<Talker> getCurrentTalkers() { return currentTalkers; }
    public void setCurrentGroupName(String name) { currentGroupName = name; }
    public String getCurrentGroupName() { return currentGroupName; }
    public void setCurrentTalkGroupId(int id) { currentTalkGroupId = id; }
    public int getCurrentTalkGroupId() { return currentTalkGroupId; }
    public void switchGroupEnd(String message) { voiceNotification(message); }

    // ---------------------------------------------------------------- packets on a channel

    public CompletableFuture<SetSubscribeRes> setSubscribe(CommServerChannel ch, Const.ChannelPurpose purpose, byte enable) {
        CompletableFuture<SetSubscribeRes> future = new CompletableFuture<>();
        if (ch == null) {
            future.complete(new SetSubscribeRes((short) -3));
            return future;
        }
        int packetId = ch.getPacketIdAndIncrement();
        ch.addFutureToMap(packetId, future);
        short rc = ch.write(new SetSubscribeReq(packetId, purpose, enable));
        if (rc != 0) {
            ch.removeFutureFromMap(packetId);
            future.complete(new SetSubscribeRes(rc));
        }
        return future;
    }

    /**
     * Writes without a null check, so ch must be non-null.
     */
    public void setLanguage(CommServerChannel ch, Const.LanguageType type, short languageIndex) {
        ch.write(new SetLanguageReq(ch.getPacketIdAndIncrement(), type, languageIndex));
    }

    /**
     * A null status is sent as an empty string, and a null channel sends nothing.
     */
    public void setUserStatus(CommServerChannel ch, String status) {
        if (ch != null) ch.write(new SetUserStatusReq(ch.getPacketIdAndIncrement(), status == null ? "" : status));
    }

    public void setUserStatus(String status) { connectionManager.setUserStatus(status); }

    /** Sends a status with its code on every group voice channel, without changing the saved status. */
    public void changeUserStatus(String status, int statusCode) {
        HashMap<Long, GroupEntry> groups = getCurrentTalkGroupList();
        if (groups == null) return;
        for (GroupEntry entry : groups.values()) {
            CommServerChannel ch = entry.channels.get(Const.ChannelPurpose.Voice);
            if (entry.talkgroupId != 0 && ch != null) {
                ch.write(new ChangeUserStatusReq(ch.getPacketIdAndIncrement(), status == null ? "" : status, statusCode));
            }
        }
    }

    /**
     * Writes without a null check, so ch must be non-null.
     */
    public void getCommLimited(CommServerChannel ch) { ch.write(new GetCommLimitedReq(ch.getPacketIdAndIncrement())); }

    public void fetchChatBotList(CommServerChannel ch) {
        if (ch != null) ch.write(new ChatBotGetListReq(ch.getPacketIdAndIncrement()));
    }

    public void clearChatBotIdList() { synchronized (chatBotIdList) { chatBotIdList.clear(); } }
    /**
     * Appends to what is already there; clearChatBotIdList empties the list.
     */
    public void setChatBotIdList(List<Integer> ids) { synchronized (chatBotIdList) { chatBotIdList.addAll(ids); } }
    public boolean isChatBot(int userId) { synchronized (chatBotIdList) { return chatBotIdList.contains(userId); } }

    /**
     * Returns -3 for a null channel, otherwise the status the write returns.
     */
    public short getPresenceList(CommServerChannel ch) {
        if (ch == null) return -3;
        return ch.write(new PresenceGetListReq(ch.getPacketIdAndIncrement()));
    }

    public void getPresenceNumber(CommServerChannel ch) {
        if (ch != null) ch.write(new PresenceGetNumberReq(ch.getPacketIdAndIncrement()));
    }

    public void getUserOnlineState(CommServerChannel ch, int tenantId, int userId) {
        if (ch != null) ch.write(new GetUserOnlineStateReq(ch.getPacketIdAndIncrement(), tenantId, userId));
    }

    public void setPresenceCallback(CommServerChannel ch, PresenceCallback callback) {
        if (ch != null) ch.setPresenceCallback(callback);
    }

    public void getTalkgroupUrl(CommServerChannel ch) {
        if (ch != null) ch.write(new GetGroupUrlReq(ch.getPacketIdAndIncrement()));
    }


    // ---------------------------------------------------------------- talk

    public boolean isTalking() { return connectionManager.isRecording(); }
    public void openVoiceRecorder() { connectionManager.openVoiceRecorder(); }

    /**
     * The hold flag is set before talk starts, and the targets list is passed through as given.
     */
    public void startScreenHoldTalk(List<Integer> targets) {
        pttScreenHolding = true;
        connectionManager.startTalk(targets);
    }

    public void stopScreenHoldTalk() {
        pttScreenHolding = false;
        connectionManager.stopTalk();
    }

    /**
     * Stops through stopTalk, so the screen-hold flag is cleared too.
     */
    public void toggleTalk(List<Integer> targets) {
        if (isTalking()) stopTalk();
        else connectionManager.startTalk(targets);
    }

    public void startScreenHoldDirectTalk(List<Integer> targets) {
        pttScreenHolding = true;
        connectionManager.startDirectTalk(targets);
    }

    public void toggleDirectTalk() {
        if (isTalking()) stopTalk();
        else connectionManager.startDirectTalk(null);
    }

    public void startScreenHoldSecondaryTalk(List<Integer> targets) {
        pttScreenHolding = true;
        connectionManager.startSecondaryTalk(targets);
    }

    public void toggleSecondaryTalk() {
        if (isTalking()) stopTalk();
        else connectionManager.startSecondaryTalk(null);
    }

    public void startScreenHoldAssistantTalk(int assistantId) {
        pttScreenHolding = true;
        connectionManager.startAssistantTalk(assistantId);
    }

    public void toggleAssistantTalk(int assistantId) {
        if (isTalking()) stopTalk();
        else connectionManager.startAssistantTalk(assistantId);
    }

    public void togglePttTalk() { toggleTalk(null); }

    /**
     * The accessory manager's hold state is set before talk starts, and stopPttDevHoldTalk clears
     * it before talk stops.
     */
    public void startPttDevHoldTalk() {
        accessoryManager.setPttHolding(true);
        connectionManager.startTalk(null);
    }

    public void stopPttDevHoldTalk() {
        accessoryManager.setPttHolding(false);
        stopTalk();
    }

    /**
     * Every stop that goes through here also clears the screen-hold flag.
     */
    public void stopTalk() {
        pttScreenHolding = false;
        connectionManager.stopTalk();
    }

    /**
     * Spoken only while auto-end speech is enabled, and it queues behind any sound already playing
     * instead of cutting it.
     */
    public void talkAutoEnd(String message) {
        if (talkAutoEndEnabled) tryToPlay(new TTSSoundQueue(message, getClientIdAndIncriment()), false);
    }

    public void setSpeechRestricted(boolean restricted) { speechRestricted = restricted; }
    public boolean getSpeechRestricted() { return speechRestricted; }
    public void playSpeechRestrictionAlert() { playSystemSound(Const.SystemSoundType.Fail); }

    /**
     * The request is built once and reused, so abandonAudioFocus releases the same object.
     * Transient focus with may-duck lets other audio lower its volume instead of stopping.
     */
    public void requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioFocusRequest == null) {
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()).build();
        }
        am.requestAudioFocus(audioFocusRequest);
    }

    /**
     * Does nothing if focus was never requested.
     */
    public void abandonAudioFocus() {
        if (audioFocusRequest != null) ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocusRequest(audioFocusRequest);
    }

    public int getAssistantTargetId() { return connectionManager.getAssistantTargetId(); }
    public void setAssistantTargetId(int id) { connectionManager.setAssistantTargetId(id); }
    public short getSourceLanguageIndex() { return connectionManager.getSourceLanguageIndex(); }
    public void setSourceLanguageIndex(short index) { connectionManager.setSourceLanguageIndex(index); }
    public short getTargetLanguageIndex() { return connectionManager.getTargetLanguageIndex(); }
    public void setTargetLanguageIndex(short index) { connectionManager.setTargetLanguageIndex(index); }

    // ---------------------------------------------------------------- VOX, background mic, echo

    public void setUseVox(boolean use) {
        // Stores the choice first, so pauseVox and resumeVox follow it later.
        useVox = use;
        connectionManager.activateVox(use);
    }

    /**
     * Leaves useVox as it is, so resumeVox restarts VOX only when the user had it on.
     */
    public void pauseVox() { connectionManager.activateVox(false); }
    public void resumeVox() { if (useVox) connectionManager.activateVox(true); }
    public void setVoxMode(int mode) { voxMode = mode; }
    public int getVoxMode() { return voxMode; }
    public void setVoxSensitivity(int sensitivity) { voxSensitivity = sensitivity; }
    public double getVoxSensitivity() { return voxSensitivity; }
    public void setVoxLevel(int level) { voxLevel = level; }
    public double getVoxLevel() { return voxLevel; }
    public void setVoxDisconnectTime(int millis) { voxDisconnectTime = millis; }
    public int getVoxDisconnectTime() { return voxDisconnectTime; }

    /** From Android 12 the background mic always runs, as ConnectionManager starts it with every target. */
    public void setBackgroundMic(boolean enabled) {
        backgroundMic = enabled;
        // On API level 31 and above, the mic is switched on even when the user setting is off.
        connectionManager.activateBackgroundMic(enabled || Build.VERSION.SDK_INT >= 31);
    }

    public void pauseBackgroundMic() { connectionManager.activateBackgroundMic(false); }

    /**
     * Follows the same rule as setBackgroundMic, so on API level 31 and above the mic resumes even
     * when the user setting is off.
     */
    public void resumeBackgroundMic() {
        if (backgroundMic || Build.VERSION.SDK_INT >= 31) connectionManager.activateBackgroundMic(true);
    }

    public void setEchoMode(int mode) { connectionManager.setEchoMode(mode); }
    public void setCanEcho(boolean can) { canEcho = can; }
    public boolean getCanEcho() { return canEcho; }
    /**
     * The milliseconds are stored widened to long.
     */
    public void setFttDetectTime(int millis) { fttDetectTime = millis; }
    public long getFttDetectTime() { return fttDetectTime; }

    // ---------------------------------------------------------------- system sounds and volumes

    private SystemSoundState soundState(Const.SystemSoundType type) {
        synchronized (systemSounds) {
            SystemSoundState state = systemSounds.get(type);
            if (state == null) {
                state = new SystemSoundState();
                state.enabled = true;
                state.soundVolume = 100;
                systemSounds.put(type, state);
            }
            return state;
        }
    }

    /**
     * Releases the old player before replacing it. MediaPlayer.create returns null when the
     * resource cannot be loaded, and playSystemSound then skips that sound.
     */
    public void loadSystemSound(Context context, Const.SystemSoundType type, int resId) {
        SystemSoundState state = soundState(type);
        if (state.mediaPlayer != null) state.mediaPlayer.release();
        state.mediaPlayer = MediaPlayer.create(context, resId);
    }

    public void enableSystemSound(Const.SystemSoundType type, boolean enabled) { soundState(type).enabled = enabled; }
    public void setSystemSoundVolume(Const.SystemSoundType type, int volume) { soundState(type).soundVolume = volume; }
    public void playSystemSound(Const.SystemSoundType type) { playSystemSound(type, false); }

    /** A forced sound plays even while the master sound is off. */
    public void playSystemSound(Const.SystemSoundType type, boolean forced) {
        SystemSoundState state = soundState(type);
        MediaPlayer player = state.mediaPlayer;
        // Returns silently when there is no player, when the sound is disabled, or when master
        // sound is off and the sound is not forced.
        if (player == null || !state.enabled || (!masterEnabled && !forced)) return;
        synchronized (state) {
            // For example, soundVolume 40 sets both stereo channels to 0.4.
            float volume = state.soundVolume / 100f;
            player.setVolume(volume, volume);
            // A sound that is already playing restarts from its beginning rather than overlapping
            // itself.
            if (player.isPlaying()) player.seekTo(0);
            else player.start();
        }
    }

    public void setMasterEnabled(boolean enabled) { masterEnabled = enabled; }
    public boolean getMasterEnabled() { return masterEnabled; }
    public void setVoiceEnabled(boolean enabled) { voiceEnabled = enabled; }
    public boolean getVoiceEnabled() { return voiceEnabled; }
    public void setVoiceVolume(int volume) { voiceVolume = volume; }

    /** During a phone call the off-hook volume applies, or silence when off-hook voice is disabled. */
    public int getVoiceVolume() {
        // For example, during a call with off-hook voice enabled at 60 this returns 60, with it
        // disabled 0, and when idle the normal voiceVolume.
        if (getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) return voiceOffHookEnabled ? voiceOffHookVolume : 0;
        return voiceVolume;
    }

    public void setVoiceOffHookEnabled(boolean enabled) { voiceOffHookEnabled = enabled; }
    public void setVoiceOffHookVolume(int volume) { voiceOffHookVolume = volume; }
    public void setDuplicateVolumeScale(int scale) { duplicateVolumeScale = scale; }

    /** Volume of a second talker heard at once: the voice volume scaled by the duplicate scale in percent. */
    public int getDuplicateVoiceVolume() { return getVoiceVolume() * duplicateVolumeScale / 100; }
    /**
     * getDuplicateVoiceVolume uses integer math: voice 80 at scale 50 gives 80*50/100 = 40, and
     * fractions are dropped.
     */
    public void setMicVolume(int volume) { micVolume = volume; }
    public int getMicVolume() { return micVolume; }
    public void setReactionEnabled(boolean enabled) { reactionEnabled = enabled; }
    public boolean getReactionEnabled() { return reactionEnabled; }
    public void setReactionVolume(int volume) { reactionVolume = volume; }
    public int getReactionVolume() { return reactionVolume; }
    public void setEffectEnabled(boolean enabled) { effectEnabled = enabled; }
    public boolean getEffectEnabled() { return effectEnabled; }
    public void setEffectVolume(int volume) { effectVolume = volume; }
    public int getEffectVolume() { return effectVolume; }
    public void setAlertEnabled(boolean enabled) { alertEnabled = enabled; }
    public boolean getAlertEnabled() { return alertEnabled; }
    public void setAlertVolume(int volume) { alertVolume = volume; }
    public int getAlertVolume() { return alertVolume; }
    public void setEchoVolume(int volume) { echoVolume = volume; }
    public int getEchoVolume() { return echoVolume; }
    public void playSilenceAudio() { silencePlayer.play(); }
    public void stopSilenceAudio() { silencePlayer.stop(); }

    // ---------------------------------------------------------------- buttons

    /** A button of a PTT accessory: param 0 press, 1 release, 2 tap; talk follows the BLE hold/toggle mode. */
    public void requestAction(int button, int param) {
        // bleButtonMode 0 makes accessory talk buttons hold-to-talk, and any other value makes
        // them toggle on a press. A button number with no table entry gets action 0 and does
        // nothing.
        performButtonAction(valueAt(buttonActionList, button), valueAt(buttonTargetIdList, button), param, bleButtonMode == 0);
    }

    /** A body (multi-function) button of the phone itself. */
    public void requestMFBAction(int button, int param) {
        // Body buttons always use hold mode.
        performButtonAction(valueAt(mfbActions, button), valueAt(mfbTargetIdList, button), param, true);
    }

    /** An action number asked for by another app. */
    public void requestRemoteAction(int action, int param) { performButtonAction(action, 0, param, true); }

    /**
     * Returns 0 for a null table or an index out of range; for example, button 5 on a 3-entry
     * table gives 0.
     */
    private static int valueAt(int[] values, int index) {
        return values != null && index >= 0 && index < values.length ? values[index] : 0;
    }

    /**
     * Actions 1, 2, 3, 5 and 6 talk, 4 cycles the fixed statuses, 7 and 8 post a group switch
     * (true for 7), and 100 to 119 send fixed phrase 0 to 19. Every other value does nothing.
     */
    private void performButtonAction(int action, int targetId, int param, boolean hold) {
        // param 0 (press) and 2 (tap) both count as a press; param 1 is a release.
        boolean press = param == 0 || param == 2;
        switch (action) {
            case 1: case 2: case 3: case 5: case 6:
                // A release in hold mode stops talk even while speech is restricted, so a
                // restriction can block starting but never stopping.
                if (hold && param == 1) {
                    stopTalk();
                } else if (press && speechRestricted) {
                    playSpeechRestrictionAlert();
                } else if (hold && param == 0) {
                    // Only a real press (param 0) starts talk in hold mode; a tap in hold mode
                    // falls to the toggle branch below.
                    startTalkOfAction(action, targetId);
                } else if (press) {
                    if (isTalking()) stopTalk();
                    else startTalkOfAction(action, targetId);
                }
                break;
            case 4:
                // The new status is also spoken, because announce is true.
                if (press) rotateFixedStatuses(true);
                break;
            case 7: case 8:
                if (press) EventBus.getDefault().post(new GroupSwitchEvent(action == 7));
                break;
            default:
                // For example, action 103 sends fixed phrase 3; a release never sends.
                if (press && action >= 100 && action < 100 + FIXED_PHRASE_COUNT) sendFixedPhraseWithIndex(action - 100);
        }
    }

    /**
     * 1 starts group talk, 2 direct talk and 3 secondary talk; 5 talks to the fixed assistant id
     * from Const.ASSISTANT_USERID, and 6 talks to the button's target id as assistant.
     */
    private void startTalkOfAction(int action, int targetId) {
        switch (action) {
            case 1: connectionManager.startTalk(null); break;
            case 2: connectionManager.startDirectTalk(null); break;
            case 3: connectionManager.startSecondaryTalk(null); break;
            case 5: connectionManager.startAssistantTalk(Const.ASSISTANT_USERID.ChatGPT.getValue()); break;
            default: connectionManager.startAssistantTalk(targetId);
        }
    }

    public int getNumberOfPTTButtons() { return accessoryManager.getNumberOfButtons(); }
    public int getNumberOfBodyButtons() { return bodyManager.getNumberOfButtons(); }
    public void setBleButtonMode(int mode) { bleButtonMode = mode; }
    public void setDefaultServerButtonActionList(int[] list) { defaultServerButtonActionList = list; }
    public int[] getDefaultServerButtonActionList() { return defaultServerButtonActionList; }
    public void setButtonActionList(int[] list) { buttonActionList = list; }
    public int[] getButtonActionList() { return buttonActionList; }
    public void setButtonTargetIdList(int[] list) { buttonTargetIdList = list; }
    public int[] getButtonTargetIdList() { return buttonTargetIdList; }
    public void setMfbActions(int[] list) { mfbActions = list; }
    public int[] getMfbActions() { return mfbActions; }
    public void setMfbTargetIdList(int[] list) { mfbTargetIdList = list; }
    public int[] getMfbTargetIdList() { return mfbTargetIdList; }
    public void setMainButtonAction(int action) { mainButtonAction = action; }
    public int getMainButtonAction() { return mainButtonAction; }
    public void setMainButtonLongAction(int action) { mainButtonLongAction = action; }
    public int getMainButtonLongAction() { return mainButtonLongAction; }
    public void setMediaButtonAction(int action) { mediaButtonAction = action; }
    public int getMediaButtonAction() { return mediaButtonAction; }
    public void setMainButtonTargetId(int id) { mainButtonTargetId = id; }
    public int getMainButtonTargetId() { return mainButtonTargetId; }
    public void setMainButtonLongTargetId(int id) { mainButtonLongTargetId = id; }
    public int getMainButtonLongTargetId() { return mainButtonLongTargetId; }
    public void setMediaButtonTargetId(int id) { mediaButtonTargetId = id; }
    public int getMediaButtonTargetId() { return mediaButtonTargetId; }

    // ---------------------------------------------------------------- accessories

    public List<PTTDevice> getCurrentPTTDevices() { return accessoryManager.getCurrentPTTDevices(); }
    public void removePTTDevice(PTTDevice device) { accessoryManager.removePTTDevice(device); }
    public short scanGATTDevice() { return accessoryManager.scanGATTDevice(); }

    public void startVoiceRecognition(BluetoothDevice device) {
        // Skipped while the accessory manager holds no headset proxy.
        if (accessoryManager.bluetoothHeadsetProxy != null) accessoryManager.startVoiceRecognition(device, false);
    }

    public void stopVoiceRecognition(BluetoothDevice device) {
        // Skipped while the accessory manager holds no headset proxy.
        if (accessoryManager.bluetoothHeadsetProxy != null) accessoryManager.stopVoiceRecognition(device);
    }

    public String getAudioRouteDeviceName() { return accessoryManager.getAudioRouteDeviceName(); }
    public boolean isHeadSetActive() { return accessoryManager.isHeadsetActive(); }
    public void postHeadSetPlugEvent(boolean active) { EventBus.getDefault().post(new HeadSetPlugEvent(active)); }
    public void postAudioRouteChangeEvent(String deviceName) { EventBus.getDefault().post(new AudioRouteChangeEvent(deviceName)); }

    public void postBtConnectionStateChangeEvent(Const.BtConnectionState state, String deviceName) {
        EventBus.getDefault().post(new BtConnectionStateChangeEvent(state, deviceName));
    }

    /**
     * Without the Bluetooth permission the name stays null, but the event still carries the device
     * address.
     */
    public void postBluetoothAlertEvent(Const.BtConnectionState state, BluetoothDevice device) {
        String name = null;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            // BLUETOOTH_CONNECT not granted: the alert shows no name.
        }
        EventBus.getDefault().post(new BluetoothAlertEvent(state, name, device.getAddress()));
    }

    public boolean isBluetoothAlertShowing() { return bluetoothAlertShowing; }
    public void setBluetoothAlertShowing(boolean showing) { bluetoothAlertShowing = showing; }
    public boolean isAssistantDialogShowing() { return assistantDialogShowing; }
    public void setAssistantDialogShowing(boolean showing) { assistantDialogShowing = showing; }

    /**
     * Without the permission this reports idle, so getVoiceVolume then uses the normal volume.
     */
    public int getCallState() {
        try {
            return ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getCallState();
        } catch (SecurityException e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    public MobileBluetoothInfo getBluetoothInfo() {
        List<PTTDevice> devices = accessoryManager.getCurrentPTTDevices();
        // Reads the battery of the first PTT device only, or gives -1 when there is none or that
        // device has no Bluetooth device behind it.
        int battery = devices.isEmpty() || devices.get(0).getBluetoothDevice() == null ? -1 : accessoryManager.getBatteryLevel(devices.get(0));
        return new MobileBluetoothInfo(accessoryManager.getBluetoothAudioRouteDeviceName(), accessoryManager.getPttDeviceDisconnectCount(), battery);
    }

    /**
     * Reports the network type as its numeric value.
     */
    public MobileNetworkInfo getNetworkInfo() { return new MobileNetworkInfo(getCurrentNetwork().getValue()); }
    public Const.NetworkType getCurrentNetwork() { return connectionManager.getCurrentNetWorkType(); }

    // ---------------------------------------------------------------- status

    public void setFixedStatuses(String[] statuses) { fixedStatuses = statuses; }
    public String[] getFixedStatuses() { return fixedStatuses; }

    /** Moves to the next non-empty fixed status after the current one and sends it; announce speaks it. */
    public void rotateFixedStatuses(boolean announce) {
        // Nothing to rotate when the list is null or empty.
        if (fixedStatuses == null || fixedStatuses.length == 0) return;
        // indexOf gives -1 when the current status is not in the list, so the search starts at the
        // first entry.
        int current = Arrays.asList(fixedStatuses).indexOf(getCurrentStatus());
        for (int i = 1; i <= fixedStatuses.length; i++) {
            // Wraps around the list. For example, with [A, "", C] and current A, i=1 hits the
            // empty entry and i=2 picks C. When only the current entry is non-empty, i reaches the
            // list length and the same status is sent again.
            String next = fixedStatuses[(current + i + fixedStatuses.length) % fixedStatuses.length];
            if (next != null && !next.isEmpty()) {
                setUserStatus(next);
                if (announce) voiceNotification(next);
                return;
            }
        }
    }

    // ---------------------------------------------------------------- chat

    public void setChatCallback(ChatCallback callback) { chatCallback = callback; }
    /**
     * Each call takes a new client id, which tags a sound and its chat message together.
     */
    public long getClientIdAndIncriment() { return chatClient.getClientIdAndIncriment(); }
    public void updateCliantIdToServerId(long clientId, long serverId) { soundQueueManager.updateCliantIdToServerId(clientId, serverId); }

    public CompletableFuture<ChatSendDataRes> chatSendData(CommServerChannel ch, Long clientId, ChatEntry.DataType type, String data) {
        return chatClient.sendData(ch, clientId, type, data);
    }

    public CompletableFuture<ChatSendDataRes> chatPeerSendData(CommServerChannel ch, int peerTenantId, int peerUserId, Long clientId, ChatEntry.DataType type, String data) {
        return chatClient.peerSendData(ch, peerTenantId, peerUserId, clientId, type, data);
    }

    /** The translator takes the chosen source and target languages; other assistants answer in the chat language. */
    public CompletableFuture<ChatSendDataRes> chatAssistantSendData(CommServerChannel ch, Long clientId, int assistantId, ChatEntry.DataType type, String data) {
        short[] lang = assistantLanguages(assistantId);
        return chatClient.chatAssistantSendData(ch, clientId, assistantId, type, data, lang[0], lang[1]);
    }

    public void sendAssistantData(CommServerChannel ch, int assistantId, ChatEntry.DataType type, String data) {
        short[] lang = assistantLanguages(assistantId);
        chatClient.sendAssistantData(ch, assistantId, type, data, lang[0], lang[1]);
    }

    /**
     * Element 0 is the source language and element 1 the target; for assistants other than the
     * translator, both are the chat language.
     */
    private short[] assistantLanguages(int assistantId) {
        if (assistantId == Const.ASSISTANT_USERID.Translate.getValue()) {
            return new short[] {getSourceLanguageIndex(), getTargetLanguageIndex()};
        }
        return new short[] {getCurrentChatLanguage(), getCurrentChatLanguage()};
    }

    public CompletableFuture<ChatGetMinIdRes> chatGetMinId(CommServerChannel ch) { return chatClient.getMinId(ch); }
    public CompletableFuture<ChatGetMaxIdRes> chatGetMaxId(CommServerChannel ch) { return chatClient.getMaxId(ch); }

    public CompletableFuture<ChatGetMinIdByDatetimeRes> chatGetMinIdByDatetime(CommServerChannel ch, Date datetime) {
        return chatClient.getMinIdByDatetime(ch, datetime);
    }

    public CompletableFuture<ChatGetEntryByIdRes> chatGetEntryById(CommServerChannel ch, long startId, long endId) {
        return chatClient.getEntryById(ch, startId, endId);
    }

    public CompletableFuture<ChatGetEntryByIdRes> chatGetFilteredEntryById(CommServerChannel ch, List<Byte> types, long startId, long endId, long limit) {
        return chatClient.getFilteredEntryById(ch, types, startId, endId, limit);
    }

    public CompletableFuture<ChatGetUrlRes> chatGetUrl(CommServerChannel ch, long id, byte type) {
        // A null channel gets a future already completed with -3, without reaching the chat
        // client.
        if (ch == null) return CompletableFuture.completedFuture(new ChatGetUrlRes((short) -3));
        return chatClient.getUrl(ch, id, type);
    }

    public CompletableFuture<ChatGetOffloadURLRes> chatGetOffloadURL(CommServerChannel ch, Const.OffloadDataType type) {
        return chatClient.getOffloadURL(ch, type);
    }

    public CompletableFuture<ChatTranslateRes> chatTranslateById(CommServerChannel ch, long id, short languageIndex) {
        return chatClient.translateById(ch, id, languageIndex);
    }

    public CompletableFuture<ChatGetMinIdRes> chatPeerGetMinId(CommServerChannel ch, int peerTenantId, int peerUserId) {
        return chatClient.peerGetMinId(ch, peerTenantId, peerUserId);
    }

    public CompletableFuture<ChatGetMaxIdRes> chatPeerGetMaxId(CommServerChannel ch, int peerTenantId, int peerUserId) {
        return chatClient.peerGetMaxId(ch, peerTenantId, peerUserId);
    }

    public CompletableFuture<ChatGetEntryByIdRes> chatPeerGetEntryById(CommServerChannel ch, int peerTenantId, int peerUserId, long startId, long endId, short languageIndex) {
        return chatClient.peerGetEntryById(ch, peerTenantId, peerUserId, startId, endId, languageIndex);
    }

    public CompletableFuture<ChatGetUrlRes> chatPeerGetUrl(CommServerChannel ch, int peerTenantId, int peerUserId, long id, byte type) {
        return chatClient.peerGetUrl(ch, peerTenantId, peerUserId, id, type);
    }

    public CompletableFuture<ChatTranslateRes> chatPeerTranslateById(CommServerChannel ch, int peerTenantId, int peerUserId, long id, short languageIndex) {
        return chatClient.peerTranslateById(ch, peerTenantId, peerUserId, id, languageIndex);
    }

    public void chatPeerSetSubscribeTarget(CommServerChannel ch, int peerTenantId, int peerUserId) {
        if (ch != null) chatClient.peerSetSubscribeTarget(ch, peerTenantId, peerUserId);
    }

    public CompletableFuture<PinnedChatAddRes> addPinnedChat(CommServerChannel ch, long id) { return chatClient.addPinnedChatRecord(ch, id); }
    public CompletableFuture<PinnedChatRemoveRes> removePinnedChat(CommServerChannel ch, long id) { return chatClient.removePinnedChat(ch, id); }
    public CompletableFuture<PinnedChatGetEntryListRes> pinnedChatGetEntryList(CommServerChannel ch) { return chatClient.getPinnedEntryList(ch); }

    public void onChatNewMessage(CommServerChannel ch, long id, int itemType, int numberOfNewMessages) {
        HashMap<Long, GroupEntry> groups = getCurrentTalkGroupList();
        // The connection manager is told only when the channel id is a key of the current
        // talk-group list; ch.id is read, so ch must be non-null.
        if (groups != null && groups.containsKey(ch.id)) connectionManager.onChatNewMessage(ch.id, id);
        if (chatCallback != null) chatCallback.onChatNewMessage(ch, id, itemType, numberOfNewMessages);
    }

    public void onChatEntryChanged(CommServerChannel ch, List<ChatEntry> entries) {
        if (chatCallback != null) chatCallback.onChatNotifyChange(ch, entries);
    }

    public void onPinnedChatNewMessage(CommServerChannel ch, List<ChatEntry> entries) {
        if (chatCallback != null) chatCallback.onPinnedChatNewMessage(ch, entries);
    }

    public void onPinnedChatRemoved(CommServerChannel ch, Set<Long> ids) {
        if (chatCallback != null) chatCallback.onPinnedChatRemoved(ch, ids);
    }

    public int getChatSubscribeMode() { return chatSubscribeMode; }
    public void setChatSubscribeMode(int mode) { chatSubscribeMode = mode; }
    public void changeChatSubscribeMode() { connectionManager.changeChatSubscribeMode(); }

    /** Stored as the option values joined by commas; nothing stored means "all" (0). */
    public List<Byte> getSelectFilterOptions() {
        List<Byte> options = new ArrayList<>();
        String stored = settingInterface != null ? settingInterface.getSelectFilterOptions() : null;
        if (stored != null) {
            for (String value : stored.split(",")) {
                if (!value.trim().isEmpty()) options.add(Byte.parseByte(value.trim()));
            }
        }
        if (options.isEmpty()) options.add((byte) 0);
        return options;
    }

    /**
     * Joins with commas, so [1, 3] stores "1,3". An empty list stores an empty string, which reads
     * back as [0].
     */
    public void setSelectFilterOptions(List<Byte> options) {
        if (settingInterface == null) return;
        StringBuilder stored = new StringBuilder();
        for (Byte option : options) stored.append(stored.length() == 0 ? "" : ",").append(option);
        settingInterface.setSelectFilterOptions(stored.toString());
    }

    /**
     * The upload uses PUT unless the method is POST, and any 2xx reply counts as success. Unlike
     * request(), the listener here runs on OkHttp's callback thread, not the main thread.
     */
    public void uploadOffloadData(String uploadUrl, String objectKey, Const.OffloadDataType type, byte[] data, Const.OffloadMethod method, StringResultListener listener) {
        RequestBody body = RequestBody.create(data, MediaType.parse(type.getMimeType()));
        Request.Builder request = new Request.Builder().url(uploadUrl);
        if (method == Const.OffloadMethod.POST) request.post(body);
        else request.put(body);
        websocketClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Closed before reporting, since only the status is needed.
                response.close();
                listener.onResponse(uploadUrl, response.isSuccessful() ? (short) 0 : (short) -6);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onResponse(uploadUrl, (short) -6);
            }
        });
    }

    /** Reads the file behind uri, encrypting it with the channel's cryptor when one is given, and uploads it. */
    public void uploadOffloadData(Context context, String uploadUrl, String objectKey, Const.OffloadDataType type, Uri uri,
                                  Const.OffloadMethod method, AES cryptor, StringResultListener listener) {
        // Reads the whole file into memory on a new thread, passing it through the cryptor when
        // one is given, then hands the bytes to the byte-array upload. Any IO or runtime error
        // reports -6 with the upload URL.
        new Thread(() -> {
            try (InputStream file = context.getContentResolver().openInputStream(uri);
                 InputStream in = cryptor != null ? new CryptInputStream(file, cryptor, Cipher.ENCRYPT_MODE) : file) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Stops at end of stream, when read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                uploadOffloadData(uploadUrl, objectKey, type, out.toByteArray(), method, listener);
            } catch (IOException | RuntimeException e) {
                listener.onResponse(uploadUrl, (short) -6);
            }
        }).start();
    }

    public void downloadStream(String url, StreamResultListener listener) {
        websocketClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response after the listener returns, so the stream
                // must be consumed inside the callback; the listener runs on OkHttp's thread.
                try (Response r = response) {
                    if (r.isSuccessful() && r.body() != null) listener.onResponse(r.body().byteStream(), url, (short) 0);
                    else listener.onResponse(null, url, (short) -6);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onResponse(null, url, (short) -6);
            }
        });
    }

    // ---------------------------------------------------------------- text and fixed phrases

    public String textSubstitution(String text) { return textSubstitutor.replace(text); }
    /**
     * A text is a formatted template when numbering finds at least one key in it.
     */
    public boolean isFormattedTemplate(String text) { return !textSubstitutor.generateNumberedStrings(text).second.isEmpty(); }
    public Pair<String, Set<FormattedTemplateKey>> generateNumberedStrings(String text) { return textSubstitutor.generateNumberedStrings(text); }

    public Pair<String, List<ModifiedRange>> generateModifyString(String text, Set<FormattedTemplateKey> keys, boolean isImageFile) {
        return textSubstitutor.generateModifyString(text, keys, isImageFile);
    }

    public void setFixedPhrases(String[][] phrases) { fixedPhrases = phrases; }
    public String[][] getFixedPhrases() { return fixedPhrases; }
    /**
     * The index must lie within the array, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void setFixedPhrase(int index, String[] phrase) { fixedPhrases[index] = phrase; }
    public void setFixedPhraseTitles(String[] titles) { fixedPhraseTitles = titles; }
    public String[] getFixedPhraseTitles() { return fixedPhraseTitles; }
    public void setFixedPhraseTitle(int index, String title) { fixedPhraseTitles[index] = title; }

    /**
     * True when every slot is null or has zero parts.
     */
    public boolean noFixedPhraseSet() {
        for (String[] phrase : fixedPhrases) {
            if (phrase != null && phrase.length != 0) return false;
        }
        return true;
    }

    /** A phrase that is one formatted template opens the template editor; any other is sent at once. */
    public void sendFixedPhraseWithIndex(int index) {
        // An index out of range or an empty slot is ignored silently.
        if (index < 0 || index >= fixedPhrases.length || fixedPhrases[index] == null || fixedPhrases[index].length == 0) return;
        String[] phrase = fixedPhrases[index];
        // A single-part template opens the edit screen with a fresh client id;
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        if (phrase.length == 1 && isFormattedTemplate(phrase[0])) {
            Intent intent = new Intent().setClassName(this, getPackageName() + ".ui.chat.EditPhraseActivity")
                    .putExtra("clientId", getClientIdAndIncriment()).putExtra("formattedTemplate", phrase[0])
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        sendFixedPhrase(phrase, false);
    }

    /** Sends each part as its own chat message on the active channel and plays it here; interrupt cuts the sound playing now. */
    public void sendFixedPhrase(String[] phrase, boolean interrupt) {
        for (String part : phrase) {
            long clientId = getClientIdAndIncriment();
            // The prefix decides the kind: sound, alert and MML parts are played and sent as
            // onload data, and URI parts are only sent. Anything else is text-substituted, then
            // spoken and sent as chat text.
            if (part.startsWith(Const.OnloadDataType.SOUND.getPrefixString())) {
                tryToPlay(new MediaSoundQueue(part, clientId), interrupt);
                sendChat(clientId, ChatEntry.DataType.OnloadData, part);
            } else if (part.startsWith(Const.OnloadDataType.ALERT.getPrefixString())) {
                tryToPlay(new AlertSoundQueue(part, clientId, true), interrupt);
                sendChat(clientId, ChatEntry.DataType.OnloadData, part);
            } else if (part.startsWith(Const.OnloadDataType.MML.getPrefixString())) {
                tryToPlay(new MmlSoundQueue(part, clientId), interrupt);
                sendChat(clientId, ChatEntry.DataType.OnloadData, part);
            } else if (part.startsWith(Const.OnloadDataType.URI.getPrefixString())) {
                sendChat(clientId, ChatEntry.DataType.OnloadData, part);
            } else {
                String text = textSubstitution(part);
                tryToPlay(new TTSSoundQueue(text, clientId), interrupt);
                sendChat(clientId, ChatEntry.DataType.ChatText, text);
            }
            // Only the first part may interrupt, so the later parts queue behind it.
            interrupt = false;
        }
        // One send sound plays after all parts, not one per part.
        playSystemSound(Const.SystemSoundType.FixedPhraseSend);
    }

    /** Sends on the active channel as the chat screen does: peer, assistant or group. */
    private void sendChat(long clientId, ChatEntry.DataType type, String data) {
        CommServerChannel ch = getActiveChannel();
        // With no active channel, nothing is sent, but the parts have already been queued to play.
        if (ch == null) return;
        CompletableFuture<ChatSendDataRes> result;
        // A talk-group id of 0 marks a peer channel. The peer target then decides between the
        // assistant path, for the fixed assistant id or a listed chat bot, and a person-to-person
        // send.
        if (ch.getTalkgroupId() == 0) {
            User target = getPeerToPeerTarget();
            if (target.userId == Const.ASSISTANT_USERID.ChatGPT.getValue() || isChatBot(target.userId)) {
                result = chatAssistantSendData(ch, clientId, target.userId, type, data);
            } else {
                result = chatPeerSendData(ch, target.tenantId, target.userId, clientId, type, data);
            }
        } else {
            result = chatSendData(ch, clientId, type, data);
        }
        // Once the server answers, both ids go to the sound queue; nothing happens when res is
        // null.
        result.whenComplete((res, e) -> {
            if (res != null) updateCliantIdToServerId(res.getClientId(), res.getServerId());
        });
    }

    // ---------------------------------------------------------------- sound queue and notices

    public void tryToPlay(BaseSoundQueue queue, boolean interrupt) { soundQueueManager.tryToPlay(queue, interrupt, false); }
    public void tryToPlay(BaseSoundQueue queue, boolean interrupt, boolean forced) { soundQueueManager.tryToPlay(queue, interrupt, forced); }
    public void tryToPlayNextQueue() { soundQueueManager.tryToPlayNextQueue(); }
    public void stopSoundQueue(boolean clearQueue) { soundQueueManager.stopSoundQueue(clearQueue); }
    public boolean isSoundQueuePlaying(long chatObjectId) { return soundQueueManager.isSoundQueuePlaying(chatObjectId); }
    public boolean isPlayingSettingSound() { return soundQueueManager.isPlayingSettingSound(); }
    public void setTtsLanguage(Locale locale) { soundQueueManager.setTtsLanguage(locale); }
    public void setVoiceNotificationEnabled(boolean enabled) { voiceNotificationEnabled = enabled; }
    public void setTalkAutoEndEnabled(boolean enabled) { talkAutoEndEnabled = enabled; }

    public void voiceNotification(String text) {
        // Spoken only while voice notices are enabled and the text is non-null, queued behind the
        // current sound.
        if (voiceNotificationEnabled && text != null) tryToPlay(new TTSSoundQueue(text, getClientIdAndIncriment()), false);
    }

    /**
     * Each notice takes a new id, so notices stack instead of replacing one another; auto-cancel
     * removes a notice when it is tapped.
     */
    public void notify(String title, String text) {
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_NOTICE).setSmallIcon(notificationIcon())
                .setContentTitle(title).setContentText(text).setContentIntent(launchIntent()).setAutoCancel(true).build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(++noticeId, notification);
    }

    public void setAssistantTranslateActive(boolean active) { assistantTranslateActive = active; }
    public boolean getAssistantTranslateActive() { return assistantTranslateActive; }
    /**
     * addFirst puts a popup ahead of those already waiting, and getLargePopupQueue takes from the
     * front, returning null when the queue is empty.
     */
    public synchronized void addLargePopupQueueFirst(LargePopupQueue popup) { largePopupQueue.addFirst(popup); }
    public synchronized void addLargePopupQueueLast(LargePopupQueue popup) { largePopupQueue.addLast(popup); }
    public synchronized LargePopupQueue getLargePopupQueue() { return largePopupQueue.pollFirst(); }
    public synchronized int getLargePopupQueueSize() { return largePopupQueue.size(); }
    public void setLargePopupShowing(boolean showing) { largePopupShowing = showing; }

    /** Asks the UI to open the popup screen, unless it is open already (it then takes the queue on its own). */
    public void showLargePopup() {
        // Posts the event only when the screen is not already showing and at least one popup is
        // waiting.
        if (!largePopupShowing && getLargePopupQueueSize() > 0) EventBus.getDefault().post(new ShowLargePopupEvent());
    }

    // ---------------------------------------------------------------- alert groups

    private static String alertKey(int tenantId, int groupId) { return tenantId + "-" + groupId; }

    /**
     * Negative ids are ignored. The event is posted only when the key is new, so repeat alerts
     * from the same group post nothing.
     */
    public void receiveAlertMessage(int tenantId, int groupId) {
        if (tenantId < 0 || groupId < 0) return;
        if (alertGroups.add(alertKey(tenantId, groupId))) EventBus.getDefault().post(new ChangeAlertGroupsEvent());
    }

    /**
     * Plays with interrupt set, so the alert cuts off the sound playing now.
     */
    public void ringAlertSound(String alert) { tryToPlay(new AlertSoundQueue(alert, getClientIdAndIncriment(), true), true); }
    public HashSet<String> getAlertGroupHashSet() { return alertGroups; }
    public boolean containsAlertGroups(int tenantId, int groupId) { return alertGroups.contains(alertKey(tenantId, groupId)); }

    /** Groups the user now talks or listens to are no longer marked. */
    public void removeAlertGroups(HashMap<Long, GroupEntry> groups) {
        // changed stays true once any removal succeeds, so the whole batch posts a single event.
        boolean changed = false;
        for (GroupEntry entry : groups.values()) {
            if (entry.talk || entry.listen) changed |= alertGroups.remove(alertKey(entry.talkgroupTenantId, entry.talkgroupId));
        }
        if (changed) EventBus.getDefault().post(new ChangeAlertGroupsEvent());
    }

    // ---------------------------------------------------------------- video

    public short connectVideoChannel() { return connectionManager.connectVideoChannel(); }
    public void closeVideoChannel() { connectionManager.closeVideoChannel(); }

    /**
     * The codec, size, frame-rate fraction and device name are passed through to the connection
     * manager unchanged.
     */
    public int startVideo(Const.VideoCodecType codec, short width, short height, int rateDenominator, int rateNumerator, String device) {
        return connectionManager.startVideo(codec, width, height, rateDenominator, rateNumerator, device);
    }

    public void stopVideo() { connectionManager.stopVideo(); }
    /** A companion-camera unit: its start code and NAL header (5 bytes) stay readable. */
    public void videoSendSample(byte[] sample, int offset, int length, int timestamp) { videoSendSample(sample, offset, length, 5, timestamp); }

    /**
     * One H.264 unit; on an encrypted group its first headerLength bytes stay readable. The
     * timestamp is milliseconds since the stream started.
     */
    public void videoSendSample(byte[] sample, int offset, int length, int headerLength, int timestamp) {
        // The header length and timestamp are passed through unchanged.
        connectionManager.onVideoSample(sample, offset, length, headerLength, timestamp);
    }

    public void setVideoCallback(VideoCallback callback) { videoCallback = callback; }

    /**
     * Samples are dropped while no video callback is set.
     */
    public void invokeOnVideoSample(CommServerChannel ch, byte slot, int timestamp, byte[] sample) {
        if (videoCallback != null) videoCallback.onSample(ch, slot, timestamp, sample);
    }

    public CompletableFuture<Bundle> getExternalCameraInfo() { return cameraManager.getExternalCameraInfo(); }
    public void startExternalCamera() { cameraManager.startExternalCamera(); }
    public void stopExternalCamera() { cameraManager.stopExternalCamera(); }

    // ---------------------------------------------------------------- location and map

    public void setLocationUpload(boolean enabled) { connectionManager.setLocationUpload(enabled); }
    /**
     * The interval is in seconds.
     */
    public void setLocationUpdate(int intervalSeconds) { connectionManager.setLocationUpdate(intervalSeconds); }
    public void setLocationBroadCast(boolean enabled) { connectionManager.setLocationBroadCast(enabled); }

    public void setLocationCallback(CommServerChannel ch, LocationCallback callback) {
        if (ch != null) ch.setLocationCallback(callback);
    }

    public void getLocationList(CommServerChannel ch, List<LatLng> area) {
        // A null channel sends nothing.
        if (ch != null) ch.write(new LocationGetListReq(ch.getPacketIdAndIncrement(), area, true));
    }

    public void getLocationUser(CommServerChannel ch, int tenantId, int userId) {
        if (ch != null) ch.write(new LocationGetUserReq(ch.getPacketIdAndIncrement(), tenantId, userId, true));
    }

    public Location getLastLocation() { return connectionManager.getLastLocationChanged(); }

    public CompletableFuture<GetMapImageOverlayUrlRes> getMapImageOverlayUrl(CommServerChannel ch, int mapImageOverlayId) {
        return mapImageOverlayClient.getUrl(ch, mapImageOverlayId);
    }

    // ---------------------------------------------------------------- status for other apps

    public String getPublishStatusViaIntentAddress() { return publishStatusViaIntentAddress; }
    /**
     * Maps null to an empty string, which switches status publishing off.
     */
    public void setPublishStatusViaIntentAddress(String address) { publishStatusViaIntentAddress = address == null ? "" : address; }

    /** The UI builds and sends the status intent when it gets the event. */
    public void publishStatusViaIntent() {
        // Posts nothing while no address is set.
        if (!publishStatusViaIntentAddress.isEmpty()) EventBus.getDefault().post(new ControlReceiverAppStatusNotificationEvent());
    }

    /**
     * Stops any running publishing before starting, so calling this again restarts it.
     */
    public void startPublishStatusViaIntent() {
        connectionManager.stopPublishStatusViaIntent();
        connectionManager.startPublishStatusViaIntent();
    }

    public void stopPublishStatusViaIntent() { connectionManager.stopPublishStatusViaIntent(); }

    // ---------------------------------------------------------------- server policy

    public String getServerSettings() { return settingInterface != null ? settingInterface.getServerSetting() : null; }

    /**
     * Does nothing while no setting interface is set, and the getter then returns null.
     */
    public void setServerSettings(String settings) {
        if (settingInterface != null) settingInterface.setServerSetting(settings);
    }

    public String getRestrictions() { return settingInterface != null ? settingInterface.getRestrictions() : null; }

    public void setRestrictions(String restrictions) {
        if (settingInterface != null) settingInterface.setRestrictions(restrictions);
    }

    public HelpLinkSetting getHelpLinkSetting() { return settingInterface != null ? settingInterface.getHelpLinkSetting() : null; }

    public void setHelpLinkSetting(HelpLinkSetting setting) {
        if (settingInterface != null) settingInterface.setHelpLinkSetting(setting);
    }

    public String getRights() { return rights; }

    /**
     * Posts RightChangedEvent on every call, even when the text is unchanged.
     */
    public void setRights(String rights) {
        this.rights = rights;
        EventBus.getDefault().post(new RightChangedEvent());
    }

    public String getPublishInformations() { return publishInformations; }
    public void setPublishInformations(String informations) { publishInformations = informations; }
    public int getApps() { return apps; }
    public void setApps(int apps) { this.apps = apps; }
    public short getTenantOption() { return tenantOption; }
    public void setTenantOption(short option) { tenantOption = option; }

    /** A policy is a JSON object of flags ({"alert":true}), a JSON array of names, or names separated by commas. */
    private static boolean listContains(String list, String name) {
        // Null or empty text, or a null name, always gives false.
        if (list == null || list.isEmpty() || name == null) return false;
        try {
            // A single bare name parses as a JSON primitive, which is neither an object nor an
            // array, so it falls through to the comma split.
            JsonElement json = JsonParser.parseString(list);
            if (json.isJsonObject()) {
                JsonElement flag = json.getAsJsonObject().get(name);
                // Any primitive counts as set unless its text is false in any case, "0" or empty;
                // for example {"alert":1} is true, {"alert":"FALSE"} is false, and {"alert":{}} is
                // false.
                return flag != null && flag.isJsonPrimitive() && !flag.getAsString().matches("(?i)false|0|");
            }
            if (json.isJsonArray()) {
                // An array item that is not a primitive makes getAsString throw, and the catch
                // then treats the whole text as a plain list.
                for (JsonElement item : json.getAsJsonArray()) if (name.equals(item.getAsString())) return true;
                return false;
            }
        } catch (RuntimeException e) {
            // Not JSON: a plain list.
        }
        // For example, "alert , video" splits into [alert, video]; spaces around commas are
        // dropped, but not at either end of the text.
        return Arrays.asList(list.split("\\s*,\\s*")).contains(name);
    }

    public boolean checkRestriction(String restriction) { return listContains(getRestrictions(), restriction); }
    public boolean checkRight(String right) { return listContains(rights, right); }
    public boolean checkPublishInformation(String information) { return listContains(publishInformations, information); }
    /**
     * Bitwise test: apps 5 (binary 101) against a value of 4 is true, and against 2 it is false.
     */
    public boolean checkApps(Const.APPS_TYPE app) { return (apps & app.getValue()) != 0; }
    public boolean checkTenantOption(Const.TENANT_OPTION option) { return (tenantOption & option.getValue()) != 0; }
}
