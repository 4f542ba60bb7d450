/*
 * Handles control broadcasts sent within the app and forwards them to the engine held by the
 * application: muting, publishing status to a given address, switching the talk group, choosing a
 * peer-to-peer user and reporting group names. Group selection is asynchronous: onReceive requests
 * the group route, and processGroupEntries builds the new connection set when the callback fires.
 * Peer selection is split in the same way: onReceive subscribes to EventBus, requests presence and
 * stores targetUserName, and onPresenceListArrivedEvent later unregisters and picks the matching
 * user. The app field is set on each broadcast and is read by both of these later steps.
 */
package com.prisatra.aldio2.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.events.PresenceListArrivedEvent;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.GroupEntry;
import com.prisatra.aldiov2engine.base.TalkGroupList;
import com.prisatra.aldiov2engine.base.UserPresence;
import com.prisatra.aldiov2engine.base.UserTalkGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlReceiverApp extends AppIntentReceiver {
    private final String TAG = getClass().getSimpleName();

    /**
     * Action strings for the intent filter; senders must use exactly these values, and each case
     * in onReceive dispatches on one of them.
     */
    public static final String ACTION_CONTROL = "com.prisatra.aldiov2.CONTROL";
    public static final String ACTION_SELECT_GROUP = "com.prisatra.aldiov2.SELECT_GROUP";
    public static final String ACTION_SELECT_PEER_TO_PEER = "com.prisatra.aldiov2.SELECT_PEER_TO_PEER";
    public static final String ACTION_SUBSCRIBE_STATUS = "com.prisatra.aldiov2.SUBSCRIBE_STATUS";

    public static final String ACTION_GET_GROUP_LIST = "com.prisatra.aldiov2.GET_GROUP_LIST";

    /**
     * Assigned on every onReceive call; the route callback and the EventBus subscriber both rely
     * on an earlier broadcast having set it.
     */
    private AldioApplication app;

    @Override
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CONTROL);
        intentFilter.addAction(ACTION_SELECT_GROUP);
        intentFilter.addAction(ACTION_SELECT_PEER_TO_PEER);
        intentFilter.addAction(ACTION_SUBSCRIBE_STATUS);
        intentFilter.addAction(ACTION_GET_GROUP_LIST);

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from being delivered to this
        // receiver.
        ContextCompat.registerReceiver(context, this, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        app = (AldioApplication) context.getApplicationContext();
        // Every action needs the engine, and an intent with no action or no extras carries nothing
        // to act on, so each of these cases returns silently.
        if (app.engine == null) {
            return;
        }

        if (intent == null) {
            return;
        }

        if (intent.getAction() == null || intent.getAction().isEmpty()) {
            return;
        }

        if (intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();

        switch (intent.getAction()) {
            case ACTION_CONTROL:
                String command = extras.getString("command");
                if(command == null) {
                   return;
                }

                // Unknown commands pass through without effect. mute and unmute each change the
                // engine state and also store Volume.masterSound as 0 or 1 in the settings.
                switch (command) {
                    case "mute":
                        app.engine.setMasterEnabled(false);
                        app.settings.set("Volume.masterSound", 0);
                        break;
                    case "unmute":
                        app.engine.setMasterEnabled(true);
                        app.settings.set("Volume.masterSound", 1);
                        break;
                }
                break;
            case ACTION_SUBSCRIBE_STATUS:
                String action = extras.getString("action");
                if (action == null) {
                    return;
                }
                // The current publish address decides the state: a null or empty address means
                // publishing is off. A second entry while publishing is on, or an exit while it is
                // off, does nothing, so start and stop are not called twice.
                String oldAddress = app.engine.getPublishStatusViaIntentAddress();
                if (action.equals("entry")) {
                    if (oldAddress == null || oldAddress.isEmpty() ) {
                        String address = extras.getString("address");

                        Log.i(TAG, String.format("action: %s, address: %s", action, address));
                        // publishStatusViaIntent フラグ設定
                        app.engine.setPublishStatusViaIntentAddress(address);
                        app.engine.publishStatusViaIntent(); // 最初の１回
                        app.engine.startPublishStatusViaIntent(); // 次回から
                    }
                } else if (action.equals("exit")) {
                    if (oldAddress != null && !oldAddress.isEmpty() ) {
                        // Clearing the address to an empty string restores the off state that the
                        // entry branch checks for.
                        app.engine.setPublishStatusViaIntentAddress("");
                        app.engine.stopPublishStatusViaIntent();
                    }
                }
                break;
            case ACTION_SELECT_GROUP:
                // Any transmission in progress is stopped before the group set changes.
                if(app.engine.isTalking()) {
                    app.engine.stopPttDevHoldTalk();
                }
                // tidList holds tenant id and talkgroup id joined by a hyphen for every non-peer
                // group; for example, tenant 3 and group 12 give "3-12". This is the id list sent
                // with the route request.
                List<String> tidList = new ArrayList<String>();
                HashMap<Long, GroupEntry> groupMap = app.engine.getCurrentTalkGroupList();
                if (groupMap == null || groupMap.isEmpty()) {
                    return;
                }
                // コピー後に foreach しないと ConcurrentModificationException
                HashMap<Long, GroupEntry> groupMapCopy = new HashMap<>(groupMap);
                for (GroupEntry value : groupMapCopy.values()) {
                    if (value.talkgroupId != 0) { // skip peer to peer
                        tidList.add(value.talkgroupTenantId + "-" + value.talkgroupId);
                    }
                }

                // The talk extra names the group to talk on by its display name; without it, no
                // request is made.
                String talk = extras.getString("talk");
                if(talk == null || talk.isEmpty()) {
                    return;
                }
                
                // The callback runs when the route reply arrives; it captures extras and talk so
                // that processGroupEntries can use them then.
                app.engine.getTalkGroupListRoute(app.engine.getCurrentUserName(), app.engine.getCurrentToken(), tidList, (json, status) -> {
                    processGroupEntries(extras, json, status, talk);
                });
                break;
            case ACTION_SELECT_PEER_TO_PEER:
                if(app.engine.isTalking()) {
                    app.engine.stopPttDevHoldTalk();
                }

                command = extras.getString("command");
                if(command == null) {
                    return;
                }
                switch (command) {
                case "return":
                        // return leaves peer-to-peer mode by clearing the target with zeros and
                        // null and reconnecting all current groups. Outside peer-to-peer mode it
                        // does nothing.
                        if(app.engine.isPeerToPeer()) {
                            app.engine.setPeerToPeerTarget(0, 0, null);
                            HashMap<Long, GroupEntry> currentAllGroupList = app.engine.getCurrentTalkGroupList();
                            app.engine.connectAll(currentAllGroupList);
                        }
                        break;
                case "setuser":
                    String userName = extras.getString("user");
                    if (userName == null) {
                        return;
                    }
                        // An existing peer-to-peer session is ended in the same way first, before
                        // the new user is looked up.
                        if(app.engine.isPeerToPeer()) {
                            app.engine.setPeerToPeerTarget(0, 0, null);
                            HashMap<Long, GroupEntry> currentTalkGroupList = app.engine.getCurrentTalkGroupList();
                            app.engine.connectAll(currentTalkGroupList);
                        }

                        // Onlineユーザー一覧が受信されるようにする
                        if (!EventBus.getDefault().isRegistered(this)) {
                            EventBus.getDefault().register(this);
                        }
                        // The request is made on the active channel, and the subscriber registered
                        // above handles the list when it is posted.
                        CommServerChannel currentChannel = app.engine.getActiveChannel();
                        int errorCount = app.engine.getPresenceList(currentChannel);
                        // A nonzero errorCount means the request was not sent; the pending name is
                        // then dropped and presence lists are no longer received.
                        if(errorCount == 0) {
                            // 受信結果待ちになったら対象ユーザー名を保存する
                            this.targetUserName = userName;
                        } else {
                            this.targetUserName = null;
                            EventBus.getDefault().unregister(this);
                        }
                        break;
                }
                break;
            case ACTION_GET_GROUP_LIST:
                // Reads the full group list rather than the current one, and sends the result to
                // the action named by the address extra.
                HashMap<Long, GroupEntry> groupList = app.engine.getCurrentTalkGroupAllList();
                String address  = extras.getString("address");
                Intent intentGL = new Intent(address);
                // groupList
                ArrayList<String> displayNameList = new ArrayList<String>();
                // Entries whose name is null or empty, or whose id is 0, are left out. The reply
                // is still sent when the list is empty or groupList is null.
                if (groupList != null) {
                    for (GroupEntry entry : groupList.values()) {
                        if (entry.displayName != null && !entry.displayName.isEmpty()) {
                            if (entry.id != 0) {
                                displayNameList.add(entry.displayName);
                            }
                        }
                    }
                }
                intentGL.putStringArrayListExtra("groupList", displayNameList);
                app.sendBroadcast(intentGL);
                break;
        }
    }

    /**
     * targetUserName is the display name awaited from the presence reply; p2pGroupEntry is rebuilt
     * by processGroupEntries from the group whose talkgroupId is 0.
     */
    private String targetUserName;
    private GroupEntry p2pGroupEntry;

    /**
     * Runs on the main thread. Because it unregisters at once, only the first presence list after
     * a setuser request is examined.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPresenceListArrivedEvent(PresenceListArrivedEvent ev) {
        if (app.engine == null) {
            return;
        }
        // 以後の受信対応しない
        EventBus.getDefault().unregister(this);

        String userName = this.targetUserName;
        // A user matches only when it is in the current tenant, is not the current user, and has a
        // display name equal to targetUserName. The first match becomes the peer-to-peer target
        // and is added to the recent list, and then the method returns.
        for (int i = 0; i < ev.allUsers.size(); i++) {
            UserPresence userPresence = ev.allUsers.get(i);
            if (userPresence.userTenantId == app.engine.getCurrentTenantId()) {
                if (userPresence.userId != app.engine.getCurrentUserId()) { // 自分自身は選択不可能
                    if (userName != null && userName.equals(userPresence.displayName) ) {
                        long tenantId = userPresence.userTenantId;
                        long userId = userPresence.userId;
                        String displayName = userPresence.displayName;
                        app.engine.setPeerToPeerTarget(tenantId, userId, displayName);
                        app.recentList.addRecentPeerToPeer((int) tenantId, (int) userId, displayName);
                        return;
                    }
                }
            }

        }
        // The pending name is cleared only when no user matched.
        this.targetUserName = null;
    }

    /**
     * Builds the group set to connect after a route reply: one peer-to-peer entry, the talk group
     * named by talk, and a set of listen-only groups.
     */
    private void processGroupEntries(Bundle extras, String group, short ec, String talk) {
        // 結果コード 0, 6 以外では何もしない
        if(ec != 0 &&
            ec != 6) {
            return;
        }

        Gson gson = new Gson();
        TalkGroupList talkGroupList;
        try {
            // A reply that Gson cannot parse leaves the connections unchanged.
            talkGroupList = gson.fromJson(group, TalkGroupList.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        HashMap<Long, GroupEntry> groupMap = app.engine.getCurrentTalkGroupAllList();
        // listen holds the display names of groups to monitor; a missing extra becomes an empty
        // list.
        List<String> listen = Objects.requireNonNullElse(extras.getStringArrayList("listen"), Collections.emptyList());
        List<GroupEntry> alertEntries = new ArrayList<>();
        GroupEntry talkEntry = null;

        List<GroupEntry> groupEntries = new ArrayList<GroupEntry>(groupMap.values());
        Collections.sort(groupEntries, (GroupEntry e1, GroupEntry e2) -> Long.compare(e1.id, e2.id));

        // id 順に並べておき、同名のグループがあれば id の小さいものを選ぶ
        long targetKey = 0;
        // Because the list is sorted, when ids 4 and 7 are both named by talk, 4 is reached first
        // and becomes targetKey. A targetKey of 0 means no group matched.
        for (GroupEntry value : groupEntries) {
            if (value.talkgroupId != 0) {
                if (value.displayName.equals(talk)) {
                    targetKey = value.id;
                    break;
                }
            }
        }

        // The group whose talkgroupId is 0 becomes the peer-to-peer entry, named with the
        // Peer_State string and carrying its stored key when encryption is flagged. Every other
        // group is cloned before its talk and listen flags are set.
        for (GroupEntry value : groupEntries) {
            if (value.talkgroupId == 0) {
                int option = value.optionFlag;
                // option に「暗号を使用」があるかどうか
                String encryptKey = "";
                // optionFlag is a bit set; a nonzero AND with the end-to-end encryption bit means
                // the group uses that encryption.
                if ((option & Const.ChannelOption.E2E_ENCRYPTION.getValue()) != 0) {
                    // option があれば、保存してある鍵（無ければ空文字）を取得する
                    encryptKey = app.getPasswordPreferenceValue(value.talkgroupTenantId + "-" + value.talkgroupId, "");
                }
                p2pGroupEntry = new GroupEntry(0L,
                        value.talkgroupTenantId,
                        0,
                        app.engine.getResources().getString(R.string.Peer_State),
                        (short) option,
                        false,
                        false,
                        false,
                        false,
                        encryptKey);
            } else {
                GroupEntry clone = value.clone();
                UserTalkGroup userTalkGroup = talkGroupList.result.get(clone.id);
                // Mandatory status comes from the parsed route reply, looked up by the group's id;
                // a group missing from the reply is treated as not mandatory.
                boolean mandatory = (userTalkGroup != null && userTalkGroup.mandatoryFlag == 1);
                if (clone.id == targetKey) {
                    clone.talk = true;
                    clone.listen = true;
                    talkEntry = clone;
                } else {
                    // A group is kept listen-only if its name is in listen, if it is mandatory, or
                    // if it is secondary. Removing a matched name means that when two groups share
                    // it, only the lower id is matched by listen.
                    boolean contained = listen.contains(clone.displayName);
                    if (contained) {
                        listen.remove(clone.displayName);
                    }
                    if (contained || mandatory || clone.secondary) {
                        clone.talk = false;
                        clone.listen = true;
                        alertEntries.add(clone);
                    }
                }
            }
        }
        // When no group is named by talk, nothing is connected.
        if (talkEntry == null) {
            return;
        }
        HashMap<Long, GroupEntry> result = new HashMap<Long, GroupEntry>();
        // The peer entry is keyed by its talkgroupId, which is 0, and every other entry is keyed
        // by its id. The talk entry never appears among the alert entries, because the target id
        // goes to the other branch.
        result.put((long)p2pGroupEntry.talkgroupId, p2pGroupEntry);
        result.put(talkEntry.id, talkEntry);
        for (GroupEntry alert : alertEntries) {
            result.put(alert.id, alert);
        }

        // Peer-to-peer mode is cleared first; then the alert groups are removed and the new set is
        // connected.
        app.engine.setPeerToPeerTarget(0, 0, null);
        app.engine.removeAlertGroups(result);
        app.engine.connectAll(result);
    }
}
