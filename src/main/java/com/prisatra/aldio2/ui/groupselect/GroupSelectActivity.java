/*
 * Lets the user choose talk groups across three tabs, a group list, recent peer-to-peer targets
 * and favorites, all filled from one talk-group load. The activity copies the engine's current
 * talk group list first, then loads, and an asynchronous callback rebuilds the fragments' entries,
 * merges the copied listen and talk state into them, and posts the UI updates to the main-thread
 * handler. Save or back hands the chosen entries to engine.connectAll and finishes the activity. A
 * RefreshTalkGroupListEvent repeats the copy-then-load sequence.
 */
package com.prisatra.aldio2.ui.groupselect;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivityGroupSelectBinding;
import com.prisatra.aldio2.ui.FragmentPagerAdapter;
import com.prisatra.aldio2.ui.NonSwipeViewPager;
import com.prisatra.aldio2.ui.faultNotification.ServerOrDbDownDialog;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.GroupEntry;
import com.prisatra.aldiov2engine.base.TalkGroupList;
import com.prisatra.aldiov2engine.base.User;
import com.prisatra.aldiov2engine.base.UserTalkGroup;
import com.prisatra.aldiov2engine.events.RefreshTalkGroupListEvent;
import com.prisatra.aldiov2engine.util.FaultNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupSelectActivity extends AppCompatActivity {

    private AldioApplication app;
    GroupSelectFragment groupSelectFragment;
    RecentSelectFragment recentSelectFragment;
    ShortcutSelectFragment shortcutSelectFragment;

    /**
     * Index-aligned with titles: page i of the pager shows fragments.get(i) under titles.get(i).
     */
    private List<Fragment> fragments;
    private List<String> titles;
    /**
     * Set true at the end of a successful onCreate and false in onDestroy. It gates the "more
     * data" toast, so the toast is skipped once the screen is gone.
     */
    private boolean isVisible;

    ProgressBar progressBar;
    TextView errorMessage;

    private Handler handler = new Handler();

    NonSwipeViewPager viewPager;
    TabLayout tabLayout;
    /**
     * A copy of the engine's list, taken before each load. The load callback merges from it, and a
     * load with an empty keyword builds its channel keys from it.
     */
    Map<Long, GroupEntry> currentTalkGroupList;
    /**
     * Recounted by every load. onBackClick checks it against 60.
     */
    private Integer initSelectedGroupCount = 0;


    FrameLayout backLayout;
    Button saveButton;
    Button backButton;

    /**
     * Talk-group status of the most recent load with firstLoad set. A value of 6 makes onSaveClick
     * build its entries from currentTalkGroupList instead of the loaded list.
     */
    short firstLoadStatus;
    /**
     * Filled only when a loaded result contains talkgroupId 0. onSaveClick adds it to every save.
     */
    private GroupEntry p2pGroupEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bind on UI audio stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityGroupSelectBinding b = ActivityGroupSelectBinding.inflate(getLayoutInflater());
        setContentView(b.getRoot());

        viewPager = b.viewPager;
        tabLayout = b.tabLayout;
        backLayout = b.backLayout;
        progressBar = b.progressBar;
        errorMessage = b.errorMessage;
        saveButton = b.saveButton;
        backButton = b.backButton;

        this.backButton.setOnClickListener(this::onBackClick);
        this.saveButton.setOnClickListener(this::onSaveClick);

        app = (AldioApplication) getApplication();

        // Phones are locked to portrait; tablets may rotate.
        if (!app.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        groupSelectFragment = new GroupSelectFragment();
        recentSelectFragment = new RecentSelectFragment();
        shortcutSelectFragment = new ShortcutSelectFragment();

        this.fragments.add(this.groupSelectFragment);
        this.fragments.add(this.recentSelectFragment);
        this.fragments.add(this.shortcutSelectFragment);

        this.titles.add(getResources().getString(R.string.Group));
        this.titles.add(getResources().getString(R.string.Peer));
        this.titles.add(getResources().getString(R.string.Favorite));

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(
                this.getSupportFragmentManager(), this.fragments, this.titles);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page's fragment attached whichever tab is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        // Tabs stay disabled until a load finishes, which re-enables them in the posted UI update.
        setTabEnabled(false);

        HashMap<Long, GroupEntry> currentTalkGroupList = this.app.engine.getCurrentTalkGroupList();
        // With no current groups, the error is shown and onCreate returns before EventBus
        // registration and before isVisible is set. Refresh events are then never received, which
        // is why onDestroy checks isRegistered.
        if (currentTalkGroupList != null && !currentTalkGroupList.isEmpty()) {
            this.currentTalkGroupList = new HashMap<>(currentTalkGroupList);
        } else {
            showErrorMessage();
            return;
        }
        loadTalkgroupList("", true);

        // register eventBus
        EventBus.getDefault().register(this);
        isVisible = true;
    }

    protected void loadTalkgroupList(String keyword, final boolean firstLoad) {
        // A filtered load lists only matching groups, so current groups missing from the result
        // must not be added back.
        final boolean isFilter = !keyword.isEmpty();
        Engine.StringResultListener listener = new Engine.StringResultListener() {
            @Override
            public void onResponse(String result, short status) {
                // Statuses 0 and 6 both carry a usable result; 6 also means the server holds more
                // group data than it sent.
                if (status == 0 || status == 6) {
                    // getTalkGroupList is done.
                    TalkGroupList talkGroupList;
                    Gson gson = new Gson();
                    try {
                        talkGroupList = gson.fromJson(result, TalkGroupList.class);
                    } catch (JsonSyntaxException e) {
                        showErrorMessage();
                        return;
                    }
                    // The server-down check comes before the -3/-7 check, so a down instance shows
                    // the dialog rather than the generic error.
                    if (FaultNotification.anyInstanceDown(talkGroupList.status)) {
                        // API server or DB is down
                        showServerOrDbDownDialog();
                        return;
                    }
                    if ((talkGroupList.status == -3 || talkGroupList.status == -7)) {
                        // error status in the result
                        showErrorMessage();
                        return;
                    }
                    // Posted to the handler because the callback thread is not known to be the
                    // main thread.
                    if (talkGroupList.status == 6 && isVisible) {
                        handler.post(() -> Toast.makeText(
                                GroupSelectActivity.this,
                                R.string.MoreGroupData,
                                Toast.LENGTH_SHORT).show());
                    }
                    if (firstLoad) {
                        // store status just after first loading
                        firstLoadStatus = talkGroupList.status;
                    }

                    // clear group lists
                    groupSelectFragment.entries.clear();
                    groupSelectFragment.filtered.clear();
                    recentSelectFragment.entries.clear();
                    shortcutSelectFragment.entries.clear();

                    // build the group lists.
                    for (UserTalkGroup tg : talkGroupList.result.values()) {

                        // load the shared secret for end-to-end encrypted groups
                        String aesSharedSecret = "";
                        // For end-to-end encrypted groups, the secret is stored under
                        // "tenantId-talkgroupId", e.g. tenant 3 and group 15 give "3-15". A
                        // missing secret yields "".
                        if ((tg.optionFlag & Const.ChannelOption.E2E_ENCRYPTION.getValue()) != 0) {
                            String sharedSecretKey = tg.talkgroupTenantId + "-" + tg.talkgroupId;
                            aesSharedSecret = app.getPasswordPreferenceValue(sharedSecretKey, "");
                        }
                        // talkgroupId 0 is the global peer-to-peer entry. It goes into no tab, and
                        // if several appear, the last one wins.
                        if (tg.talkgroupId == 0) {
                            // keep this entry as the global P2P entry
                            p2pGroupEntry = new GroupEntry(
                                    0L, tg.talkgroupTenantId,
                                    0,
                                    app.engine.getResources().getString(R.string.Peer_State),
                                    tg.optionFlag,
                                    false, false, false, false,
                                    aesSharedSecret);
                        } else {
                            // A mandatoryFlag of 1 sets two of the boolean flags; all other flags
                            // start false and are filled from the current list below.
                            GroupEntry entry = new GroupEntry(tg.id,
                                    tg.talkgroupTenantId,
                                    tg.talkgroupId,
                                    tg.displayName,
                                    tg.optionFlag,
                                    false, (tg.mandatoryFlag == 1), (tg.mandatoryFlag == 1),
                                    false,
                                    aesSharedSecret);
                            // Type 0 goes to the group tab keyed by id and type 1 to the favorites
                            // tab; results of any other type are dropped.
                            if (tg.type == 0) {
                                groupSelectFragment.entries.put(tg.id, entry);
                            } else if (tg.type == 1) {
                                shortcutSelectFragment.entries.add(entry);
                            }
                        }
                    }

                    // "listen" and "talk" status in current talk group list should be merged into target list.
                    for (GroupEntry entry : currentTalkGroupList.values()) {
                        // Matching is by id, so a loaded entry takes the listen, talk, last-access
                        // and secondary state the user already had.
                        GroupEntry mergeTarget = groupSelectFragment.entries.get(entry.id);
                        if (mergeTarget != null) {
                            mergeTarget.listen = entry.listen;
                            mergeTarget.talk = entry.talk;
                            mergeTarget.lastAccessTime = entry.lastAccessTime;
                            mergeTarget.secondary = entry.secondary;
                        } else {
                            // a current group missing from the loaded list is added
                            // to the target list, unless the list is filtered.
                            if ((entry.talkgroupId != 0) && !isFilter) {
                                groupSelectFragment.entries.put(entry.id, entry.clone());
                            }
                        }
                    }

                    // count number of selected (listen, talk, mandatory, secondary) groups
                    initSelectedGroupCount = 0;
                    // Counts entries with any selection flag, e.g. one listening, one mandatory
                    // and one with no flags give 2. The fragment starts from this count, and
                    // onBackClick compares it with the limit.
                    for (GroupEntry e : groupSelectFragment.entries.values()) {
                        if (e.talk || e.mandatory || e.secondary || e.listen) {
                            initSelectedGroupCount += 1;
                        }
                    }

                    // set select group count which is GroupSelectFragment member.
                    groupSelectFragment.setCurrentSelectedGroupCnt(initSelectedGroupCount);

                    // The filtered view starts as the full set of group entries.
                    groupSelectFragment.filtered.addAll(groupSelectFragment.entries.values());

                    // set up recent group list(peer to peer).
                    User peerToPeerTarget = app.engine.getPeerToPeerTarget();
                    // Only the recent entry whose tenant and id match the engine's current
                    // peer-to-peer target is marked talking. The group tab selection is then
                    // cleared, since a peer-to-peer target and a talk group are exclusive. The
                    // recent list's objects are changed in place.
                    for (GroupEntry entry : app.recentList.recentPeerToPeer) {
                        if (entry.talkgroupTenantId == peerToPeerTarget.tenantId &&
                                entry.talkgroupId == peerToPeerTarget.userId) {
                            // toggle the "talk" marker.
                            entry.talk = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    groupSelectFragment.deSelect();
                                }
                            });
                        } else {
                            entry.talk = false;
                        }
                        recentSelectFragment.entries.add(entry);
                    }

                    // sort and populate the lists after setting up of "listen" and "talk" status.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            groupSelectFragment.sort();
                            recentSelectFragment.populate();
                            shortcutSelectFragment.populate();
                            setTabEnabled(true);
                            backLayout.setVisibility(View.GONE);
                            saveButton.setEnabled(true);
                        }
                    });
                } else if (status == -2001) {
                    // server or db down
                    showServerOrDbDownDialog();
                } else {
                    // failure
                    showErrorMessage();
                }

            }
        };
        // With no keyword, the route call is given a "tenantId-talkgroupId" key for every current
        // group except peer-to-peer. A keyword sends a server-side filtered query instead.
        if ("".equals(keyword)) {
            // load talk group list
            List<String> channelKeys = new ArrayList<>();
            for (GroupEntry talkgroup : currentTalkGroupList.values()) {
                if (talkgroup.talkgroupId != 0) {
                    channelKeys.add(talkgroup.talkgroupTenantId + "-" + talkgroup.talkgroupId);
                }
            }
            this.app.engine.getTalkGroupListRoute(this.app.engine.getCurrentUserName(),
                    this.app.engine.getCurrentToken(), channelKeys, listener);
        } else {
            // filter the talk group list
            this.app.engine.getTalkGroupListFiltered(this.app.engine.getCurrentUserName(),
                    this.app.engine.getCurrentToken(), keyword, listener);
        }
    }

    void setTabEnabled(boolean enabled) {
        // The TabLayout's first child is the strip that holds one view per tab, so disabling those
        // views blocks tab clicks.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        int cnt = tabStrip.getChildCount();
        for(int i=0;i<cnt;i++) {
            tabStrip.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // back button handler
    void onBackClick(View v) {
        // Nothing is connected while more than 60 groups were selected at load time; a toast shows
        // the limit instead.
        if (this.initSelectedGroupCount > 60) {
            String message = getResources().getString(R.string.Select_Group_Limit, 60);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<Long, GroupEntry> entries = new HashMap<>();
        // put only "mandatory" entry from group select list.
        for (GroupEntry selected : this.groupSelectFragment.entries.values()) {
            if (selected.mandatory) {
                entries.put(selected.id, selected);
            }
        }
        // Without mandatory groups there is nothing to enforce, so the screen closes without
        // reconnecting.
        if (entries.isEmpty()) {
            // do nothing
            this.finish();
            return;
        }
        // put all entry from currentTalkGroupList.
        for (GroupEntry entry : this.currentTalkGroupList.values()) {
            entries.put(entry.id, entry);
        }
        this.app.engine.connectAll(entries);
        this.finish();
    }

    // onSaveClick -> connect all group from group list.
    void onSaveClick(View v) {
        // avoid to execute connectAll when select too many groups.
        if (this.groupSelectFragment.isGroupSelectionLimitExceeded()) {
            return;
        }

        HashMap<Long, GroupEntry> entries = new HashMap<>();

        // Status 6 means the loaded list may be partial, so selections are merged into the full
        // current list and taken from there, which keeps groups that were not loaded.
        if (this.firstLoadStatus == 6) {
            // merge "selected(listen, talk, mandatory, secondary)" status into the current talk group list.
            this.groupSelectFragment.margeSelectStatus(this);
            // create entries from currentTalkGroupList because the loaded list may be partial.
            for (GroupEntry entry : this.currentTalkGroupList.values()) {
                if (entry.talk || entry.listen || entry.mandatory || entry.secondary) {
                    entries.put(entry.id, entry);
                }
            }
        } else {
            // create entries from not filtered group list.
            for (GroupEntry selected : this.groupSelectFragment.entries.values()) {
                if (selected.talk || selected.listen || selected.mandatory || selected.secondary) {
                    entries.put(selected.id, selected);
                }
            }
        }

        // apply the peer-to-peer target selected in the recent and shortcut lists
        boolean isPeerToPeer = false;
        // A talking entry in the recent or favorites tab becomes the peer-to-peer target. If
        // several are talking, the last call wins, with favorites checked after recent.
        for (GroupEntry selected : this.recentSelectFragment.entries) {
            if (selected.talk) {
                this.app.engine.setPeerToPeerTarget(selected.talkgroupTenantId, selected.talkgroupId, selected.displayName);
                isPeerToPeer = true;
            }
        }
        for (GroupEntry selected : this.shortcutSelectFragment.entries) {
            if (selected.talk) {
                this.app.engine.setPeerToPeerTarget(selected.talkgroupTenantId, selected.talkgroupId, selected.displayName);
                isPeerToPeer = true;
            }
        }
        // clear the peer-to-peer target if none is selected
        if (!isPeerToPeer) {
            this.app.engine.setPeerToPeerTarget(0, 0, null);
        }

        // always add global "Peer-to-Peer" entry.
        entries.put((long) this.p2pGroupEntry.talkgroupId, this.p2pGroupEntry);

        // Alert groups are removed from the map before it is passed to connectAll.
        this.app.engine.removeAlertGroups(entries);
        this.app.engine.connectAll(entries);
        this.finish();
    }

    /**
     * Selection callbacks from the fragments keep one tab's selection at a time; choosing in one
     * tab clears the other two.
     */
    public void didNormalGroupSelected() {
        this.recentSelectFragment.deSelect();
        this.shortcutSelectFragment.deSelect();
    }

    public void didRecentP2PSelected() {
        this.groupSelectFragment.deSelect();
        this.shortcutSelectFragment.deSelect();
    }

    public void didShortcutSelected() {
        this.groupSelectFragment.deSelect();
        this.recentSelectFragment.deSelect();
    }

    private void showErrorMessage() {
        // Posted to the main handler so it can be called from the load callback.
        handler.post(new Runnable() {

            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showServerOrDbDownDialog() {
        runOnUiThread(() -> {
            // The dialog's onDismiss finishes the activity, and it is not shown at all once the
            // activity is finishing or destroyed.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            new ServerOrDbDownDialog.Builder(this)
                .onDismiss(this::finish)
                .build()
                .show();
        });
    }

    public boolean containsAlertGroups(int tenantId, int alertGroupId) {
        return this.app.engine.containsAlertGroups(tenantId, alertGroupId);
    }

    public boolean isAuthorizationFailed(long channelId) {
        CommServerChannel chn = this.app.engine.getChannel(channelId, Const.ChannelPurpose.Voice);
        // A group with no voice channel counts as not failed.
        if (chn == null) {
            return false;
        }
        return chn.getState() == Const.ConnectionState.AuthenticationFiled.getValue() ? true : false;
    }

    /**
     * Delivered on the main thread. firstLoad is true, so this reload also replaces
     * firstLoadStatus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTalkGroupListEvent(RefreshTalkGroupListEvent event) {
        HashMap <Long, GroupEntry> currentTalkGroupList = this.app.engine.getCurrentTalkGroupList();
        if (currentTalkGroupList != null && !currentTalkGroupList.isEmpty()) {
            this.currentTalkGroupList = new HashMap<>(currentTalkGroupList);
        } else {
            showErrorMessage();
            return;
        }
        loadTalkgroupList("", true);
    }
}
