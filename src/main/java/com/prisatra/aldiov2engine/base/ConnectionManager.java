/*
 * Keeps the signed-in user's identity, the current map of talk-group entries and the comm-server
 * channels opened for them, and decides which channel carries group talk, secondary talk, peer
 * talk, chat, presence and video. connectAll creates or reuses a channel for each entry;
 * onLoginComplete then sends language settings, and each onSetLanguageComplete reply gives the
 * channel its role (voiceGroupTarget, secondaryVoiceGroupTarget, videoGroupTarget) and its
 * subscriptions. Talk starts with an acquire request and recording on the chosen channel, frames
 * flow through onSample, and talk ends through stopTalk or the local forceStopTalk. A worker
 * thread, woken every 5 seconds or at once by fireReconnect, refreshes settings, uploads location
 * and sensor data, reconnects dropped channels and sends keep-alives, while NetworkStateManager
 * answers transport changes with offlineAll or disconnectAll. Results go out as EventBus events,
 * and acquire results come back through the @Subscribe handlers.
 */
package com.prisatra.aldiov2engine.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.PermissionChecker;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.R;
import com.prisatra.aldiov2engine.audio.VoiceRecorder;
import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.base.sensor.Entry;
import com.prisatra.aldiov2engine.base.sensor.Information;
import com.prisatra.aldiov2engine.events.AcquireAssistantEvent;
import com.prisatra.aldiov2engine.events.AcquireRttEvent;
import com.prisatra.aldiov2engine.events.AcquireRtvEvent;
import com.prisatra.aldiov2engine.events.ChannelRttClearEvent;
import com.prisatra.aldiov2engine.events.ChannelRtvClearEvent;
import com.prisatra.aldiov2engine.events.ChatChannelInvalidEvent;
import com.prisatra.aldiov2engine.events.ChatChannelReadyEvent;
import com.prisatra.aldiov2engine.events.LocationChangedEvent;
import com.prisatra.aldiov2engine.events.NetworkSpeedIconChangedEvent;
import com.prisatra.aldiov2engine.events.NetworkStateChangedEvent;
import com.prisatra.aldiov2engine.events.NoneRetriableErrorEvent;
import com.prisatra.aldiov2engine.events.OfflineMessageEvent;
import com.prisatra.aldiov2engine.events.OnGetCommLimitedEvent;
import com.prisatra.aldiov2engine.events.ReleaseRttEvent;
import com.prisatra.aldiov2engine.events.TalkgroupAuthorizationFailedEvent;
import com.prisatra.aldiov2engine.events.TargetChangedEvent;
import com.prisatra.aldiov2engine.events.UserProfileUpdatedEvent;
import com.prisatra.aldiov2engine.outbound.AcquireAssistantReq;
import com.prisatra.aldiov2engine.outbound.AcquirePeerMultiRttReq;
import com.prisatra.aldiov2engine.outbound.AcquirePeerRttReq;
import com.prisatra.aldiov2engine.outbound.AcquireRttReq;
import com.prisatra.aldiov2engine.outbound.AcquireRtvReq;
import com.prisatra.aldiov2engine.outbound.KeepAliveNWBluetoothInfoReq;
import com.prisatra.aldiov2engine.outbound.KeepAliveReq;
import com.prisatra.aldiov2engine.outbound.LocationUploadReq;
import com.prisatra.aldiov2engine.outbound.ReleaseAssistantReq;
import com.prisatra.aldiov2engine.outbound.ReleasePeerRttReq;
import com.prisatra.aldiov2engine.outbound.ReleaseRttReq;
import com.prisatra.aldiov2engine.outbound.ReleaseRtvReq;
import com.prisatra.aldiov2engine.outbound.SetSubscribeRes;
import com.prisatra.aldiov2engine.outbound.VideoSampleReq;
import com.prisatra.aldiov2engine.outbound.VideoSampleReq2;
import com.prisatra.aldiov2engine.outbound.VoiceFrameReq;
import com.prisatra.aldiov2engine.util.Endpoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.Adler32;

import java8.util.concurrent.CompletableFuture;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the channel callbacks, the recorder's sample interface and the location listener, so
 * channel results, encoded voice frames and location fixes all arrive at this one object.
 */
public class ConnectionManager implements CommServerCallback, VoiceRecorder.VoiceClientInterface, LocationListener {
    private Engine engine;
    private String userName;
    /**
     * Set by setupUser from the text before the first '@' of userName; domainName gets the text
     * between the first and second '@'.
     */
    private String shortUserName;
    private String displayName;
    private String domainName;
    private String token;
    private int tenantId;
    private int userId;
    private String userStatus;
    private short voiceLanguage;
    private short chatLanguage;
    private short videoLanguage;

    /**
     * Holds the name sent by updateDisplayName until the server answers; displayName takes it only
     * after a reply with HTTP 200 and status 0, so a rejected or failed update leaves displayName
     * unchanged.
     */
    private String requestedDisplayName;

    /**
     * A nonzero tenant id means peer mode: isPeerToPeer tests it, talk goes to peerToPeerChannel
     * and voiceGroupTarget is dropped. 0 means group mode.
     */
    private int peerTargetTenantId;
    private int peerTargetUserId;
    private String peerTargetDisplayName;
    /**
     * The group channel used for group talk, chat subscription and presence. It is set from
     * onSetLanguageComplete or connectAllWithPrevious, set to null when peer mode starts or its
     * group leaves the set, and may be null at any time.
     */
    private CommServerChannel voiceGroupTarget;
    /**
     * The channel of a group flagged secondary; startSecondaryTalk talks on it. A PrimarySecondary
     * group can be this and voiceGroupTarget at the same time.
     */
    private CommServerChannel secondaryVoiceGroupTarget;
    /**
     * The Voice channel of the entry whose talkgroupId is 0; it is stored both here and in that
     * entry's channels map. Peer, multi-peer and assistant talk all go through it.
     */
    private CommServerChannel peerToPeerChannel;
    /**
     * The Video channel built by connectVideoChannel for the primary group's entry, sharing that
     * entry's id. It is in no entry's channels map, so the worker and the close methods handle it
     * separately.
     */
    private CommServerChannel videoGroupTarget;
    /**
     * Entries keyed by entry id, which is also the id of each channel built for them, so callbacks
     * find an entry with groupEntries.get(channel.id). Null before the first connectAll and after
     * closeAllAndClear; many methods dereference it and need connectAll to have run.
     */
    private HashMap<Long, GroupEntry> groupEntries;
    /**
     * The map that the last connectAll replaced; connectAllWithPrevious diffs it against
     * groupEntries to reuse, retarget or close channels, and updateGroupAll uses it to find
     * dropped entries.
     */
    private HashMap<Long, GroupEntry> prevGroupEntries;
    /**
     * The kind of talk held after a successful acquire write and recording start; every start
     * method returns early unless it is None. It decides which release message stopTalk sends and
     * which failing channel ends the talk.
     */
    private AcquiredType acquiredType = AcquiredType.None;
    /**
     * Becomes Group only when the server grants the video acquire in onAcquireRtvRes;
     * onVideoSample drops frames while it is None.
     */
    private AcquiredType videoAcquiredType = AcquiredType.None;

    /**
     * Started in the constructor; aliveCheck flags it whenever a channel is found disconnected,
     * timed out or offline.
     */
    private AlertTimer alertTimer = new AlertTimer();

    /**
     * The kinds of talk: Group for primary or secondary group talk, Peer for one or several peers
     * on the peer channel, DirectGroup and DirectPeer for talk on the channel given to
     * setDirectTargetChannel, and Assistant for assistant talk on the peer channel.
     */
    enum AcquiredType {
        None,
        Group,
        Peer,
        DirectGroup,
        DirectPeer,
        Assistant
    }

    /**
     * The single permit is the periodic worker's wake-up signal. The constructor keeps it held, so
     * the worker's tryAcquire normally times out after 5 seconds. fireReconnect releases the
     * permit to cut that wait short, and the worker keeps it when it wakes.
     */
    private Semaphore triggerSemaphore = new Semaphore(1);
    private Thread periodicWorkThread;

    /**
     * Time of the last settings fetch; the worker fetches again once 900000 ms (15 minutes) have
     * passed.
     */
    private long lastSettingsChecked = 0;

    /**
     * Location interval in seconds; 0 means no location updates. It scales the request rate (×
     * 1000 ms), how long GPS may be silent before a network fix is used (× 3000 ms) and how long a
     * used fix stays valid for sensor upload (× 6000 ms).
     */
    private int locationInterval = 0;
    private boolean locationUpload = false;
    private boolean broadcastLocation = false;
    private LocationManager locationManager;
    /**
     * Newest GPS fix not yet taken by the worker; the worker sets it and latestLocationWIFI back
     * to null when it queues the GPS fix.
     */
    private Location latestLocationGPS;
    private Location latestLocationWIFI;
    /**
     * The fix returned by getLastLocationChanged: the pending GPS fix when there is one, else the
     * network fix.
     */
    private Location lastLocationChanged;
    private long locationUpdateTimeGPS = 0;
    private long locationUpdateTimeWIFI = 0;
    /**
     * Fixes waiting for upload, oldest first, capped at 100 by dropping the oldest. The worker
     * clears it only after the peer channel took it or lacks the TRACKING option.
     */
    private List<Information> uploadbleLocation = new ArrayList<>();
    /**
     * The fix last queued by the worker, paired with lastTimeLocationUsed, its arrival time;
     * sensor data uses it while it is younger than 6 × locationInterval seconds.
     */
    private Location lastLocationUsed;
    private long lastTimeLocationUsed;
    /**
     * Time of the last successful sensor upload; the next comes no sooner than 30000 ms later.
     */
    private long lastSensorDataSend = 0;

    private VoiceRecorder voiceRecorder;
    /**
     * Recent accepted talk start times, kept by isChattering; built with 5 slots.
     */
    private LongHistoryRing talkHistory = new LongHistoryRing(5);
    /**
     * When talk was last locked; isChattering refuses every start for 60000 ms after it.
     */
    private long talkDisabledTick = 0;

    /**
     * The preferred network mode; NetworkStateManager only runs its transition rules for the
     * PreferredWifi and PreferredCellular values.
     */
    private int preferredNetwork = Const.ConnectionMode.NotSet.getValue();
    private NetworkStateManager networkStateManager;

    /**
     * Source and target language indexes sent with a Translate assistant acquire; they default to
     * 1 and 2.
     */
    private short sourceLanguageIndex = 1;
    private short targetLanguageIndex = 2;
    /**
     * The assistant or chat-bot user id of the last assistant acquire; onAcquireAssistantRes skips
     * the success sound when it is the Translate id.
     */
    private int assistanTargetId;

    /**
     * The channel and peer of an earlier target, stored by setDirectTargetChannel for
     * startDirectTalk; a nonzero previousPeerTargetTenantId makes direct talk a peer talk.
     */
    private CommServerChannel previousTargetChannel;
    private int previousPeerTargetTenantId;
    private int previousPeerTargetUserId;
    private String previousPeerTargetDisplayName;
    /**
     * The channel of the direct talk in progress, set only once the direct acquire is written and
     * recording starts; a failure on this channel ends direct talk.
     */
    private CommServerChannel directTargetCahnnel;
    private Timer publishStatusViaIntentTimer;
    /**
     * The channel that the current talk's acquire, voice frames and release go to. Each start
     * method sets it before writing, even when the write then fails.
     */
    private CommServerChannel voiceDestinationChannel;
    private GroupEntry peerToPeerDummyGroup;
    /**
     * A copy of the full group list given by setTalkGroupAllList; updateGroupAll keeps it in step
     * after each connectAll and does nothing while it is null.
     */
    private HashMap<Long, GroupEntry> groupAll;

    public ConnectionManager(Engine engine) {
        EventBus.getDefault().register(this);
        this.engine = engine;
        voiceRecorder = new VoiceRecorder(this, engine);
        voiceRecorder.open();
        // If the acquire is interrupted the permit stays free, so the worker's first tryAcquire
        // returns at once instead of waiting 5 seconds.
        try {
            triggerSemaphore.acquire();
        } catch (InterruptedException e) {
        }
        periodicWorkThread = new Thread(new PeriodicWorkThread());
        periodicWorkThread.start();
        alertTimer.start();
        networkStateManager = new NetworkStateManager(engine);
        locationManager = (LocationManager) engine.getSystemService(Context.LOCATION_SERVICE);
    }

    public void openVoiceRecorder() {
        voiceRecorder.open();
    }

    /**
     * Stores the user and languages, then fetches settings; the returned future completes true
     * only when the settings request succeeds with status 0. userName must contain '@', or reading
     * strAry[1] throws ArrayIndexOutOfBoundsException.
     */
    public CompletableFuture<Boolean> setupUser(String userName, String token, int tenantId, int userId, String userStatus, short voiceLanguage, short chatLanguage, short videoLanguage) {
        this.userName = userName;

        // For "u1@d1" this gives shortUserName "u1" and domainName "d1"; for "u1@d1@x" anything
        // after the second '@' is dropped.
        String strAry[] = userName.split("@");
        shortUserName = strAry[0];
        domainName = strAry[1];

        this.token = token;
        this.tenantId = tenantId;
        this.userId = userId;
        this.userStatus = userStatus;
        this.voiceLanguage = voiceLanguage;
        this.chatLanguage = chatLanguage;
        this.videoLanguage = videoLanguage;

        return getServerSettingsAndUserSettings();
    }

    /**
     * Clears identity and languages and leaves peer mode by zeroing peerTargetTenantId. Channels,
     * group maps and the other peer target fields stay as they are.
     */
    public void clearUser() {
        this.userName = null;

        this.shortUserName = null;
        this.domainName = null;

        this.token = null;
        this.tenantId = 0;
        this.userId = 0;
        this.userStatus = null;
        this.voiceLanguage = 0;
        this.chatLanguage = 0;
        this.videoLanguage = 0;

        this.peerTargetTenantId = 0;
    }

    public void logout() {
        logout(userName, token, null);
    }

    /**
     * Posts username and token as a form over https to the dispatch server's host and port, path
     * aldiologout, without waiting. The listener, which is null when called from logout(), gets
     * the body with 0 on HTTP 200, the body with -6 on any other code, and null with -6 when the
     * call fails; it runs on the HTTP client's callback thread.
     */
    public void logout(String userName, String token, Engine.StringResultListener listener) {
        final FormBody formBody = new FormBody.Builder()
                .add("username", userName)
                .add("token", token)
                .build();

        Endpoint dispatchServerAddress = engine.getDispatchServerAddress();
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host(dispatchServerAddress.getHost())
                .port(dispatchServerAddress.getPort())
                .addPathSegment("aldiologout")
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .post(formBody)
                .build();

        engine.getWebsocketClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                if (listener != null) {
                    listener.onResponse(responseBody, response.code() == 200 ? (short) 0 : (short) -6);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onResponse(null, (short) -6);
                }
            }
        });
    }

    public void setEchoMode(int mode) {
        voiceRecorder.setEchoMode(mode);
    }

    /**
     * In group mode vox starts with the primary channel's low-bitrate setting, and nothing happens
     * while there is no primary channel; in peer mode it starts with low bitrate false. Turning it
     * off passes null as the bitrate flag.
     */
    public void activateVox(boolean activate) {
        if (activate) {
            if (peerTargetTenantId == 0) {
                if (voiceGroupTarget != null) {
                    voiceRecorder.activateVox(true, voiceGroupTarget.getVoiceLowBitrate());
                }
            }
            else {
                voiceRecorder.activateVox(true, false);
            }
        }
        else {
            voiceRecorder.activateVox(false, null);
        }
    }

    /**
     * Follows the same rules as activateVox: the primary channel's low-bitrate setting in group
     * mode, no action without a primary channel, false in peer mode, null when turning off.
     */
    public void activateBackgroundMic(boolean activate) {
        if (activate) {
            if (peerTargetTenantId == 0) {
                if (voiceGroupTarget != null) {
                    voiceRecorder.activateBackgroundMic(true, voiceGroupTarget.getVoiceLowBitrate());
                }
            }
            else {
                voiceRecorder.activateBackgroundMic(true, false);
            }
        }
        else {
            voiceRecorder.activateBackgroundMic(false, null);
        }
    }

    /**
     * A nonzero interval in seconds registers for updates at that rate; 0 removes this listener's
     * updates and drops the last fixes, whether or not broadcasting is on.
     */
    public void setLocationUpdate(int interval) {
        locationInterval = interval;
        if (interval != 0) {
            startUpdateLocation();
        } else if (interval == 0) {
            stopUpdateLocation();
        }
    }

    public void setLocationUpload(boolean enabled) {
        locationUpload = enabled;
    }

    /**
     * Enabling starts updates at the current locationInterval, which gives a 0 ms minimum time
     * when no interval is set. Disabling stops updates only when locationInterval is 0, so
     * location upload keeps its updates.
     */
    public void setLocationBroadCast(boolean enabled) {
        broadcastLocation = enabled;
        if (enabled) {
            startUpdateLocation();
        } else if (locationInterval == 0) {
            stopUpdateLocation();
        }
    }

    /**
     * Registers this listener for each enabled provider, GPS and network, with a minimum time of
     * locationInterval × 1000 ms and a minimum distance of 1 m, delivered on the main looper; an
     * interval of 10 gives 10000 ms. Without fine-location permission it does nothing and reports
     * no error.
     */
    @SuppressLint("MissingPermission")
    private void startUpdateLocation() {
        if (PermissionChecker.checkSelfPermission(engine, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationInterval * 1000, 1, this, Looper.getMainLooper());
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationInterval * 1000, 1, this, Looper.getMainLooper());
            }
        }
    }

    /**
     * Clearing lastLocationUsed stops sensor uploads until the worker queues a new fix;
     * latestLocationGPS and latestLocationWIFI are kept.
     */
    private void stopUpdateLocation() {
        locationManager.removeUpdates(this);
        lastLocationChanged = null;
        lastLocationUsed = null;
    }

    /**
     * Runs on the main looper. Each fix is broadcast when broadcasting is on, then kept as the
     * newest fix of its provider with its arrival time for the worker.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (broadcastLocation) {
            EventBus.getDefault().post(new LocationChangedEvent(location));
        }
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            Log.d("CM", "GPS Location Received");
            latestLocationGPS = location;
            locationUpdateTimeGPS = System.currentTimeMillis();
        } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            Log.d("CM", "WIFI Location Received");
            latestLocationWIFI = location;
            locationUpdateTimeWIFI = System.currentTimeMillis();
        }
        // GPS wins: while a GPS fix is pending, a newer network fix does not replace
        // lastLocationChanged. Once the worker takes the GPS fix and nulls both fields, the next
        // network fix becomes lastLocationChanged.
        if (latestLocationGPS != null) {
            lastLocationChanged = latestLocationGPS;
        } else if (latestLocationWIFI != null) {
            lastLocationChanged = latestLocationWIFI;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("CM", "Status Changed");
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Any provider being disabled clears lastLocationChanged, even if the other provider still
     * delivers; the next fix sets it again.
     */
    @Override
    public void onProviderDisabled(String provider) {
        lastLocationChanged = null;
    }

    public Location getLastLocationChanged() {
        return lastLocationChanged;
    }

    public String getCurrentUserName() {
        return userName;
    }

    public String getCurrentShortUserName() { return shortUserName; }

    public String getCurrentDisplayName() {
        return displayName;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Stores the status and sends it to the active group voice channels, then posts
     * UserProfileUpdatedEvent with status 0 without waiting for any server reply.
     */
    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;

        // The status goes to every group voice channel except the peer entry and groups with no
        // state. With no groups yet the status is only kept; onLoginComplete sends it.
        for (GroupEntry groupEntry : groupEntries != null ? groupEntries.values() : new ArrayList<GroupEntry>()) {
            Const.SubscribeState subscribeState = getSubscribeState(groupEntry);
            if (subscribeState == Const.SubscribeState.None || subscribeState == Const.SubscribeState.PeerToPeer) {
                continue;
            }

            CommServerChannel commServerChannel = groupEntry.channels.get(Const.ChannelPurpose.Voice);
            engine.setUserStatus(commServerChannel, userStatus);
        }
        EventBus.getDefault().post(new UserProfileUpdatedEvent((short) 0));
    }

    public String getCurrentUserStatus() {
        return userStatus;
    }

    public String getToken() {
        return token;
    }

    public int getCurrentTenantId() {
        return tenantId;
    }

    public int getCurrentUserId() {
        return userId;
    }

    /**
     * Stores the three languages and sends voice and chat language to the peer channel and to
     * every group voice channel, and the video language to the video channel. groupEntries must be
     * non-null. Each successful reply arrives in onSetLanguageComplete, which assigns the
     * channel's role and subscriptions again, so this call also re-runs target selection.
     */
    public void setLanguage(short voiceLanguage, short chatLanguage, short videoLanguage) {
        this.voiceLanguage = voiceLanguage;
        this.chatLanguage = chatLanguage;
        this.videoLanguage = videoLanguage;

        if (peerToPeerChannel != null) {
            engine.setLanguage(peerToPeerChannel, Const.LanguageType.Voice, voiceLanguage);
            engine.setLanguage(peerToPeerChannel, Const.LanguageType.Chat, chatLanguage);
        }

        // The peer channel is also the Voice channel of the entry with talkgroupId 0, so it gets
        // the voice and chat language again in this loop.
        for (GroupEntry groupEntry : groupEntries.values()) {
            CommServerChannel commServerChannel = groupEntry.channels.get(Const.ChannelPurpose.Voice);
            if (commServerChannel != null) {
                engine.setLanguage(commServerChannel, Const.LanguageType.Voice, voiceLanguage);
                engine.setLanguage(commServerChannel, Const.LanguageType.Chat, chatLanguage);
            }
        }
        if (videoGroupTarget != null) {
            engine.setLanguage(videoGroupTarget, Const.LanguageType.Video, videoLanguage);
        }
    }

    public short getCurrentChatLanguage() {
        return chatLanguage;
    }

    public CommServerChannel getPrimaryChannel() {
        return voiceGroupTarget;
    }

    public CommServerChannel getSecondaryChannel() {
        return secondaryVoiceGroupTarget;
    }

    public CommServerChannel getPeerToPeerChannel() {
        return peerToPeerChannel;
    }

    /**
     * Peer channel in peer mode, else the primary group channel; either can be null. aliveCheck
     * uses this to decide which channel needs frequent keep-alives.
     */
    public CommServerChannel getActiveChannel() {
        return (isPeerToPeer()) ? peerToPeerChannel : voiceGroupTarget;
    }

    /**
     * Looks up by entry id, the same value as a channel's id; groupEntries must be non-null.
     * Returns null for an unknown id or a purpose the entry has no channel for.
     */
    public CommServerChannel getChannelById(long id, Const.ChannelPurpose channelPurpose) {
        GroupEntry groupEntry = groupEntries.get(id);
        if (groupEntry == null) {
            return null;
        }
        return groupEntry.channels.get(channelPurpose);
    }

    public CommServerChannel getVideoChannel() {
        // This returns the video channel while a talk group exists.
        for (GroupEntry groupEntry : groupEntries.values()) {
            if (groupEntry.talk) {
                return videoGroupTarget;
            }
        }
        return null;
    }

    /**
     * In group mode this is the display name of the first talk-flagged entry in HashMap order, so
     * with several talk entries the choice is not fixed.
     */
    public String getCurrentTargetName() {
        if (peerTargetTenantId != 0) {
            return peerTargetDisplayName;
        }
        if (groupEntries != null) {
            for (GroupEntry groupEntry : groupEntries.values()) {
                if (groupEntry.talk) {
                    return groupEntry.displayName;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live map, not a copy; it is null before connectAll and after closeAllAndClear.
     */
    public HashMap<Long, GroupEntry> getCurrentTalkGroupList() {
        return groupEntries;
    }

    /**
     * Stores a shallow copy, so later changes to the caller's map are not seen, but the GroupEntry
     * objects are shared and updateGroupAll changes their flags.
     */
    public void setTalkGroupAllList(HashMap<Long, GroupEntry> groupAll) {
        this.groupAll = new HashMap<>(groupAll);
    }

    public HashMap<Long, GroupEntry> getCurrentTalkGroupAllList() {
        return groupAll;
    }

    /**
     * Applies the current peer target to the peer channel; peerToPeerChannel must be non-null. It
     * runs from setPeerToPeerTarget and after each successful language reply on the peer channel.
     */
    private void setPeerToPeerTargetWorker() {
       // Target 0 leaves peer mode: presence callbacks stop and the chat peer target is reset to
       // 0, 0. No primary group channel is chosen here; that happens when onSetLanguageComplete or
       // connectAllWithPrevious next runs with peerTargetTenantId 0.
       if (peerTargetTenantId == 0) {
            peerToPeerChannel.setPresenceCallback(null);
            engine.chatPeerSetSubscribeTarget(peerToPeerChannel, 0, 0);
        }
        else {
            // Entering peer mode drops the primary group role: presence is unsubscribed, and chat
            // only when chat subscribe mode is 0, so in mode 1 the group's chat stays subscribed.
            if (voiceGroupTarget != null) {
                voiceGroupTarget.setPresenceCallback(null);
                if (engine.getChatSubscribeMode() == 0) {
                    engine.setSubscribe(voiceGroupTarget, Const.ChannelPurpose.Chat, (byte) 0);
                }
                engine.setSubscribe(voiceGroupTarget, Const.ChannelPurpose.Presence, (byte) 0);
                voiceGroupTarget = null;
            }
            // Vox and background mic are restarted now that peerTargetTenantId is nonzero, so they
            // use low bitrate false. From API level 31 the background mic is turned on whatever
            // engine.backgroundMic says.
            if (engine.useVox) {
                activateVox(true);
            }
            if (engine.backgroundMic || Build.VERSION.SDK_INT >= 31) {
                activateBackgroundMic(true);
            }
            // The order is the comm-limited event, then the chat peer target, then
            // ChatChannelReadyEvent.
            EventBus.getDefault().post(new OnGetCommLimitedEvent(peerToPeerChannel));
            engine.chatPeerSetSubscribeTarget(peerToPeerChannel, peerTargetTenantId, peerTargetUserId);
            EventBus.getDefault().post(new ChatChannelReadyEvent());
        }
    }

    /**
     * Stores the target and posts TargetChangedEvent. While the peer channel does not exist, the
     * target is only stored; the first successful language reply on the peer channel applies it.
     */
    public void setPeerToPeerTarget(int tenantId, int userId, String displayName) {
        this.peerTargetTenantId = tenantId;
        this.peerTargetUserId = userId;
        this.peerTargetDisplayName = displayName;

        EventBus.getDefault().post(new TargetChangedEvent());

        if (peerToPeerChannel == null) {
            return ;
        }
        setPeerToPeerTargetWorker();
    }

    public User getPeerToPeerTarget() {
        return new User(peerTargetTenantId, peerTargetUserId, peerTargetDisplayName);
    }

    public boolean isPeerToPeer() {
        return peerTargetTenantId != 0;
    }

    /**
     * First connect after groupEntries was null: builds one Voice channel per entry whose state is
     * not None and connects it with recheck false. Roles such as voiceGroupTarget are not set
     * here; they follow from onLoginComplete and onSetLanguageComplete. Entries with state None
     * get no channel.
     */
    public void connectAllWithoutPrevious() {
        EventBus.getDefault().post(new TargetChangedEvent());
        for (GroupEntry groupEntry : groupEntries.values()) {
            Const.SubscribeState subscribeState = getSubscribeState(groupEntry);
            if (subscribeState == Const.SubscribeState.PeerToPeer) {
                // The peer channel uses the user's own tenant, talkgroup 0, entry id 0 and the
                // localized peer label as its name; it is stored both in peerToPeerChannel and in
                // the entry.
                peerToPeerChannel = new CommServerChannel(engine, this, tenantId, 0, Const.ChannelPurpose.Voice,
                        engine.getResources().getString(R.string.Peer_State), groupEntry.optionFlag, userName, token, 0, groupEntry.e2ePassword);
                groupEntry.channels.put(Const.ChannelPurpose.Voice, peerToPeerChannel);
                groupEntry.recheckNeeded = false;
                peerToPeerChannel.connect(groupEntry.recheckNeeded);
            }
            else if (subscribeState == Const.SubscribeState.PrimarySecondary) {
                // The four group states build the same channel from the entry's tenant, talkgroup,
                // name, option flags, id and e2ePassword; they differ only later, in
                // onSetLanguageComplete.
                CommServerChannel commServerChannelVoice = new CommServerChannel(engine, this, groupEntry.talkgroupTenantId,
                        groupEntry.talkgroupId, Const.ChannelPurpose.Voice,
                        groupEntry.displayName, groupEntry.optionFlag, userName, token, groupEntry.id, groupEntry.e2ePassword);
                groupEntry.channels.put(Const.ChannelPurpose.Voice, commServerChannelVoice);
                groupEntry.recheckNeeded = false;
                commServerChannelVoice.connect(groupEntry.recheckNeeded);
            }
            else if (subscribeState == Const.SubscribeState.Primary) {
                CommServerChannel commServerChannelVoice = new CommServerChannel(engine, this, groupEntry.talkgroupTenantId,
                        groupEntry.talkgroupId, Const.ChannelPurpose.Voice,
                        groupEntry.displayName, groupEntry.optionFlag, userName, token, groupEntry.id, groupEntry.e2ePassword);
                groupEntry.channels.put(Const.ChannelPurpose.Voice, commServerChannelVoice);
                groupEntry.recheckNeeded = false;
                commServerChannelVoice.connect(groupEntry.recheckNeeded);
            }
            else if (subscribeState == Const.SubscribeState.ListenOnly) {
                CommServerChannel commServerChannelVoice = new CommServerChannel(engine, this, groupEntry.talkgroupTenantId,
                        groupEntry.talkgroupId, Const.ChannelPurpose.Voice,
                        groupEntry.displayName, groupEntry.optionFlag, userName, token, groupEntry.id, groupEntry.e2ePassword);
                groupEntry.channels.put(Const.ChannelPurpose.Voice, commServerChannelVoice);
                groupEntry.recheckNeeded = false;
                commServerChannelVoice.connect(groupEntry.recheckNeeded);
            }
            else if (subscribeState == Const.SubscribeState.Secondary) {
                CommServerChannel commServerChannelVoice = new CommServerChannel(engine, this, groupEntry.talkgroupTenantId,
                        groupEntry.talkgroupId, Const.ChannelPurpose.Voice,
                        groupEntry.displayName, groupEntry.optionFlag, userName, token, groupEntry.id, groupEntry.e2ePassword);
                groupEntry.channels.put(Const.ChannelPurpose.Voice, commServerChannelVoice);
                groupEntry.recheckNeeded = false;
                commServerChannelVoice.connect(groupEntry.recheckNeeded);
            }
        }
    }

    /**
     * Maps an entry's flags to one state, tested in order, so earlier tests win. Examples:
     * talkgroupId 0 is PeerToPeer whatever its flags; talk with secondary is PrimarySecondary;
     * secondary with listen is Secondary; mandatory without listen is ListenOnly; no flags or a
     * null entry is None.
     */
    private Const.SubscribeState getSubscribeState(GroupEntry groupEntry) {
        if (groupEntry == null) {
            return Const.SubscribeState.None;
        }
        else if (groupEntry.talkgroupId == 0) {
            return Const.SubscribeState.PeerToPeer;
        }
        else if (groupEntry.talk && groupEntry.secondary) {
            return Const.SubscribeState.PrimarySecondary;
        }
        else if (groupEntry.talk) {
            return Const.SubscribeState.Primary;
        }
        else if (groupEntry.secondary) {
            return Const.SubscribeState.Secondary;
        }
        else if (groupEntry.listen) {
            return Const.SubscribeState.ListenOnly;
        }
        else if (groupEntry.mandatory) {
            return Const.SubscribeState.ListenOnly;
        }
        return Const.SubscribeState.None;
    }

    /**
     * Diffs prevGroupEntries against groupEntries over the union of their ids and moves each
     * channel to its new role, reusing the old channel object wherever the old state had one.
     * prevGroupEntries must be non-null, which connectAll ensures. Ids whose new state is None
     * have the channel removed from the old entry and closed.
     */
    public void connectAllWithPrevious() {
        EventBus.getDefault().post(new TargetChangedEvent());
        Set<Long> groupKeys_prev = prevGroupEntries.keySet();
        Set<Long> groupKeys_new = groupEntries.keySet();
        Set<Long> groupKeys_all = new HashSet<Long>();
        groupKeys_all.addAll(groupKeys_prev);
        groupKeys_all.addAll(groupKeys_new);

        Iterator<Long> iterator = groupKeys_all.iterator();
        while (iterator.hasNext()) {
            long groupId = iterator.next();
            GroupEntry groupEntry_prev = prevGroupEntries.get(groupId);
            GroupEntry groupEntry_new = groupEntries.get(groupId);

            // The chat max id is carried over only if the old entry had one (-1 means none) and
            // the new entry talks, so checkOfflineMessage can later count the messages missed
            // since.
            if (groupEntry_prev != null && groupEntry_new != null && groupEntry_prev.getChatMaxId() != -1 && groupEntry_new.talk) {
                groupEntry_new.setChatMaxId(groupEntry_prev.getChatMaxId());
            }

            Const.SubscribeState subStateOld;
            Const.SubscribeState subStateNew;

            subStateOld = getSubscribeState(groupEntry_prev);
            subStateNew = getSubscribeState(groupEntry_new);

            // A group that was Primary and is now anything else, including PrimarySecondary, posts
            // one ChatChannelInvalidEvent. This pass finishes before the second pass sends any
            // subscribe request.
            if (subStateOld == Const.SubscribeState.Primary) {
                if (subStateNew != Const.SubscribeState.Primary) {
                    EventBus.getDefault().post(new ChatChannelInvalidEvent());
                }
            }
        }

        // Second pass over the same ids. Reused channels always get the new option flags and name
        // and are put into the new entry's channels map; an old state of None means a new channel
        // is built and connected, with its role set later by onSetLanguageComplete.
        iterator = groupKeys_all.iterator();
        while (iterator.hasNext()) {
            long groupId = iterator.next();
            GroupEntry groupEntry_prev = prevGroupEntries.get(groupId);
            GroupEntry groupEntry_new = groupEntries.get(groupId);

            Const.SubscribeState subStateOld;
            Const.SubscribeState subStateNew;

            subStateOld = getSubscribeState(groupEntry_prev);
            subStateNew = getSubscribeState(groupEntry_new);

            // The peer channel is only carried over when the old entry was also the peer entry.
            if (subStateNew == Const.SubscribeState.PeerToPeer) {
                if (subStateOld == Const.SubscribeState.PeerToPeer) {
                    peerToPeerChannel.setTalkgroupOption(groupEntry_new.optionFlag);
                    peerToPeerChannel.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, peerToPeerChannel);
                }
            }
            else if (subStateNew == Const.SubscribeState.PrimarySecondary) {
                if (subStateOld == Const.SubscribeState.PrimarySecondary) {
                    CommServerChannel commServerChannelVoice = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    commServerChannelVoice.setTalkgroupOption(groupEntry_new.optionFlag);
                    commServerChannelVoice.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannelVoice);

                    // It becomes the primary only if no primary exists yet; in peer mode with no
                    // primary, presence is turned off instead.
                    if (peerTargetTenantId == 0 && voiceGroupTarget == null) {
                        voiceGroupTarget = commServerChannelVoice;
                        engine.setSubscribe(commServerChannelVoice, Const.ChannelPurpose.Chat, (byte)1).whenComplete((res, e) -> {
                            postChatChannelReadyEvent(res);
                        });
                        engine.setSubscribe(commServerChannelVoice, Const.ChannelPurpose.Presence, (byte)1);
                   } else if (peerTargetTenantId != 0 && voiceGroupTarget == null) {
                        engine.setSubscribe(commServerChannelVoice, Const.ChannelPurpose.Presence, (byte)0);
                    }
                }
                else if (subStateOld == Const.SubscribeState.Primary) {
                    CommServerChannel commServerChannelVoice = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    commServerChannelVoice.setTalkgroupOption(groupEntry_new.optionFlag);
                    commServerChannelVoice.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannelVoice);

                    // A primary that gains the secondary flag also becomes
                    // secondaryVoiceGroupTarget; the primary slot is filled only if it was empty.
                    secondaryVoiceGroupTarget = commServerChannelVoice;
                    if (peerTargetTenantId == 0 && voiceGroupTarget == null) {
                        voiceGroupTarget = commServerChannelVoice;
                        engine.setSubscribe(commServerChannelVoice, Const.ChannelPurpose.Chat, (byte) 1).whenComplete((res, e) -> {
                            postChatChannelReadyEvent(res);
                        });
                        engine.setSubscribe(commServerChannelVoice, Const.ChannelPurpose.Presence, (byte)1);
                    } else if (peerTargetTenantId != 0 && voiceGroupTarget == null) {
                        engine.setSubscribe(commServerChannelVoice, Const.ChannelPurpose.Presence, (byte) 0);
                    }
                }
                else if (subStateOld == Const.SubscribeState.Secondary) {
                    CommServerChannel commServerChannelVoice = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    commServerChannelVoice.setTalkgroupOption(groupEntry_new.optionFlag);
                    commServerChannelVoice.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannelVoice);

                    // In group mode a secondary that gains talk takes over voiceGroupTarget even
                    // when another primary is set, and subscribes chat and presence. In peer mode
                    // it is left as it was.
                    if (peerTargetTenantId == 0) {
                       voiceGroupTarget = commServerChannelVoice;
                       engine.setSubscribe(commServerChannelVoice, Const.ChannelPurpose.Chat, (byte)1).whenComplete((res, e) -> {
                           postChatChannelReadyEvent(res);
                        });
                        engine.setSubscribe(commServerChannelVoice, Const.ChannelPurpose.Presence, (byte)1);
                    }
                }
                else if (subStateOld == Const.SubscribeState.ListenOnly) {
                    CommServerChannel commServerChannelVoice = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    commServerChannelVoice.setTalkgroupOption(groupEntry_new.optionFlag);
                    commServerChannelVoice.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannelVoice);

                    // The channel becomes both secondary and voiceGroupTarget in either mode; in
                    // peer mode only chat is subscribed, with no presence and no ready event.
                    secondaryVoiceGroupTarget = commServerChannelVoice;
                    if (peerTargetTenantId == 0) {
                        voiceGroupTarget = commServerChannelVoice;
                        engine.setSubscribe(commServerChannelVoice, Const.ChannelPurpose.Chat, (byte)1).whenComplete((res, e) -> {
                            postChatChannelReadyEvent(res);
                        });
                        engine.setSubscribe(commServerChannelVoice, Const.ChannelPurpose.Presence, (byte)1);
                    } else {
                        voiceGroupTarget = commServerChannelVoice;
                        engine.setSubscribe(commServerChannelVoice, Const.ChannelPurpose.Chat, (byte)1);
                    }
                }
                else if (subStateOld == Const.SubscribeState.None) {
                    // A group new to the set gets a fresh channel; its role comes from
                    // onSetLanguageComplete once its login completes.
                    CommServerChannel commServerChannelVoice = new CommServerChannel(engine, this, groupEntry_new.talkgroupTenantId,
                            groupEntry_new.talkgroupId, Const.ChannelPurpose.Voice,
                            groupEntry_new.displayName, groupEntry_new.optionFlag, userName, token, groupEntry_new.id, groupEntry_new.e2ePassword);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannelVoice);
                    groupEntry_new.recheckNeeded = false;
                    commServerChannelVoice.connect(groupEntry_new.recheckNeeded);
                }
            }
            else if (subStateNew == Const.SubscribeState.Primary) {
                if (subStateOld == Const.SubscribeState.PrimarySecondary) {
                    CommServerChannel commServerChannel = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    commServerChannel.setTalkgroupOption(groupEntry_new.optionFlag);
                    commServerChannel.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannel);
                    // Losing the secondary flag clears secondaryVoiceGroupTarget only when it is
                    // this channel.
                    if (secondaryVoiceGroupTarget == commServerChannel) {
                        secondaryVoiceGroupTarget = null;
                    }
                    if (peerTargetTenantId == 0 && voiceGroupTarget == null) {
                        voiceGroupTarget = commServerChannel;
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte)1).whenComplete((res, e) -> {
                            postChatChannelReadyEvent(res);
                        });
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Presence, (byte)1);
                    } else if (peerTargetTenantId != 0 && voiceGroupTarget == null) {
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Presence, (byte)0);
                    }
                }
                else if (subStateOld == Const.SubscribeState.Primary) {
                    CommServerChannel commServerChannel = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    commServerChannel.setTalkgroupOption(groupEntry_new.optionFlag);
                    commServerChannel.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannel);
                    if (peerTargetTenantId == 0 && voiceGroupTarget == null) {
                        voiceGroupTarget = commServerChannel;
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte)1).whenComplete((res, e) -> {
                            postChatChannelReadyEvent(res);
                        });
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Presence, (byte)1);
                    } else if (peerTargetTenantId != 0 && voiceGroupTarget == null) {
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Presence, (byte)0);
                    }
                }
                else if (subStateOld == Const.SubscribeState.Secondary) {
                    CommServerChannel commServerChannel = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    commServerChannel.setTalkgroupOption(groupEntry_new.optionFlag);
                    commServerChannel.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannel);
                    if (secondaryVoiceGroupTarget == commServerChannel) {
                        secondaryVoiceGroupTarget = null;
                    }
                    // A secondary that becomes Primary takes voiceGroupTarget in group mode even
                    // when another primary is set; in peer mode it gets no primary role.
                    if (peerTargetTenantId == 0) {
                        voiceGroupTarget = commServerChannel;
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte) 1).whenComplete((res, e) -> {
                            postChatChannelReadyEvent(res);
                        });
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Presence, (byte) 1);
                    }
                }
                else if (subStateOld == Const.SubscribeState.ListenOnly) {
                    CommServerChannel commServerChannel = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    commServerChannel.setTalkgroupOption(groupEntry_new.optionFlag);
                    commServerChannel.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannel);
                    // A listen-only group that gains talk becomes voiceGroupTarget in both modes;
                    // in peer mode only chat is subscribed.
                    if (peerTargetTenantId == 0) {
                        voiceGroupTarget = commServerChannel;
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte) 1).whenComplete((res, e) -> {
                            postChatChannelReadyEvent(res);
                        });
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Presence, (byte) 1);
                    } else {
                        voiceGroupTarget = commServerChannel;
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte)1);
                    }
                }
                else if (subStateOld == Const.SubscribeState.None) {
                    CommServerChannel commServerChannelVoice = new CommServerChannel(engine, this, groupEntry_new.talkgroupTenantId,
                            groupEntry_new.talkgroupId, Const.ChannelPurpose.Voice,
                            groupEntry_new.displayName, groupEntry_new.optionFlag, userName, token, groupEntry_new.id, groupEntry_new.e2ePassword);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannelVoice);
                    groupEntry_new.recheckNeeded = false;
                    commServerChannelVoice.connect(groupEntry_new.recheckNeeded);
                }
            }
            else if (subStateNew == Const.SubscribeState.Secondary) {
                if (subStateOld == Const.SubscribeState.PrimarySecondary) {
                    // Becoming Secondary makes the old channel the secondary target and, when it
                    // had talk, turns presence off. voiceGroupTarget is not changed in these
                    // branches.
                    secondaryVoiceGroupTarget = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    secondaryVoiceGroupTarget.setTalkgroupOption(groupEntry_new.optionFlag);
                    secondaryVoiceGroupTarget.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, secondaryVoiceGroupTarget);
                    engine.setSubscribe(secondaryVoiceGroupTarget, Const.ChannelPurpose.Presence, (byte)0);
                }
                else if (subStateOld == Const.SubscribeState.Primary) {
                    secondaryVoiceGroupTarget = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    secondaryVoiceGroupTarget.setTalkgroupOption(groupEntry_new.optionFlag);
                    secondaryVoiceGroupTarget.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, secondaryVoiceGroupTarget);
                    engine.setSubscribe(secondaryVoiceGroupTarget, Const.ChannelPurpose.Presence, (byte)0);
                }
                else if (subStateOld == Const.SubscribeState.Secondary) {
                    secondaryVoiceGroupTarget = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    secondaryVoiceGroupTarget.setTalkgroupOption(groupEntry_new.optionFlag);
                    secondaryVoiceGroupTarget.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, secondaryVoiceGroupTarget);
                }
                else if (subStateOld == Const.SubscribeState.ListenOnly) {
                    secondaryVoiceGroupTarget = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    secondaryVoiceGroupTarget.setTalkgroupOption(groupEntry_new.optionFlag);
                    secondaryVoiceGroupTarget.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, secondaryVoiceGroupTarget);
                    // A listen-only group that becomes Secondary subscribes chat whatever the chat
                    // subscribe mode.
                    engine.setSubscribe(secondaryVoiceGroupTarget, Const.ChannelPurpose.Chat, (byte)1);
                }
                else if (subStateOld == Const.SubscribeState.None) {
                    CommServerChannel commServerChannelVoice = new CommServerChannel(engine, this, groupEntry_new.talkgroupTenantId,
                            groupEntry_new.talkgroupId, Const.ChannelPurpose.Voice,
                            groupEntry_new.displayName, groupEntry_new.optionFlag, userName, token, groupEntry_new.id, groupEntry_new.e2ePassword);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannelVoice);
                    groupEntry_new.recheckNeeded = false;
                    commServerChannelVoice.connect(groupEntry_new.recheckNeeded);
                }
            }
            else if (subStateNew == Const.SubscribeState.ListenOnly) {
                if (subStateOld == Const.SubscribeState.PrimarySecondary) {
                    // Dropping to listen-only first releases any held talk, whichever channel it
                    // is on, before the subscriptions change. Chat is unsubscribed only in chat
                    // subscribe mode 0, presence is turned off, and the video channel, which
                    // belongs to the primary group, is closed.
                    stopTalk();
                    CommServerChannel commServerChannel = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    commServerChannel.setTalkgroupOption(groupEntry_new.optionFlag);
                    commServerChannel.setGroupName(groupEntry_new.displayName);
                    if (secondaryVoiceGroupTarget == commServerChannel) {
                        secondaryVoiceGroupTarget = null;
                    }
                    if (engine.getChatSubscribeMode() == 0) {
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte) 0);
                    }
                    engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Presence, (byte)0);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannel);
                    closeVideoChannel();
                }
                else if (subStateOld == Const.SubscribeState.Primary) {
                    stopTalk();
                    CommServerChannel commServerChannel = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    commServerChannel.setTalkgroupOption(groupEntry_new.optionFlag);
                    commServerChannel.setGroupName(groupEntry_new.displayName);
                    if (engine.getChatSubscribeMode() == 0) {
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte) 0);
                    }
                    engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Presence, (byte)0);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannel);
                    closeVideoChannel();
                }
                else if (subStateOld == Const.SubscribeState.Secondary) {
                    // A secondary that drops to listen-only unsubscribes chat in mode 0 only;
                    // presence and video are left alone.
                    stopTalk();
                    CommServerChannel commServerChannel = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    commServerChannel.setTalkgroupOption(groupEntry_new.optionFlag);
                    commServerChannel.setGroupName(groupEntry_new.displayName);
                    if (secondaryVoiceGroupTarget == commServerChannel) {
                         secondaryVoiceGroupTarget = null;
                    }
                    if (engine.getChatSubscribeMode() == 0) {
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte) 0);
                    }
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannel);
                }
                else if (subStateOld == Const.SubscribeState.ListenOnly) {
                    CommServerChannel commServerChannel = groupEntry_prev.channels.get(Const.ChannelPurpose.Voice);
                    commServerChannel.setTalkgroupOption(groupEntry_new.optionFlag);
                    commServerChannel.setGroupName(groupEntry_new.displayName);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannel);
                }
                else if (subStateOld == Const.SubscribeState.None) {
                    CommServerChannel commServerChannelVoice = new CommServerChannel(engine, this, groupEntry_new.talkgroupTenantId,
                            groupEntry_new.talkgroupId, Const.ChannelPurpose.Voice,
                            groupEntry_new.displayName, groupEntry_new.optionFlag, userName, token, groupEntry_new.id, groupEntry_new.e2ePassword);
                    groupEntry_new.channels.put(Const.ChannelPurpose.Voice, commServerChannelVoice);
                    groupEntry_new.recheckNeeded = false;
                    commServerChannelVoice.connect(groupEntry_new.recheckNeeded);
                }
            }
            else if (subStateNew == Const.SubscribeState.None) {
                if (subStateOld == Const.SubscribeState.PrimarySecondary) {
                    // Leaving the set: talk is released, and any target field pointing at the old
                    // channel is cleared before the channel is closed and removed from the old
                    // entry, so no start or stop method picks up the closed channel.
                    // ChannelRttClearEvent then carries the closed channel.
                    stopTalk();
                    if (voiceGroupTarget == groupEntry_prev.channels.get(Const.ChannelPurpose.Voice)) {
                        voiceGroupTarget = null;
                    }
                    if (secondaryVoiceGroupTarget == groupEntry_prev.channels.get(Const.ChannelPurpose.Voice)) {
                        secondaryVoiceGroupTarget = null;
                    }
                    CommServerChannel commServerChannel = groupEntry_prev.channels.remove(Const.ChannelPurpose.Voice);
                    commServerChannel.close();
                    closeVideoChannel();
                    EventBus.getDefault().post(new ChannelRttClearEvent(commServerChannel));
                }
                else if (subStateOld == Const.SubscribeState.Primary) {
                    stopTalk();
                    if (voiceGroupTarget == groupEntry_prev.channels.get(Const.ChannelPurpose.Voice)) {
                        voiceGroupTarget = null;
                    }
                    CommServerChannel commServerChannel = groupEntry_prev.channels.remove(Const.ChannelPurpose.Voice);
                    commServerChannel.close();
                    closeVideoChannel();
                    EventBus.getDefault().post(new ChannelRttClearEvent(commServerChannel));
                }
                else if (subStateOld == Const.SubscribeState.Secondary) {
                    stopTalk();
                    if (secondaryVoiceGroupTarget == groupEntry_prev.channels.get(Const.ChannelPurpose.Voice)) {
                        secondaryVoiceGroupTarget = null;
                    }
                    CommServerChannel commServerChannel = groupEntry_prev.channels.remove(Const.ChannelPurpose.Voice);
                    commServerChannel.close();
                    EventBus.getDefault().post(new ChannelRttClearEvent(commServerChannel));
                }
                else if (subStateOld == Const.SubscribeState.ListenOnly) {
                    CommServerChannel commServerChannel = groupEntry_prev.channels.remove(Const.ChannelPurpose.Voice);
                    commServerChannel.close();
                    EventBus.getDefault().post(new ChannelRttClearEvent(commServerChannel));
                }
            }
        }

        // After all transitions, group channels whose state reads AuthenticationFiled get one more
        // connect with recheck false; the peer entry is skipped since its talkgroupId is 0.
        for (GroupEntry groupEntry : groupEntries.values()) {
            if (groupEntry.talkgroupId == 0) {
                continue;
            }

            CommServerChannel commServerChannel = groupEntry.channels.get(Const.ChannelPurpose.Voice);
            if (commServerChannel == null) {
                continue;
            }
            if (commServerChannel.getState() == Const.ConnectionState.AuthenticationFiled.getValue()) {
                commServerChannel.connect(false);
            }
        }

        // Posts OnGetCommLimitedEvent for the resulting primary, which may be null.
        EventBus.getDefault().post(new OnGetCommLimitedEvent(voiceGroupTarget));
    }

    /**
     * The first map, or the first after closeAllAndClear, is connected from scratch; later maps
     * are diffed against the previous one. The map is stored as given, not copied, then merged
     * into groupAll.
     */
    public void connectAll(HashMap<Long, GroupEntry> map) {
        if (groupEntries == null) {
            groupEntries = map;
            connectAllWithoutPrevious();
        } else {
            prevGroupEntries = groupEntries;
            groupEntries = map;
            connectAllWithPrevious();
        }
        updateGroupAll();
    }

    /**
     * Adds every current entry to groupAll, then keeps each entry missing from the new map with
     * its mandatory, secondary, listen and talk flags cleared. Example: previous ids {1, 2}, new
     * ids {1}: groupAll gets entry 1 from the new map and entry 2 with all four flags false. The
     * flags are cleared on the old GroupEntry object itself.
     */
    private void updateGroupAll() {
        if (groupAll == null) {
            return;
        }

        groupAll.putAll(groupEntries);

        if (prevGroupEntries != null) {
            for (Long key : prevGroupEntries.keySet()) {
                if (!groupEntries.containsKey(key)) {
                    GroupEntry ge = prevGroupEntries.get(key);
                    ge.mandatory = false;
                    ge.secondary = false;
                    ge.listen = false;
                    ge.talk = false;
                    groupAll.put(key, ge);
                }
            }
        }
    }

    /**
     * Ends talk and video locally (forceStopTalk and forceStopVideo write no release message),
     * closes every channel of every entry, the peer channel among them, and clears
     * voiceGroupTarget and secondaryVoiceGroupTarget when they point at one. Setting groupEntries
     * to null idles the worker and makes the next connectAll start fresh.
     */
    public void closeAllAndClear() {
        if (acquiredType != AcquiredType.None) {
            forceStopTalk();
        }
        if (videoAcquiredType != AcquiredType.None) {
            forceStopVideo((short) 0);
        }

        if (groupEntries != null) {
            for (GroupEntry groupEntry : groupEntries.values()) {
                if (groupEntry.channels.isEmpty() == false) {
                    for (CommServerChannel commServerChannel : groupEntry.channels.values()) {
                        if (commServerChannel == voiceGroupTarget) {
                            voiceGroupTarget = null;
                        }
                        if (commServerChannel == secondaryVoiceGroupTarget) {
                            secondaryVoiceGroupTarget = null;
                        }
                        commServerChannel.close();
                        EventBus.getDefault().post(new ChannelRttClearEvent(commServerChannel));
                    }
                    groupEntry.channels.clear();
                }
            }
        }

        // peerToPeerChannel was closed in the loop above as the peer entry's Voice channel; only
        // the reference is dropped here.
        peerToPeerChannel = null;
        groupEntries = null;

        // The video channel is in no entry, so it is closed here and ChannelRtvClearEvent is
        // posted with reason 0.
        if (videoGroupTarget != null) {
            videoGroupTarget.close();
            videoGroupTarget = null;
            EventBus.getDefault().post(new ChannelRtvClearEvent((short) 0));
        }
    }

    /**
     * Marks every channel and the video channel offline while keeping the channel objects,
     * groupEntries and the target fields, so the same channels can come back; talk and video are
     * ended locally first.
     */
    public void offlineAll() {
        if (acquiredType != AcquiredType.None) {
            forceStopTalk();
        }
        if (videoAcquiredType != AcquiredType.None) {
            forceStopVideo((short) 0);
        }

        if (groupEntries != null) {
            for (GroupEntry groupEntry : groupEntries.values()) {
                if (groupEntry.channels.isEmpty() == false) {
                    for (CommServerChannel commServerChannel : groupEntry.channels.values()) {
                        commServerChannel.offline();
                        EventBus.getDefault().post(new ChannelRttClearEvent(commServerChannel));
                    }
                }
            }
        }

        if (videoGroupTarget != null) {
            videoGroupTarget.offline();
            EventBus.getDefault().post(new ChannelRtvClearEvent((short) 0));
        }
    }

    /**
     * Disconnects every channel and the video channel without closing them, keeping all maps and
     * targets. The worker's aliveCheck calls connect on each channel it then finds NotConnected;
     * NetworkStateManager follows this call with fireReconnect so that pass runs at once.
     */
    public void disconnectAll() {
        if (acquiredType != AcquiredType.None) {
            forceStopTalk();
        }
        if (videoAcquiredType != AcquiredType.None) {
            forceStopVideo((short) 0);
        }

        if (groupEntries != null) {
            for (GroupEntry groupEntry : groupEntries.values()) {
                if (groupEntry.channels.isEmpty() == false) {
                    for (CommServerChannel commServerChannel : groupEntry.channels.values()) {
                        commServerChannel.disconnect(false);
                        EventBus.getDefault().post(new ChannelRttClearEvent(commServerChannel));
                    }
                }
            }
        }

        if (videoGroupTarget != null) {
            videoGroupTarget.disconnect(false);
            EventBus.getDefault().post(new ChannelRtvClearEvent((short) 0));
        }
    }

    /**
     * Returns 0 when a video channel already exists or one was just created and connect started,
     * -10 in peer mode, -8 when the primary group lacks the VIDEO option, and -3 when there is no
     * primary channel in state Ready. The video channel gets the primary entry's id, so its Video
     * language reply in onSetLanguageComplete assigns videoGroupTarget to this same channel.
     */
    public short connectVideoChannel() {
        if (videoGroupTarget != null) {
            return 0;
        } else if (isPeerToPeer()) {
            return -10;
        }

        if (voiceGroupTarget != null && voiceGroupTarget.getState() == Const.ConnectionState.Ready.getValue()) {
            GroupEntry groupEntry = groupEntries.get(voiceGroupTarget.id);
            if ((groupEntry.optionFlag & Const.ChannelOption.VIDEO.getValue()) == 0) {
                return -8;
            }

            videoGroupTarget = new CommServerChannel(engine, this, groupEntry.talkgroupTenantId, groupEntry.talkgroupId,
                    Const.ChannelPurpose.Video, groupEntry.displayName, groupEntry.optionFlag, userName, token, groupEntry.id, groupEntry.e2ePassword);
            videoGroupTarget.connect(false);
            return 0;
        }
        return -3;
    }

    /**
     * Closing the channel also ends any video acquire locally and posts ChannelRtvClearEvent with
     * reason 0; with no video channel it does nothing.
     */
    public void closeVideoChannel() {
        if (videoGroupTarget == null) {
            return;
        }
        videoGroupTarget.close();
        videoGroupTarget = null;

        videoAcquiredType = AcquiredType.None;
        EventBus.getDefault().post(new ChannelRtvClearEvent((short) 0));
    }

    // Lets the periodic worker run its next pass right away.
    private void fireReconnect() {
        // The release wakes the worker blocked in tryAcquire. The worker keeps the permit, so
        // later passes wait their full 5 seconds.
        triggerSemaphore.release();
    }

    /**
     * Sends the name as JSON in the userinfo form field, with username and token as query
     * parameters, to path updateuserattr. Only an HTTP 200 reply that parses and has status 0
     * updates displayName and posts UserProfileUpdatedEvent; every other outcome, a network
     * failure included, is silent.
     */
    public void updateDisplayName(String displayName) {
        this.requestedDisplayName = displayName;

        UpdateUserAttrRequest updateUserAttrRequest = new UpdateUserAttrRequest(displayName, true);
        Gson gson = new Gson();
        String json = gson.toJson(updateUserAttrRequest, UpdateUserAttrRequest.class);

        final FormBody formBody = new FormBody.Builder()
                .add("userinfo", json)
                .build();

        Endpoint dispatchServerAddress = engine.getDispatchServerAddress();
        HttpUrl httpUrl = new HttpUrl.Builder().scheme("https")
                .host(dispatchServerAddress.getHost())
                .port(dispatchServerAddress.getPort())
                .addPathSegment("updateuserattr")
                .addQueryParameter("username", userName)
                .addQueryParameter("token", token)
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .post(formBody)
                .build();

        engine.getWebsocketClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();

                if (response.code() != 200) {
                    return;
                }

                Gson gson = new Gson();

                UpdateUserAttrResponse ret;
                try {
                    ret = gson.fromJson(responseBody, UpdateUserAttrResponse.class);
                } catch (JsonSyntaxException e) {
                    return;
                }

                if (ret.status != 0) {
                    return;
                }

                // requestedDisplayName is read at reply time, so when two updates overlap, both
                // successful replies set the later requested name.
                ConnectionManager.this.displayName = requestedDisplayName;

                EventBus.getDefault().post(new UserProfileUpdatedEvent(ret.status));
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * Reacts to a channel's login result. On status 0 it sends languages, status and a
     * comm-limited request on a voice channel, or the video language on a video channel; the
     * language replies then drive onSetLanguageComplete. The -5 and -24 branches look up the entry
     * by channel id and need it to still be in groupEntries.
     */
    @Override
    public void onLoginComplete(CommServerChannel commServerChannel, short status, String displayName) {
        if (status == 0) {
            Log.d("CONNECTION MANAGER", "Login Completed.");

            this.displayName = displayName;

            if (commServerChannel.getChannelPurpose() == Const.ChannelPurpose.Voice) {
                engine.setLanguage(commServerChannel, Const.LanguageType.Voice, voiceLanguage);
                engine.setLanguage(commServerChannel, Const.LanguageType.Chat, chatLanguage);
                engine.setUserStatus(commServerChannel, userStatus);
                engine.getCommLimited(commServerChannel);
            } else if (commServerChannel.getChannelPurpose() == Const.ChannelPurpose.Video) {
                engine.setLanguage(commServerChannel, Const.LanguageType.Video, videoLanguage);
            }

            // The chat-bot list is fetched over the peer channel (talkgroup 0) while the engine's
            // isFirstChatBotFetch flag is set.
            if (engine.isFirstChatBotFetch && commServerChannel.getTalkgroupId() == 0) {
                engine.fetchChatBotList(commServerChannel);
            }
        } else if(status == -5) {
            // Status -5 is retried in two steps. First -5: recheckNeeded becomes true and the
            // worker is woken at once, so when it finds the channel NotConnected it calls connect
            // with recheck true. Another -5 with recheck true resets the flag and waits for a
            // normal worker pass.
            GroupEntry groupEntry = groupEntries.get(commServerChannel.id);
            if (groupEntry.recheckNeeded) {
                Log.d("CONNECTION MANAGER", "Comm Server is not found with recheck=true. retry on next alivecheck.");
                groupEntry.recheckNeeded = false;
                commServerChannel.disconnect(true);
            }
            else {
                groupEntry.recheckNeeded = true;
                commServerChannel.disconnect(true);
                fireReconnect();
            }
        } else if (status == -3) {
            // Statuses -3 and -7 close the channel and report a non-retriable error with the same
            // code.
            commServerChannel.close();
            EventBus.getDefault().post(new NoneRetriableErrorEvent((short) -3));
        } else if (status == -7) {
            commServerChannel.close();
            EventBus.getDefault().post(new NoneRetriableErrorEvent((short) -7));
        } else if (status == -24) {
            // Status -24 clears the entry's stored e2ePassword. The peer channel then gets the
            // E2E_ENCRYPTION option added, posts TalkgroupAuthorizationFailedEvent and reconnects
            // at once; a group channel posts the event only if the group talks, and
            // connectAllWithPrevious later reconnects group channels whose state reads
            // AuthenticationFiled.
            commServerChannel.authenticateFailed();
            GroupEntry groupEntry = groupEntries.get(commServerChannel.id);
            groupEntry.e2ePassword = null;
            if (groupEntry.talkgroupId == 0) {
                peerToPeerChannel.setTalkgroupOption(peerToPeerChannel.getTalkgroupOption() | Const.ChannelOption.E2E_ENCRYPTION.getValue());
                EventBus.getDefault().post(new TalkgroupAuthorizationFailedEvent(groupEntry.talkgroupTenantId, groupEntry.talkgroupId));
                groupEntry.recheckNeeded = false;
                peerToPeerChannel.connect(groupEntry.recheckNeeded);
            }
            else {
                Const.SubscribeState subscribeState = getSubscribeState(groupEntry);
                if (subscribeState == Const.SubscribeState.Primary || subscribeState == Const.SubscribeState.PrimarySecondary) {
                    EventBus.getDefault().post(new TalkgroupAuthorizationFailedEvent(groupEntry.talkgroupTenantId, groupEntry.talkgroupId));
                }
            }
        } else {
            Log.d("CONNECTION MANAGER", "should never get here. Login only return STATUS_SUCCESS or STATUS_ERROR_NOT_FOUND");
        }
    }

    /**
     * Channel failure status: -6 disconnects, ends the talk or video on that channel and wakes the
     * worker; -5 runs the same two-step recheck as onLoginComplete but closes the channel when
     * groupEntries is already null; -3 closes it; other codes are ignored.
     */
    @Override
    public void onFailure(CommServerChannel commServerChannel, short status) {
        if (status == -6) {
            stopAndReconnectChannel(commServerChannel);
        } else if (status == -5) {
            // Reading groupEntries once into a local keeps the null check and the lookup on the
            // same map.
            HashMap<Long, GroupEntry>talkgroups = groupEntries;
            if (talkgroups != null) {
                GroupEntry groupEntry = talkgroups.get(commServerChannel.id);
                if (groupEntry.recheckNeeded) {
                    Log.d("CONNECTION MANAGER", "Comm Server is not found with recheck=true. retry on next alivecheck.");
                    groupEntry.recheckNeeded = false;
                    commServerChannel.disconnect(true);
                }
                else {
                    groupEntry.recheckNeeded = true;
                    commServerChannel.disconnect(true);
                    fireReconnect();
                }
            } else {
                commServerChannel.close();
            }
        } else if (status == -3) {
            commServerChannel.close();
        }
    }

    /**
     * Dispatch failure status: -2199 disconnects with true and reports a non-retriable error; -3
     * closes and reports; -69 and -70 look up the dispatch server again; every other code
     * disconnects, ends the talk on that channel and wakes the worker.
     */
    @Override
    public void onDispatchFailure(CommServerChannel commServerChannel, short status) {
        if (status == -2199) {
            commServerChannel.disconnect( true);
            EventBus.getDefault().post(new NoneRetriableErrorEvent((short) -2199));
        } else if (status == -3) {
            commServerChannel.close();
            EventBus.getDefault().post(new NoneRetriableErrorEvent((short) -3));
        } else if (status == -70 || status == -69) {
            // The channel is marked offline while the lookup runs. A lookup error or reply status
            // -7 disconnects it; another nonzero status leaves it offline; success stores the new
            // dispatch URL, disconnects and wakes the worker so it reconnects through the new
            // address.
            commServerChannel.offline();
            engine.lookupDispatchServerUrl(commServerChannel.getTalkgroupTenantId(), (res, errorCode) -> {
                if (errorCode != 0) {
                    commServerChannel.disconnect(false);
                    return;
                }
                Gson gson = new Gson();
                LookupDispatchUrlResponse ret = gson.fromJson(res, LookupDispatchUrlResponse.class);

                if (ret.status == -7) {
                    commServerChannel.disconnect(false);
                    return;
                }

                if (ret.status != 0) {
                    commServerChannel.offline();
                    return;
                }
                // The URL replaces the engine's own dispatch address only when the channel's
                // tenant is the user's tenant; other tenants' URLs are stored per tenant id.
                if (commServerChannel.getTalkgroupTenantId() == engine.getCurrentTenantId()) {
                    engine.setDispatchServerAddress(ret.dispatchURL);
                } else {
                    engine.setOtherTenantDispatchServerAddress(commServerChannel.getTalkgroupTenantId(), ret.dispatchURL);
                }
                commServerChannel.disconnect(false);
                fireReconnect();
            });
        } else {
            stopAndReconnectChannel(commServerChannel);
        }
    }

    /**
     * After the disconnect, talk is ended locally only if the failed channel is the one the
     * current talk type uses, and video is cleared only if it is the video channel; a failure on
     * an unrelated channel leaves talk running. The worker is then woken to reconnect.
     */
    private void stopAndReconnectChannel(CommServerChannel commServerChannel) {
        commServerChannel.disconnect(false);

        if (commServerChannel == peerToPeerChannel && (acquiredType == AcquiredType.Peer || acquiredType == AcquiredType.Assistant)) {
            forceStopTalk();
        }
        else if (commServerChannel == voiceGroupTarget && acquiredType == AcquiredType.Group) {
            forceStopTalk();
        }
        else if (commServerChannel == secondaryVoiceGroupTarget && acquiredType == AcquiredType.Group) {
            forceStopTalk();
        }
        else if (commServerChannel == directTargetCahnnel && (acquiredType == AcquiredType.DirectGroup || acquiredType == AcquiredType.DirectPeer)) {
            forceStopTalk();
        }
        else if (commServerChannel == videoGroupTarget) {
            forceStopVideo((short) 0);
        }
        fireReconnect();
    }

    @Override
    public void onGetEnforceSettingComplete(CommServerChannel commServerChannel, short status, String settings) {
    }

    /**
     * Each successful language reply assigns the channel's role, so per channel the order is
     * login, language request, then this. A reply for id 0, the peer channel, applies the peer
     * target, once per reply and so twice per peer login (voice and chat). Failed replies are
     * ignored and the channel gets no role. Other ids must be in groupEntries.
     */
    @Override
    public void onSetLanguageComplete(CommServerChannel commServerChannel, short status, Const.LanguageType type) {
        if (status == 0) {
            if (commServerChannel.id == 0) {
                setPeerToPeerTargetWorker();
            }
            else {
                GroupEntry groupEntry = groupEntries.get(commServerChannel.id);

                if (groupEntry.talk && groupEntry.secondary) {
                    // Talk plus secondary in group mode: the Voice reply makes the channel both
                    // secondary and primary, restarts vox and background mic with its bitrate
                    // setting and subscribes presence; the Chat reply subscribes chat and posts
                    // the ready event only if still in group mode when the subscribe completes.
                    if (peerTargetTenantId == 0) {
                        if (type == Const.LanguageType.Voice) {
                            secondaryVoiceGroupTarget = commServerChannel;
                            voiceGroupTarget =  commServerChannel;
                            if (engine.useVox) {
                                activateVox(true);
                            }
                            if (engine.backgroundMic || Build.VERSION.SDK_INT >= 31) {
                                activateBackgroundMic(true);
                            }
                            engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Presence, (byte)1);
                        } else if (type == Const.LanguageType.Chat){
                            engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte)1).whenComplete((res, e) -> {
                                if (peerTargetTenantId == 0)
                                    postChatChannelReadyEvent(res);
                            });
                        } else if (type == Const.LanguageType.Video){
                            // The video channel shares the entry id, so its Video reply lands here
                            // and makes videoGroupTarget that channel. This happens only in group
                            // mode for a talking group.
                            videoGroupTarget = commServerChannel;
                        }
                    } else {
                        // In peer mode a talk-plus-secondary group only becomes secondary; its
                        // Chat reply subscribes chat and counts messages missed while it was not
                        // the target.
                        if (type == Const.LanguageType.Voice) {
                            secondaryVoiceGroupTarget = commServerChannel;
                        } else if (type == Const.LanguageType.Chat){
                            engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte)1);
                            checkOfflineMessage(commServerChannel, groupEntry);
                        }
                    }
                } else if (groupEntry.talk) {
                    // A talk-only group in group mode becomes voiceGroupTarget on its Voice reply,
                    // replacing any earlier primary.
                    if (peerTargetTenantId == 0) {
                        if (type == Const.LanguageType.Voice) {
                            voiceGroupTarget = commServerChannel;
                            if (engine.useVox) {
                                activateVox(true);
                            }
                            if (engine.backgroundMic || Build.VERSION.SDK_INT >= 31) {
                                activateBackgroundMic(true);
                            }
                            engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Presence, (byte)1);
                        }
                        else if (type == Const.LanguageType.Chat){
                            engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte)1).whenComplete((res, e) -> {
                                if (peerTargetTenantId == 0)
                                    postChatChannelReadyEvent(res);
                            });
                        } else if (type == Const.LanguageType.Video){
                            videoGroupTarget = commServerChannel;
                        }
                    } else {
                        // In peer mode a talk-only group is not made primary; only its Chat reply
                        // subscribes chat and checks for missed messages.
                        if (type == Const.LanguageType.Chat) {
                            engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte) 1);
                            checkOfflineMessage(commServerChannel, groupEntry);
                        }
                    }
                } else if (groupEntry.secondary) {
                    // A secondary-only group becomes secondary on its Voice reply and subscribes
                    // chat on its Chat reply, whatever the chat subscribe mode.
                    if (type == Const.LanguageType.Voice) {
                        secondaryVoiceGroupTarget = commServerChannel;
                    } else if (type == Const.LanguageType.Chat){
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte) 1);
                    }
                } else if (groupEntry.listen || groupEntry.mandatory) {
                    // Listen-only and mandatory groups subscribe chat only in chat subscribe mode
                    // 1; they never take a talk role here.
                    if (type == Const.LanguageType.Chat && engine.getChatSubscribeMode() == 1) {
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte)1);
                    }
                }
            }
        }
    }

    // Reports how many chat messages arrived while the group was not the talk target.
    private void checkOfflineMessage(CommServerChannel targetChatChannel, GroupEntry groupEntry) {
        // Compares the server's last chat id with the stored max. Example: stored 40, server 47
        // gives 7 and posts OfflineMessageEvent with 7; a stored -1, nothing recorded yet, posts
        // nothing. Either way the server value becomes the new stored max.
        engine.chatGetMaxId(targetChatChannel).whenComplete((res, e) -> {
            if (groupEntry.getChatMaxId() != -1) {
                int antiRollBackVolume = (int)(res.getLastId() - groupEntry.getChatMaxId());

                if (antiRollBackVolume > 0) {
                    EventBus.getDefault().post(new OfflineMessageEvent(groupEntry.displayName, antiRollBackVolume));
                }
            }

            groupEntry.setChatMaxId(res.getLastId());
        });
    }

    /**
     * Posts ChatChannelReadyEvent only for a chat subscription whose reported mode is 1, the value
     * sent to subscribe; an unsubscribe reply or another purpose posts nothing.
     */
    public void postChatChannelReadyEvent(SetSubscribeRes res) {
        if ((res.getCurrentMode() == 1) && (res.getPurpose() == Const.ChannelPurpose.Chat)) {
            EventBus.getDefault().post(new ChatChannelReadyEvent());
        }
    }

    /**
     * Keeps the talking group's chat max id current, so checkOfflineMessage counts only messages
     * after it. Other groups are not tracked; the id must be in groupEntries.
     */
    public void onChatNewMessage(long channelId, long lastSeqId) {
        GroupEntry groupEntry = groupEntries.get(channelId);
        if (groupEntry.talk) {
            groupEntry.setChatMaxId(lastSeqId);
        }
    }

    /**
     * Ends talk locally without a release message; reason 0 posts ReleaseRttEvent with 0, any
     * other reason posts it with that reason.
     */
    @Override
    public void onForceReleaseRttNotify(CommServerChannel commServerChannel, short reason) {
        if (reason == (short)0) {
            forceStopTalk();
        } else {
            forceStopTalk(reason);
        }
    }

    /**
     * Clears the video acquire locally and passes the server's reason on in ChannelRtvClearEvent.
     */
    @Override
    public void onForceReleaseRtvNotify(CommServerChannel commServerChannel, short reason) {
        forceStopVideo(reason);
    }

    /**
     * Stamps the entry's lastAccessTime on traffic from its channel; unknown ids are ignored, but
     * groupEntries must be non-null.
     */
    @Override
    public void onActivity(CommServerChannel commServerChannel) {
        GroupEntry groupEntry = groupEntries.get(commServerChannel.id);
        if (groupEntry != null) {
            groupEntry.lastAccessTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns 4 if video is already acquired, -3 with the fail sound when there is no video
     * channel or the request cannot be written, and 0 once the acquire request is written. Video
     * counts as acquired only after the server's grant reaches onAcquireRtvRes.
     */
    public short startVideo(Const.VideoCodecType codecType, short horizontal, short vertical, int bps, int fps, String e2eSharedKey) {
        if (videoAcquiredType != AcquiredType.None) {
            return 4;
        }
        if (videoGroupTarget == null) {
            engine.playSystemSound(Const.SystemSoundType.Fail);
            return -3;
        }

        int packetId = videoGroupTarget.getPacketIdAndIncrement();
        AcquireRtvReq acquireRtvReq = new AcquireRtvReq(packetId, codecType, horizontal, vertical, bps, fps, e2eSharedKey);

        if (videoGroupTarget.write(acquireRtvReq) == 0) {
            return 0;
        } else {
            engine.playSystemSound(Const.SystemSoundType.Fail);
            return -3;
        }
    }

    /**
     * No release message is written; the state is cleared and ChannelRtvClearEvent carries the
     * reason.
     */
    private void forceStopVideo(short reason) {
        videoAcquiredType = AcquiredType.None;
        EventBus.getDefault().post(new ChannelRtvClearEvent(reason));
    }

    /**
     * Writes a release only for a granted video acquire, clearing the state first, so a second
     * call writes nothing.
     */
    public void stopVideo() {
        if (videoAcquiredType == AcquiredType.Group) {
            videoAcquiredType = AcquiredType.None;

            int packetId = videoGroupTarget.getPacketIdAndIncrement();
            ReleaseRtvReq releaseRtvReq = new ReleaseRtvReq(packetId);
            videoGroupTarget.write(releaseRtvReq);
        }
    }

    // Locks talking for a minute when talk is started too often in a short time.
    private boolean isChattering() {
        long tick = System.currentTimeMillis();
        // Locked for 60000 ms after a lock: a lock at tick 100000 refuses every start until tick
        // 160000, without adding to the history.
        if (talkDisabledTick > tick - 60000) {
            return true;
        } else if (talkHistory.peek() > tick - 1000) {
            engine.playSystemSound(Const.SystemSoundType.Fail);
            engine.voiceNotification(engine.getResources().getString(R.string.Talk_Locked));
            engine.notify(engine.getResources().getString(R.string.Talk_Locked_Title), engine.getResources().getString(R.string.Talk_Locked));
            talkDisabledTick = tick;
            return true;
        } else {
            // Only accepted starts are recorded, so refused presses during a lock do not extend
            // it.
            talkHistory.offer(tick);
        }
        return false;
    }

    /**
     * With no peer list, talk goes to the peer target in peer mode or to the primary group
     * otherwise; with a list it acquires multi-peer talk on the peer channel in either mode.
     * Acquire and recording share one packet id, and acquiredType is set only when the write
     * returns 0 and recording starts, so a failed step leaves talk free. Sampling starts later,
     * when the grant reaches onAcquireRttRes or onAcquireAssistantRes.
     */
    public void startTalk(List<Integer> peerList) {
        if (acquiredType != AcquiredType.None) {
            return;
        } else if (isChattering()) {
            engine.playSystemSound(Const.SystemSoundType.AcquireBusy);
            return;
        } else {
            engine.playSystemSound(Const.SystemSoundType.Silence);
        }
        if (peerList == null) {
            if (peerTargetTenantId != 0) {
                if (peerToPeerChannel == null) {
                    engine.playSystemSound(Const.SystemSoundType.Fail);
                    return;
                }
                voiceDestinationChannel = peerToPeerChannel;

                List<Integer> targetPeerId = new ArrayList<>();
                targetPeerId.add(peerTargetUserId);

                int packetId = voiceDestinationChannel.getPacketIdAndIncrement();

                // A peer target that is the assistant id constant or a chat bot gets an assistant
                // acquire, with the voice language as both languages, instead of a peer acquire.
                if (peerTargetUserId == Const.ASSISTANT_USERID.ChatGPT.getValue() || Engine.getInstance().isChatBot(peerTargetUserId)) {
                    assistanTargetId = peerTargetUserId;
                    AcquireAssistantReq acquireAssistantReq = new AcquireAssistantReq(packetId, assistanTargetId, voiceLanguage, voiceLanguage);

                    if (voiceDestinationChannel.write(acquireAssistantReq) == 0) {
                        if (voiceRecorder.startRecording(packetId, voiceDestinationChannel.getVoiceLowBitrate()) == 0) {
                            acquiredType = AcquiredType.Assistant;
                        }
                    } else {
                        engine.playSystemSound(Const.SystemSoundType.Fail);
                        // After a failed assistant write, forceStopTalk returns at once unless the
                        // recorder is already recording.
                        forceStopTalk();
                    }
                }
                else {
                    AcquirePeerRttReq acquirePeerRttReq = new AcquirePeerRttReq(packetId, targetPeerId);

                    if (voiceDestinationChannel.write(acquirePeerRttReq) == 0) {
                        if (voiceRecorder.startRecording(packetId, voiceDestinationChannel.getVoiceLowBitrate()) == 0) {
                            acquiredType = AcquiredType.Peer;
                        }
                    } else {
                        engine.playSystemSound(Const.SystemSoundType.Fail);
                    }
                }
            } else {
                if (voiceGroupTarget == null) {
                    engine.playSystemSound(Const.SystemSoundType.Fail);
                    return;
                }
                voiceDestinationChannel = voiceGroupTarget;
                int packetId = voiceGroupTarget.getPacketIdAndIncrement();
                AcquireRttReq acquireRttReq = new AcquireRttReq(packetId);

                if (voiceDestinationChannel.write(acquireRttReq) == 0) {
                    if (voiceRecorder.startRecording(packetId, voiceDestinationChannel.getVoiceLowBitrate()) == 0) {
                        acquiredType = AcquiredType.Group;
                    }
                } else {
                    engine.playSystemSound(Const.SystemSoundType.Fail);
                }
            }
        } else {
            // A peer list goes out as one multi-peer acquire on the peer channel and counts as
            // Peer talk, so stopTalk sends a peer release.
            if (peerToPeerChannel == null) {
                engine.playSystemSound(Const.SystemSoundType.Fail);
                return;
            }

            voiceDestinationChannel = peerToPeerChannel;
            int packetId = peerToPeerChannel.getPacketIdAndIncrement();

            AcquirePeerMultiRttReq acquirePeerMultiRttReq = new AcquirePeerMultiRttReq(packetId, peerList);

            if (voiceDestinationChannel.write(acquirePeerMultiRttReq) == 0) {
                if (voiceRecorder.startRecording(packetId, voiceDestinationChannel.getVoiceLowBitrate()) == 0) {
                    acquiredType = AcquiredType.Peer;
                }
            } else {
                engine.playSystemSound(Const.SystemSoundType.Fail);
            }
        }
    }

    /**
     * Talks on the channel stored by setDirectTargetChannel without changing the current target. A
     * nonzero previous peer tenant makes it a peer acquire to the previous peer user; otherwise it
     * is a group acquire on that channel. Unlike startTalk it plays no Silence sound.
     * directTargetCahnnel is recorded only on success, so only then does a failure on that channel
     * end the talk.
     */
    public void startDirectTalk(List<Integer> list) {
        if (acquiredType != AcquiredType.None) {
            return;
        } else if (isChattering()) {
            engine.playSystemSound(Const.SystemSoundType.AcquireBusy);
            return;
        }
        if (previousPeerTargetTenantId != 0) {
            if (previousTargetChannel == null) {
                engine.playSystemSound(Const.SystemSoundType.Fail);
                return;
            }
            voiceDestinationChannel = previousTargetChannel;

            List<Integer> targetPeerId = new ArrayList<Integer>();
            targetPeerId.add(previousPeerTargetUserId);

            int packetId = voiceDestinationChannel.getPacketIdAndIncrement();
            AcquirePeerRttReq acquirePeerRttReq = new AcquirePeerRttReq(packetId, targetPeerId);

            if (voiceDestinationChannel.write(acquirePeerRttReq) == 0) {
                if (voiceRecorder.startRecording(packetId, voiceDestinationChannel.getVoiceLowBitrate()) == 0) {
                    acquiredType = AcquiredType.DirectPeer;
                    directTargetCahnnel = voiceDestinationChannel;
                }
            } else {
                engine.playSystemSound(Const.SystemSoundType.Fail);
            }
        }
        else {
            if (previousTargetChannel == null) {
                engine.playSystemSound(Const.SystemSoundType.Fail);
                return;
            }
            voiceDestinationChannel = previousTargetChannel;
            int packetId = previousTargetChannel.getPacketIdAndIncrement();
            AcquireRttReq acquireRttReq = new AcquireRttReq(packetId);

            if (voiceDestinationChannel.write(acquireRttReq) == 0) {
                if (voiceRecorder.startRecording(packetId, voiceDestinationChannel.getVoiceLowBitrate()) == 0) {
                    acquiredType = AcquiredType.DirectGroup;
                    directTargetCahnnel = voiceDestinationChannel;
                }
            } else {
                engine.playSystemSound(Const.SystemSoundType.Fail);
            }
        }
    }

    /**
     * Group talk on the secondary channel; it counts as Group, so stopTalk sends ReleaseRttReq and
     * a failure of secondaryVoiceGroupTarget ends it.
     */
    public void startSecondaryTalk(List<Integer> list) {
        if (acquiredType != AcquiredType.None) {
            return;
        } else if (isChattering()) {
            engine.playSystemSound(Const.SystemSoundType.AcquireBusy);
            return;
        }
        if (secondaryVoiceGroupTarget == null) {
            engine.playSystemSound(Const.SystemSoundType.Fail);
            return;
        }

        voiceDestinationChannel = secondaryVoiceGroupTarget;
        int packetId = secondaryVoiceGroupTarget.getPacketIdAndIncrement();
        AcquireRttReq acquireRttReq = new AcquireRttReq(packetId);

        if (voiceDestinationChannel.write(acquireRttReq) == 0) {
            if (voiceRecorder.startRecording(packetId, voiceDestinationChannel.getVoiceLowBitrate()) == 0) {
                acquiredType = AcquiredType.Group;
            }
        } else {
            engine.playSystemSound(Const.SystemSoundType.Fail);
        }
    }

    /**
     * Assistant talk on the peer channel, whatever the current target. The assistant id constant
     * and chat bots use the voice language for both sides; the Translate id uses
     * sourceLanguageIndex and targetLanguageIndex, 1 and 2 unless set; any other id plays the fail
     * sound and nothing is sent. assistanTargetId is stored before these checks.
     */
    public void startAssistantTalk(Integer assistantId) {
        if (acquiredType != AcquiredType.None) {
            return;
        } else if (isChattering()) {
            engine.playSystemSound(Const.SystemSoundType.AcquireBusy);
            return;
        }
        if (peerToPeerChannel == null) {
            engine.playSystemSound(Const.SystemSoundType.Fail);
            return;
        }
        voiceDestinationChannel = peerToPeerChannel;
        assistanTargetId = assistantId;
        int packetId = voiceDestinationChannel.getPacketIdAndIncrement();

        AcquireAssistantReq acquireAssistantReq;
        if (assistantId == Const.ASSISTANT_USERID.ChatGPT.getValue() || Engine.getInstance().isChatBot(assistantId)) {
            acquireAssistantReq = new AcquireAssistantReq(packetId, assistanTargetId, voiceLanguage, voiceLanguage);
        } else if (assistantId == Const.ASSISTANT_USERID.Translate.getValue()) {
            acquireAssistantReq = new AcquireAssistantReq(packetId, assistanTargetId, sourceLanguageIndex, targetLanguageIndex);
        } else {
            engine.playSystemSound(Const.SystemSoundType.Fail);
            return;
        }

        if (voiceDestinationChannel.write(acquireAssistantReq) == 0) {
            if (voiceRecorder.startRecording(packetId, voiceDestinationChannel.getVoiceLowBitrate()) == 0) {
                acquiredType = AcquiredType.Assistant;
            }
        } else {
            engine.playSystemSound(Const.SystemSoundType.Fail);
        }
    }

    /**
     * Ends talk locally: it stops recording with a fresh packet id and posts ReleaseRttEvent with
     * 0, but writes no release message. It does nothing unless the recorder is recording.
     */
    public void forceStopTalk() {
        if (voiceRecorder.isRecording() == false) {
            return;
        }
        if (acquiredType != AcquiredType.None) {
            acquiredType = AcquiredType.None;
            // acquiredType is already cleared here, so with no destination channel talk is marked
            // free and the method returns without stopping the recorder or posting the event.
            if (voiceDestinationChannel == null) {
                return;
            }
            int packetId = voiceDestinationChannel.getPacketIdAndIncrement();
            voiceRecorder.stopRecording(packetId);
            EventBus.getDefault().post(new ReleaseRttEvent((short) 0));
        }
    }

    /**
     * Same steps as forceStopTalk, but the event carries the given reason, such as -3 after a busy
     * reply in onAcquireRttRes.
     */
    public void forceStopTalk(short reason) {
        if (voiceRecorder.isRecording() == false) {
            return;
        }
        if (acquiredType != AcquiredType.None) {
            acquiredType = AcquiredType.None;
            if (voiceDestinationChannel == null) {
                return;
            }
            int packetId = voiceDestinationChannel.getPacketIdAndIncrement();
            voiceRecorder.stopRecording(packetId);
            EventBus.getDefault().post(new ReleaseRttEvent(reason));
        }
    }

    /**
     * Releases talk: the recorder stops and the release message matching acquiredType is written
     * with the same packet id: ReleaseRttReq for Group and DirectGroup, ReleasePeerRttReq for Peer
     * and DirectPeer, ReleaseAssistantReq for Assistant. Unlike forceStopTalk it posts no
     * ReleaseRttEvent, and it does nothing unless recording.
     */
    public void stopTalk() {
        if (voiceRecorder.isRecording() == false) {
            return;
        }
        switch (acquiredType) {
            case None:
                break;
            case Group:
            case DirectGroup:
                acquiredType = AcquiredType.None;
                if (voiceDestinationChannel == null) {
                    return;
                }
                int packetId = voiceDestinationChannel.getPacketIdAndIncrement();
                voiceRecorder.stopRecording(packetId);
                ReleaseRttReq releaseRttReq = new ReleaseRttReq(packetId);
                voiceDestinationChannel.write(releaseRttReq);
                break;
            case Peer:
            case DirectPeer:
                acquiredType = AcquiredType.None;
                if (voiceDestinationChannel == null) {
                    return;
                }
                packetId = voiceDestinationChannel.getPacketIdAndIncrement();
                voiceRecorder.stopRecording(packetId);
                ReleasePeerRttReq releasePeerRttReq = new ReleasePeerRttReq(packetId);
                voiceDestinationChannel.write(releasePeerRttReq);
                break;
            case Assistant:
                acquiredType = AcquiredType.None;
                if (voiceDestinationChannel == null) {
                    return;
                }
                packetId = voiceDestinationChannel.getPacketIdAndIncrement();
                voiceRecorder.stopRecording(packetId);
                ReleaseAssistantReq releaseAssistantReq = new ReleaseAssistantReq(packetId);
                voiceDestinationChannel.write(releaseAssistantReq);
                break;
        }
    }

    public boolean isRecording() {
        return voiceRecorder.isRecording();
    }

    /**
     * Handles the server's answer to an rtt acquire. Result 0 starts sampling for the granted
     * packet id and plays the peer, primary or secondary sound; a grant on any other channel, as
     * in direct talk, plays none. Result 2 plays the busy sound and ends talk locally with reason
     * -3 after 30 ms on the main thread. Other results are ignored here.
     */
    @Subscribe
    public void onAcquireRttRes(AcquireRttEvent acquireRttEvent) {
        if (acquireRttEvent.result == 0) {
            voiceRecorder.startSampling(acquireRttEvent.packetId);
            if (acquireRttEvent.isPeer) {
                engine.playSystemSound(Const.SystemSoundType.PrivateAcquireSuccess);
            }
            else if (acquireRttEvent.channel == engine.getPrimaryChannel()) {
                engine.playSystemSound(Const.SystemSoundType.NormalAcquireSuccess);
            }
            else if (acquireRttEvent.channel == engine.getSecondaryChannel()) {
                engine.playSystemSound(Const.SystemSoundType.SecondaryAcquireSuccess);
            }
        } else if (acquireRttEvent.result == 2) {
            engine.playSystemSound(Const.SystemSoundType.AcquireBusy);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    forceStopTalk((short) -3);
                }
            }, 30L);
        }
    }

    /**
     * Only result 0 marks video as acquired; any other result leaves it None, so startVideo can be
     * called again.
     */
    @Subscribe
    public void onAcquireRtvRes(AcquireRtvEvent acquireRtvEvent) {
        if (acquireRtvEvent.result == 0) {
            videoAcquiredType = AcquiredType.Group;
        }
    }

    @Subscribe
    public void onAcquireAssistantRes(AcquireAssistantEvent acquireAssistantEvent) {
        // Any non-zero result releases the talk through stopTalk, on the main thread as the busy
        // case does, after the press that started it. Translate plays no success sound.
        if (acquireAssistantEvent.resultCode == 0) {
            voiceRecorder.startSampling(acquireAssistantEvent.packetId);
            if (assistanTargetId != Const.ASSISTANT_USERID.Translate.getValue()) {
                engine.playSystemSound(Const.SystemSoundType.PrivateAcquireSuccess);
            }
        } else {
            engine.playSystemSound(Const.SystemSoundType.Fail);
            new Handler(Looper.getMainLooper()).post(this::stopTalk);
        }
    }

    @Override
    public int getMicVolume() {
        return engine.getMicVolume();
    }

    /**
     * Called by the recorder for each encoded frame. Frames are dropped while no talk is held;
     * otherwise each goes to voiceDestinationChannel as an Opus frame with its own packet id, the
     * volume and the channel's cryptor.
     */
    @Override
    public void onSample(byte[] code, int volume) {
        if (acquiredType != AcquiredType.None) {
            if (voiceDestinationChannel == null) {
                return;
            }
            AES cryptor = voiceDestinationChannel.getCryptor();
            VoiceFrameReq voiceFrameReq = new VoiceFrameReq(voiceDestinationChannel.getPacketIdAndIncrement(), Const.CodecType.Opus, code, volume, 0, cryptor);
            voiceDestinationChannel.write(voiceFrameReq);
        }
    }

    /**
     * Sends frames only while video is granted and a video channel exists. Without a cryptor the
     * plain sample request is used; with one, VideoSampleReq2 also carries the stride and the
     * cryptor.
     */
    public void onVideoSample(byte[] code, int horizontal, int vertical, int stride, int frameNo) {
        switch (videoAcquiredType) {
            case None:
                return;
            case Group:
                if (videoGroupTarget == null) {
                    return;
                }
                AES cryptor = videoGroupTarget.getCryptor();
                Packet videoSampleReq;
                if (cryptor == null) {
                    videoSampleReq = new VideoSampleReq(videoGroupTarget.getPacketIdAndIncrement(), code, horizontal, vertical, frameNo);
                } else {
                    videoSampleReq = new VideoSampleReq2(videoGroupTarget.getPacketIdAndIncrement(), code, horizontal, vertical, stride, frameNo, cryptor);
                }
                videoGroupTarget.write(videoSampleReq);
        }
    }

    /**
     * Stores the channel and peer that startDirectTalk uses; a tenant id of 0 makes direct talk a
     * group talk.
     */
    public void setDirectTargetChannel(CommServerChannel previousTargetChannel, int previous_peer_target_tenantid, int previous_peer_target_userid, String previous_peer_target_displayname) {
        this.previousTargetChannel = previousTargetChannel;
        previousPeerTargetTenantId = previous_peer_target_tenantid;
        previousPeerTargetUserId = previous_peer_target_userid;
        previousPeerTargetDisplayName = previous_peer_target_displayname;
    }

    /**
     * Applies the engine's chat subscribe mode again: talking groups are changed only in peer
     * mode, since in group mode the talk group's chat was subscribed when it became primary;
     * listen-only and mandatory groups follow the mode in both; secondary-only groups and the peer
     * entry are left alone. groupEntries must be non-null.
     */
    public void changeChatSubscribeMode() {
        for (GroupEntry groupEntry : groupEntries.values()) {
            if (groupEntry.talkgroupId == 0) {
                continue;
            }
            if (groupEntry.talk) {
                if (peerTargetTenantId != 0) {
                    CommServerChannel commServerChannel = groupEntry.channels.get(Const.ChannelPurpose.Voice);
                    if (engine.getChatSubscribeMode() == 0) {
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte)0);
                    } else {
                        engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte)1);
                    }
                }
            }
            else if (groupEntry.listen || groupEntry.mandatory) {
                CommServerChannel commServerChannel = groupEntry.channels.get(Const.ChannelPurpose.Voice);
                if (engine.getChatSubscribeMode() == 0) {
                    engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte)0);
                } else {
                    engine.setSubscribe(commServerChannel, Const.ChannelPurpose.Chat, (byte)1);
                }
            }
        }
    }

    /**
     * Sends an Adler-32 checksum of each cached item (server settings, restrictions, rights,
     * publish informations), the help-link checksum, apps and tenant option, so the server can
     * tell which items changed. Each item whose own status in the reply is 0 replaces the cached
     * one; the rest are kept. The future completes true only for a parsed reply with status 0,
     * false otherwise.
     */
    CompletableFuture<Boolean> getServerSettingsAndUserSettings() {
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        // Stamped before the request, so a failed fetch also waits 900000 ms before the worker
        // tries again.
        lastSettingsChecked = System.currentTimeMillis();

        // A missing item is checksummed as the empty string; getBytes uses the platform default
        // charset.
        String ss = engine.getServerSettings();
        if (ss == null) {
            ss = "";
        }

        Adler32 adler32;

        adler32 = new Adler32();
        adler32.update(ss.getBytes());
        long crcServerSetting = adler32.getValue();

        String r = engine.getRestrictions();
        if (r == null) {
            r = "";
        }
        adler32 = new Adler32();
        adler32.update(r.getBytes());
        long crcRestrictions = adler32.getValue();

        String rg = engine.getRights();
        if (rg == null) {
            rg = "";
        }
        adler32 = new Adler32();
        adler32.update(rg.getBytes());
        long crcRights = adler32.getValue();

        String pi = engine.getPublishInformations();
        if (pi == null) {
            pi = "";
        }
        adler32 = new Adler32();
        adler32.update(pi.getBytes());
        long crcPublishInformations = adler32.getValue();

        // Without a stored help-link setting a default one is built, so a checksum is still sent.
        HelpLinkSetting helpLinkSetting = engine.getHelpLinkSetting();
        if (helpLinkSetting == null) {
            helpLinkSetting = new HelpLinkSetting(Boolean.TRUE, Boolean.FALSE, null, null);
        }
        long crcHelpLinkSetting = helpLinkSetting.getCrc32();

        int apps = engine.getApps();
        short tenantOption = engine.getTenantOption();

        engine.getServerSettingsAndUserSettings(userName, token, crcServerSetting, crcRestrictions,
                crcRights, crcPublishInformations, crcHelpLinkSetting, apps, tenantOption,(res, errorCode) -> {
                    // Error -5 also empties the cached server settings and restrictions, so the
                    // next request sends the checksum of an empty string for both.
                    if (errorCode == -5)
                    {
                        engine.setServerSettings("");
                        engine.setRestrictions("");
                        future.complete(false);
                        return;
                    }
                    if (errorCode != 0)
                    {
                        future.complete(false);
                        return;
                    }

                    Gson gson = new Gson();
                    ServerSettingsAndUserSettingsResponse ret;
                    try {
                        ret = gson.fromJson(res, ServerSettingsAndUserSettingsResponse.class);
                    } catch (JsonSyntaxException e) {
                        future.complete(false);
                        return;
                    }
                    if (ret.status != 0)
                    {
                        future.complete(false);
                        return;
                    }

                    if (ret.result.statusForServerSettings == 0) {
                        engine.setServerSettings(ret.result.serverSettings);
                    }

                    if (ret.result.statusForRestrictions == 0) {
                        engine.setRestrictions((ret.result.restrictions));
                    }

                    if (ret.result.statusForRights == 0) {
                        engine.setRights((ret.result.rights));
                    }

                    if (ret.result.statusForPublishInformations == 0) {
                        engine.setPublishInformations((ret.result.publishInformations));
                    }

                    if (ret.result.statusForHelpLinkSetting == 0) {
                        engine.setHelpLinkSetting(ret.result.helpLinkSetting);
                    }

                    if (ret.result.statusForApps == 0) {
                        engine.setApps(ret.result.apps);
                    }

                    if (ret.result.statusForTenantOption == 0) {
                        engine.setTenantOption(ret.result.tenantOption);
                    }

                    future.complete(true);
                });
        return future;
    }

    /**
     * The peer channel gets the extended keep-alive with the active network, the Bluetooth device
     * name, disconnection count and battery level; other channels get a plain keep-alive. Each
     * takes the channel's next packet id.
     */
    private Packet getKeepAlivePacket(CommServerChannel commServerChannel) {
        if (commServerChannel == engine.getPeerToPeerChannel()) {
            int networkInfoState = engine.getNetworkInfo().activeNetwork();
            MobileBluetoothInfo mobileBluetoothInfo = engine.getBluetoothInfo();
            String bluetoothDevice = mobileBluetoothInfo.getBluetoothDeviceName();
            int bluetoothDisconnectionCount = mobileBluetoothInfo.getDisconnectionCount();
            int bluetoothBatteryLevel = mobileBluetoothInfo.getBluetoothBatteryLevel();

            // The interval is the last received keep-alive time minus the last sent keep-alive
            // time, or -1 before any keep-alive was sent. Example: sent at 1000, received at 1080
            // gives 80.
            long interval = -1;
            if (commServerChannel.getLastKeepAliveTime() != 0) {
                interval = commServerChannel.getLastReceivedKeepAliveTime() - commServerChannel.getLastKeepAliveTime();
            }
            return new KeepAliveNWBluetoothInfoReq(commServerChannel.getPacketIdAndIncrement(), interval, networkInfoState, bluetoothDevice, bluetoothDisconnectionCount, bluetoothBatteryLevel);
        } else {
            return new KeepAliveReq(commServerChannel.getPacketIdAndIncrement());
        }
    }

    /**
     * Endless loop on its own thread. Each pass runs in order: wait, skip while no group map
     * exists, refresh settings, queue a location fix, send sensor data, upload locations and check
     * every voice channel, check the video channel, clear the queue, poll the network state.
     * Nothing stops the loop.
     */
    class PeriodicWorkThread implements Runnable {
        @Override
        public void run() {
            while (true) {
                long tick;

                try {
                    // This waits up to 5 seconds for a wake-up from fireReconnect. A timeout and
                    // an interrupt both just start the next pass.
                    // A permit taken here is kept, so the next pass waits again.
                    triggerSemaphore.tryAcquire(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }

                // Reading groupEntries once gives the whole pass one map, even if closeAllAndClear
                // sets the field to null meanwhile.
                HashMap<Long, GroupEntry> talkgroups = groupEntries;
                if (talkgroups == null) {
                    continue;
                }

                tick = System.currentTimeMillis();

                // 900000 ms is 15 minutes. The pass does not wait for the returned future.
                if (tick > lastSettingsChecked + 900000) {
                    getServerSettingsAndUserSettings();
                }

                // Queues at most one fix per pass, only while an interval is set and upload is on.
                // A GPS fix is preferred, and taking it discards any pending network fix. A
                // network fix is used only when no GPS update came for 3 × interval: with interval
                // 10 s, 30000 ms after the last GPS update. The queue drops its oldest fix past
                // 100.
                if (locationInterval != 0 && locationUpload) {
                    if (latestLocationGPS != null) {
                        uploadbleLocation.add(new Information(latestLocationGPS));
                        if (uploadbleLocation.size() > 100) {
                            uploadbleLocation.remove(0);
                        }
                        lastLocationUsed = latestLocationGPS;
                        lastTimeLocationUsed = locationUpdateTimeGPS;
                        latestLocationGPS = null;
                        latestLocationWIFI = null;
                    } else if (latestLocationWIFI != null) {
                        if (tick > locationUpdateTimeGPS + locationInterval * 3000) {
                            uploadbleLocation.add(new Information(latestLocationWIFI));
                            if (uploadbleLocation.size() > 100) {
                                uploadbleLocation.remove(0);
                            }
                            lastLocationUsed = latestLocationWIFI;
                            lastTimeLocationUsed = locationUpdateTimeWIFI;
                            latestLocationWIFI = null;
                        }
                    }
                }

                // Sensor data goes out at most every 30000 ms, only when publish informations are
                // set and the last used fix is younger than 6 × interval (60000 ms for a 10 s
                // interval). Each requested item is added in the order accuracy, speed, direction,
                // battery, with NaN when the fix or the battery reading has no value.
                if (engine.getPublishInformations() != null) {
                    if (tick >= lastSensorDataSend + 30000) {
                        long validTime = locationInterval * 6000;
                        if (lastLocationUsed != null && tick <= (lastTimeLocationUsed + validTime)) {
                            List<Entry> e = new ArrayList<>();

                            if (engine.checkPublishInformation("accuracy")) {
                                if (lastLocationUsed.hasAccuracy()) {
                                    e.add(new Entry((byte) 0x01, lastLocationUsed.getAccuracy()));
                                } else {
                                    e.add(new Entry((byte) 0x01, Double.NaN));
                                }
                            }

                            if (engine.checkPublishInformation("speed")) {
                                if (lastLocationUsed.hasSpeed()) {
                                    e.add(new Entry((byte) 0x02, lastLocationUsed.getSpeed()));
                                } else {
                                    e.add(new Entry((byte) 0x02, Double.NaN));
                                }
                            }

                            if (engine.checkPublishInformation("direction")) {
                                if (lastLocationUsed.hasBearing()) {
                                    e.add(new Entry((byte) 0x03, lastLocationUsed.getBearing()));
                                } else {
                                    e.add(new Entry((byte) 0x03, Double.NaN));
                                }
                            }

                            if (engine.checkPublishInformation("battery")) {
                                try {
                                    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

                                    Intent batteryStatus = engine.registerReceiver(null, ifilter);
                                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                                    // Battery level is the fraction level / scale, e.g. 45 / 100 =
                                    // 0.45; if reading the sticky battery intent throws, NaN is
                                    // sent.
                                    double batteryLevel = (double) level / (double) scale;

                                    e.add(new Entry((byte) 0x04, batteryLevel));
                                } catch (Exception alreadyDestroyed) {
                                    e.add(new Entry((byte) 0x04, Double.NaN));
                                }
                            }

                            // The sensor record goes to every group channel with the LOCATION
                            // option; the peer channel is skipped. Any successful write restarts
                            // the 30 s wait.
                            if (e.size() > 0) {
                                for (GroupEntry groupEntry : talkgroups.values()) {
                                    CommServerChannel commServerChannel = groupEntry.channels.get(Const.ChannelPurpose.Voice);
                                    if (commServerChannel == null || commServerChannel.getTalkgroupId() == 0) {
                                        continue;
                                    }
                                    if ((commServerChannel.getTalkgroupOption() & Const.ChannelOption.LOCATION.getValue()) == 0) {
                                        continue;
                                    }

                                    List<Information> sf = Collections.singletonList(new Information(lastLocationUsed, e));
                                    AES cryptor = commServerChannel.getCryptor();
                                    if (commServerChannel.write(new LocationUploadReq(commServerChannel.getPacketIdAndIncrement(), (byte) 0x04, sf, cryptor)) == 0) {
                                        lastSensorDataSend = tick;
                                    }
                                }
                            }
                        }
                    }
                }

                // The peer channel (talkgroup 0) gets the whole queue when it has the TRACKING
                // option; without it the queue is discarded. Group channels with the LOCATION
                // option get only the newest fix. The queue is cleared after the loop only through
                // the peer channel's outcome, so without a peer channel it stays and groups resend
                // the newest fix each pass.
                boolean clearUploadable = false;
                for (GroupEntry groupEntry : talkgroups.values()) {
                    CommServerChannel commServerChannel = groupEntry.channels.get(Const.ChannelPurpose.Voice);
                    if (commServerChannel == null) {
                        continue;
                    }
                    boolean didSomething = false;

                    if (uploadbleLocation.isEmpty() == false) {
                        if (commServerChannel.getTalkgroupId() == 0) {
                            if ((commServerChannel.getTalkgroupOption() & Const.ChannelOption.TRACKING.getValue()) == 0) {
                                clearUploadable = true;
                            } else {
                                AES cryptor = commServerChannel.getCryptor();
                                if (commServerChannel.write(new LocationUploadReq(commServerChannel.getPacketIdAndIncrement(), (byte) 0x02, uploadbleLocation, cryptor)) == 0) {
                                    clearUploadable = true;
                                    didSomething = true;
                                }
                            }
                        } else {
                            // Only the last queued fix is sent, as a one-item sublist view of the
                            // queue.
                            if ((commServerChannel.getTalkgroupOption() & Const.ChannelOption.LOCATION.getValue()) != 0) {
                                AES cryptor = commServerChannel.getCryptor();
                                if (commServerChannel.write(new LocationUploadReq(commServerChannel.getPacketIdAndIncrement(), (byte) 0x02, uploadbleLocation.subList(uploadbleLocation.size() - 1 , uploadbleLocation.size()), cryptor)) == 0) {
                                    didSomething = true;
                                }
                            }
                        }
                    }
                    // A channel that was just written to with a location skips its keep-alive this
                    // pass.
                    aliveCheck(commServerChannel, tick, groupEntry.recheckNeeded, didSomething);
                }

                // The video channel is in no entry, so it is checked here, with recheck false and
                // no keep-alive skipping.
                aliveCheck(videoGroupTarget, tick, false, false);

                if (clearUploadable) {
                    uploadbleLocation.clear();
                }

                // Polling each pass picks up transport changes even when no network callback
                // fires.
                networkStateManager.updateNetworkState();
            }
        }

        /**
         * Keeps one channel alive. NotConnected reconnects with the given recheck flag; Ready
         * looks for an unanswered keep-alive, else sends one when due; Offline only flags the
         * alert. Other states are left alone. The alert timer ignores video channels.
         */
        private void aliveCheck(CommServerChannel channel, long tick, boolean recheckNeeded, boolean skipKeepAlive) {
            if (channel == null) {
                return;
            }
            Const.ConnectionState state = Const.ConnectionState.getEnum(channel.getState());

            // While the active channel is not Ready, the speed icon is reset with the values 0 and
            // 999999999.
            if (state != Const.ConnectionState.Ready) {
                if (channel == engine.getActiveChannel()) {
                    EventBus.getDefault().post(new NetworkSpeedIconChangedEvent(0, 999999999));
                }
            }

            switch (state) {
                case NotConnected:
                    channel.connect(recheckNeeded);
                    alertTimer.setNeedAlert(channel.getChannelPurpose());
                    break;
                case Ready:
                    // The last packet sent was a keep-alive and no reply came within 5 seconds.
                    if ( channel.getLastSentTime() == channel.getLastKeepAliveTime() &&
                            channel.getLastRecievedTime() < channel.getLastSentTime() &&
                            tick > channel.getLastSentTime() + 5000) {
                        // After a keep-alive timeout the channel is disconnected, the talk or
                        // video bound to it is ended locally, and it reconnects at once with
                        // recheck false.
                        channel.disconnect(false);

                        if (channel == peerToPeerChannel && (acquiredType == AcquiredType.Peer || acquiredType == AcquiredType.Assistant)) {
                            forceStopTalk();
                        } else if (channel == voiceGroupTarget && acquiredType == AcquiredType.Group) {
                            forceStopTalk();
                        } else if (channel == secondaryVoiceGroupTarget && acquiredType == AcquiredType.Group) {
                            forceStopTalk();
                        } else if (channel == directTargetCahnnel && (acquiredType == AcquiredType.DirectGroup || acquiredType == AcquiredType.DirectPeer)) {
                            forceStopTalk();
                        } else if (channel == videoGroupTarget) {
                            forceStopVideo((short) 0);
                        }

                        channel.connect(false);
                        alertTimer.setNeedAlert(channel.getChannelPurpose());
                    }
                    else {
                        // A keep-alive is due when the active channel has sent none yet (time <=
                        // 0), when any channel has neither received anything nor sent a keep-alive
                        // for 30000 ms, or when the active channel's last keep-alive is over 30000
                        // ms old despite traffic. Example, non-active channel last received at
                        // 100000 and last keep-alive at 90000: at 125000 nothing is sent, at
                        // 131000 one is.
                        boolean keepAlive = false;

                        if (skipKeepAlive) {
                            break;
                        }

                        if (channel == engine.getActiveChannel() && channel.getLastKeepAliveTime() <= 0) {
                            keepAlive = true;
                        }
                        else if (tick > channel.getLastRecievedTime() + 30000 && tick > channel.getLastKeepAliveTime() + 30000) {
                            keepAlive = true;
                        }
                        else if (channel == engine.getActiveChannel() && tick > channel.getLastKeepAliveTime() + 30000) {
                            keepAlive = true;
                        }

                        if (keepAlive) {
                            channel.write(getKeepAlivePacket(channel));
                        }
                    }
                    break;
                case Offline:
                    alertTimer.setNeedAlert(channel.getChannelPurpose());
                    break;
            }
        }
    }

    /**
     * Changing the mode re-requests the matching network at once; setting the same value again
     * does nothing.
     */
    public void setPreferredNetwork(int preferredNetwork) {
        if (this.preferredNetwork == preferredNetwork) {
            return;
        }
        this.preferredNetwork = preferredNetwork;
        networkStateManager.adjustToPreferredNetwork();
    }

    /**
     * Stores the password on the entry; channels built for the entry afterwards take this value.
     * The id must be in groupEntries.
     */
    public void updateE2EEPassword(long commserverId, String e2ePassword) {
        GroupEntry groupEntry = groupEntries.get(commserverId);
        groupEntry.e2ePassword = e2ePassword;
    }

    public Const.NetworkType getCurrentNetWorkType() {
        return networkStateManager.currentNetworkType;
    }

    /**
     * Tracks which transports are up and picks the network type. It is both the callback for
     * requestNetwork and a poller: the worker calls updateNetworkState every pass, and onAvailable
     * and onLost call it too, so its public methods are synchronized.
     */
    class NetworkStateManager extends ConnectivityManager.NetworkCallback {
        public boolean isWifiConnected = false;
        public boolean isCellularConnected = false;
        public boolean isEthernetConnected = false;
        private Context context;
        private volatile Const.NetworkType currentNetworkType;
        private boolean onRegistered = false;

        /**
         * Reads the present transports once and starts with type Offline and no registered
         * request. Each network counts for the first of WiFi, cellular or ethernet that it has.
         */
        public NetworkStateManager(Context context) {
            this.context = context;
            currentNetworkType = Const.NetworkType.Offline;

            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        isWifiConnected = true;
                    }
                    else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        isCellularConnected = true;
                    }
                    else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        isEthernetConnected = true;
                    }
                }
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        }

        @Override
        public void onLost(Network network) {
            updateNetworkState();
        }

        /**
         * Binds the whole process to the network the current request returned, then re-evaluates
         * the state.
         */
        @Override
        public void onAvailable(Network network) {
            onRegistered = true;
            ConnectivityManager.setProcessDefaultNetwork(network);
            updateNetworkState();
        }

        /**
         * Recomputes the three transport flags and compares them with the previous ones and the
         * current type; on a switch it disconnects everything and wakes the worker so channels
         * reconnect over the new network. Ethernet coming up wins in both preference modes.
         */
        synchronized public void updateNetworkState() {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            boolean oldIsWifiConnected = isWifiConnected;
            boolean oldIsCellularConnected = isCellularConnected;
            boolean oldIsEthernetConnected = isEthernetConnected;
            Const.NetworkType oldNetworkType = currentNetworkType;

            isWifiConnected = false;
            isCellularConnected = false;
            isEthernetConnected = false;

            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        isWifiConnected = true;
                    }
                    else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        isCellularConnected = true;
                    }
                    else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        isEthernetConnected = true;
                    }
                }
            }

            // When the global mobile_data setting is 0, or cannot be read, cellular counts as down
            // even if a cellular network is listed.
            ContentResolver contentResolver = context.getContentResolver();
            try {
                if(android.provider.Settings.Global.getInt(contentResolver, "mobile_data") == 0) {
                    isCellularConnected = false;
                }
            } catch (Settings.SettingNotFoundException e) {
                isCellularConnected = false;
                e.printStackTrace();
            }

            // All transports down: every channel is marked offline and the type becomes Offline.
            // This runs only while the type is not Offline yet, so it does not repeat every pass.
            if (isWifiConnected == false && isCellularConnected == false && isEthernetConnected == false && currentNetworkType != Const.NetworkType.Offline) {
                offlineAll();
                setCurrentNetworkType(Const.NetworkType.Offline);
                notifyNetWorkDisconnection(currentNetworkType, oldNetworkType);
                return;
            }

            // Preferred WiFi rules, by old and new flags; only the first matching branch runs, so
            // an ethernet change hides a WiFi change in the same call. Example: type Cellular and
            // WiFi comes up (old false, new true): type becomes Wifi, everything disconnects and
            // the worker reconnects. WiFi lost with cellular up: type becomes Cellular and
            // cellular is requested, with no disconnect.
            if (preferredNetwork == Const.ConnectionMode.PreferredWifi.getValue()) {
                if (oldIsEthernetConnected == false && isEthernetConnected == true) {
                     setCurrentNetworkType(Const.NetworkType.Ethernet);
                     adjustToEthernet();
                     disconnectAll();
                     fireReconnect();
                }
                else if (oldIsEthernetConnected == true && isEthernetConnected == true) {
                    if (currentNetworkType == Const.NetworkType.Offline) {
                        setCurrentNetworkType(Const.NetworkType.Ethernet);
                    }
                    else if (( currentNetworkType == Const.NetworkType.Wifi) || (currentNetworkType == Const.NetworkType.Cellular)) {
                        setCurrentNetworkType(Const.NetworkType.Ethernet);
                        adjustToEthernet();
                        disconnectAll();
                        fireReconnect();
                    }
                }
                else if (oldIsWifiConnected == true && isWifiConnected == false) {
                    if (isCellularConnected) {
                        setCurrentNetworkType(Const.NetworkType.Cellular);
                        adjustToPreferredNetwork();
                    }
                }
                else if (oldIsWifiConnected == false && isWifiConnected == true) {
                    setCurrentNetworkType(Const.NetworkType.Wifi);
                    disconnectAll();
                    fireReconnect();
                }
                else if (oldIsWifiConnected == false && isWifiConnected == false) {
                    if (currentNetworkType == Const.NetworkType.Offline && isCellularConnected) {
                        setCurrentNetworkType(Const.NetworkType.Cellular);
                        adjustToPreferredNetwork();
                        disconnectAll();
                        fireReconnect();
                    }
                }
                else if (oldIsWifiConnected == true && isWifiConnected == true) {
                    if (currentNetworkType == Const.NetworkType.Offline) {
                        setCurrentNetworkType(Const.NetworkType.Wifi);
                    }
                    else if (currentNetworkType == Const.NetworkType.Cellular) {
                        setCurrentNetworkType(Const.NetworkType.Wifi);
                        disconnectAll();
                        fireReconnect();
                    }
                    else if (currentNetworkType == Const.NetworkType.Ethernet) {
                        setCurrentNetworkType(Const.NetworkType.Wifi);
                        adjustToPreferredNetwork();
                        disconnectAll();
                        fireReconnect();
                    }
                }
            }
            else if (preferredNetwork == Const.ConnectionMode.PreferredCellular.getValue()) {
                // Preferred cellular mirrors the WiFi rules with the roles of WiFi and cellular
                // swapped.
                if (oldIsEthernetConnected == false && isEthernetConnected == true) {
                    setCurrentNetworkType(Const.NetworkType.Ethernet);
                    adjustToEthernet();
                    disconnectAll();
                    fireReconnect();
                }
                else if (oldIsEthernetConnected == true && isEthernetConnected == true) {
                    if (currentNetworkType == Const.NetworkType.Offline) {
                        setCurrentNetworkType(Const.NetworkType.Ethernet);
                    }
                    else if (( currentNetworkType == Const.NetworkType.Wifi) || (currentNetworkType == Const.NetworkType.Cellular)) {
                        setCurrentNetworkType(Const.NetworkType.Ethernet);
                        adjustToEthernet();
                        disconnectAll();
                        fireReconnect();
                    }
                }
                else if (oldIsCellularConnected == true && isCellularConnected == false) {
                    if (isWifiConnected) {
                        setCurrentNetworkType(Const.NetworkType.Wifi);
                        adjustToPreferredNetwork();
                    }
                }
                else if (oldIsCellularConnected == false && isCellularConnected == true) {
                    setCurrentNetworkType(Const.NetworkType.Cellular);
                    disconnectAll();
                    fireReconnect();
                }
                else if (oldIsCellularConnected == false && isCellularConnected == false) {
                    if (currentNetworkType == Const.NetworkType.Offline && isWifiConnected) {
                        setCurrentNetworkType(Const.NetworkType.Wifi);
                        adjustToPreferredNetwork();
                        disconnectAll();
                        fireReconnect();
                    }
                }
                else if (oldIsCellularConnected == true && isCellularConnected == true) {
                    if (currentNetworkType == Const.NetworkType.Offline) {
                        setCurrentNetworkType(Const.NetworkType.Cellular);
                    }
                    else if (currentNetworkType == Const.NetworkType.Wifi) {
                        setCurrentNetworkType(Const.NetworkType.Cellular);
                        disconnectAll();
                        fireReconnect();
                    }
                    else if (currentNetworkType == Const.NetworkType.Ethernet) {
                        setCurrentNetworkType(Const.NetworkType.Cellular);
                        adjustToPreferredNetwork();
                        disconnectAll();
                        fireReconnect();
                    }
                }
            }
            // Also reached with preferredNetwork NotSet; then neither rule table ran and only the
            // offline branch can change the type.
            notifyNetWorkDisconnection(currentNetworkType, oldNetworkType);
        }

        /**
         * Clears any process binding and requests an internet-capable ethernet network with this
         * callback; onAvailable then binds to it. A registered callback is unregistered first,
         * because requestNetwork rejects a callback that is already registered.
         */
        synchronized public void adjustToEthernet() {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (ConnectivityManager.getProcessDefaultNetwork() != null) {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }

            NetworkRequest networkRequest = null;
            networkRequest = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                    .build();
            if (networkRequest != null) {
                if (onRegistered) {
                    connectivityManager.unregisterNetworkCallback(this);
                }
                connectivityManager.requestNetwork(networkRequest, this);
                onRegistered = true;
            }
        }

        /**
         * Same as adjustToEthernet for the preferred transport, WiFi or cellular. With no
         * preference no request is made, but the process binding is still cleared.
         */
        synchronized public void adjustToPreferredNetwork() {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (ConnectivityManager.getProcessDefaultNetwork() != null) {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }

            NetworkRequest networkRequest = null;
            if (preferredNetwork == Const.ConnectionMode.PreferredWifi.getValue()) {
                networkRequest = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build();
            } else if (preferredNetwork == Const.ConnectionMode.PreferredCellular.getValue()) {
                networkRequest = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .build();
            }
            if (networkRequest != null) {
                if (onRegistered) {
                    connectivityManager.unregisterNetworkCallback(this);
                }
                connectivityManager.requestNetwork(networkRequest, this);
                onRegistered = true;
            }
        }

        /**
         * The event carries the type being replaced, since it is posted before the assignment.
         */
        private void setCurrentNetworkType(Const.NetworkType newNetworkType) {
            EventBus.getDefault().post(new NetworkStateChangedEvent(currentNetworkType));
            currentNetworkType = newNetworkType;
        }
    }

    /**
     * The engine is called whenever the type changed to a value other than Offline, e.g. Wifi to
     * Cellular or Offline to Wifi.
     */
    private void notifyNetWorkDisconnection(Const.NetworkType current, Const.NetworkType old) {
        if ((current != Const.NetworkType.Offline) && (old != current)) {
            engine.notifyNetWorkDisconnection();
        }
    }

    public void setSourceLanguageIndex(short index) {
        sourceLanguageIndex = index;
    }

    public void setTargetLanguageIndex(short index) {
        targetLanguageIndex = index;
    }

    public short getSourceLanguageIndex() {return sourceLanguageIndex;}

    public short getTargetLanguageIndex() {return targetLanguageIndex;}

    public void setAssistantTargetId(int id) {assistanTargetId = id;}

    public int getAssistantTargetId() {return assistanTargetId;}

    /**
     * Calls engine.publishStatusViaIntent every 200 ms, first after 200 ms, on a daemon timer.
     * Each call creates a new timer and stopPublishStatusViaIntent cancels only the one last
     * stored, so stop must come before starting again.
     */
    public void startPublishStatusViaIntent() {
        publishStatusViaIntentTimer = new Timer(true);
        publishStatusViaIntentTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                engine.publishStatusViaIntent();
            }
        }, 200, 200);
    }

    public void stopPublishStatusViaIntent() {
        if (publishStatusViaIntentTimer != null) {
            publishStatusViaIntentTimer.cancel();
            publishStatusViaIntentTimer = null;
        }
    }

    // Plays the offline sound at most once per period while a voice channel is down.
    static class AlertTimer extends TimerTask {
        private Timer timer;
        private boolean needAlert = false;

        /**
         * Runs the check every 5000 ms after a 5000 ms delay on a daemon timer. A TimerTask can be
         * scheduled only once, so start may be called only once; the ConnectionManager constructor
         * does it.
         */
        public void start() {
            timer = new Timer(true);
            timer.schedule(this, 5000, 5000);
        }

        /**
         * timer is null until start has run, so stop needs start first.
         */
        public void stop() {
            timer.cancel();
        }

        /**
         * Called from the worker thread; the sound plays later on the timer thread. Video channels
         * never set the flag.
         */
        public void setNeedAlert(Const.ChannelPurpose channelPurpose) {
            if (channelPurpose != Const.ChannelPurpose.Video) {
                this.needAlert = true;
            }
        }
        /**
         * Plays the offline sound and resets the flag, so flags set several times within one 5000
         * ms period give one sound.
         */
        @Override
        public void run() {
            if (needAlert) {
                Engine.getInstance().playSystemSound(Const.SystemSoundType.Offline);
                needAlert = false;
            }
        }
    }
}
