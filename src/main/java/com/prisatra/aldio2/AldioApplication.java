/*
 * Holds the app-wide state: settings, a UDP helper keyed by a persistent UUID, the four main
 * fragments and a lifecycle tracker. onCreate builds these in order and installs a lifecycle
 * listener. On each activity event the listener records the last resumed activity, updates a
 * per-class state map, and runs or drops tasks queued for that activity instance. Subscription
 * changes arriving over EventBus are saved as JSON in settings. The rest are thin wrappers over
 * PreferenceUtil and a bit-flag setting that controls which UI items may be shown.
 */
package com.prisatra.aldio2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;
import com.prisatra.aldio2.base.SubscribeInfo;
import com.prisatra.aldio2.settings.Settings;
import com.prisatra.aldio2.ui.RecentList;
import com.prisatra.aldio2.ui.TalkFragment;
import com.prisatra.aldio2.ui.chat.ChatFragment;
import com.prisatra.aldio2.ui.map.MyMapFragment;
import com.prisatra.aldio2.ui.video.VideoFragment;
import com.prisatra.aldio2.util.LifeCycleHandler;
import com.prisatra.aldio2.util.PreferenceUtil;
import com.prisatra.aldio2.util.SimpleUDP;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.GroupEntry;
import com.prisatra.aldiov2engine.base.User;
import com.prisatra.aldiov2engine.events.TargetChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AldioApplication extends Application {

    /**
     * Starts null and is never assigned in this class, yet savePreferenceSubscribeState
     * dereferences it, so it must be set before any TargetChangedEvent is posted.
     */
    public Engine engine = null;
    public Settings settings;
    public SimpleUDP udp;
    public boolean isTablet;
    public List<Fragment> fragments = new ArrayList<>();
    public TalkFragment talkFragment;
    public ChatFragment chatFragment;
    public VideoFragment videoFragment;
    public MyMapFragment myMapFragment;
    public RecentList recentList = new RecentList();

    public boolean permissionRequested = false;

    private PreferenceUtil preferenceUtil;

    /**
     * Keyed by activity instance, not class; entries are removed on RESUMED (after running) or
     * DESTROYED, so finished activities are not kept here.
     */
    private final Map<AppCompatActivity, List<Runnable>> activityTaskMap = new HashMap<>();
    private final Map<Class<? extends Activity>, LifeCycleHandler.LifeCycleEvent> activityStateMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        preferenceUtil = new PreferenceUtil(this);

        // タブレット対応
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Physical size is pixels divided by dots per inch; e.g. 1080x1920 at 420 dpi gives about
        // 2.57 x 4.57 in, a diagonal near 5.24 in, below 6.5, so not a tablet.
        float yInch=metrics.heightPixels/metrics.ydpi;
        float xInch=metrics.widthPixels/metrics.xdpi;
        double diagonalInch = Math.sqrt(xInch*xInch+yInch*yInch);
        if ( diagonalInch >= 6.5 ) {
            isTablet = true;
        } else {
            // Smaller screens still count as tablets when the device name matches one of these
            // exact strings.
            isTablet = Build.DEVICE.equals("HMT-1") || Build.DEVICE.equals("HMT-1Z1") || Build.DEVICE.equals("Navigator-500");
        }

        // The field is assigned inside the call and declared further down; isVisible and
        // isForeground depend on this assignment.
        registerActivityLifecycleCallbacks(lifeCycleHandler = new LifeCycleHandler());
        lifeCycleHandler.setLifeCycleChangeListener((Activity activity, LifeCycleHandler.LifeCycleEvent event) -> {
            // The top activity is set before tasks run, so a task executed on resume already sees
            // its own activity returned by getTopActivity.
            if (event == LifeCycleHandler.LifeCycleEvent.RESUMED && activity instanceof AppCompatActivity)
                currentTopActivity = (AppCompatActivity)activity;
            updateActivityState(activity, event);
            if (activity instanceof AppCompatActivity)
                executeActivityTask((AppCompatActivity) activity, event);
        });

        settings = new Settings(this);
        talkFragment = new TalkFragment(this);
        chatFragment = new ChatFragment(this);
        videoFragment = new VideoFragment(this);
        myMapFragment = new MyMapFragment(this);
        fragments.add(talkFragment);
        fragments.add(chatFragment);
        fragments.add(videoFragment);
        fragments.add(myMapFragment);

        // A random UUID is stored only when none exists, so an existing id is kept; the cast below
        // requires the stored value to be a UUID.
        if ( settings.get("Common.uuid") == null )
            settings.set("Common.uuid", UUID.randomUUID());
        udp = new SimpleUDP((UUID) settings.get("Common.uuid"));
    }

    /**
     * Called by EventBus because onCreate registered this instance; each change rewrites the whole
     * saved list.
     */
    @Subscribe
    public void onTargetChanged(TargetChangedEvent event) {         // Subscribeで変更されタイミングで呼ばれる
        savePreferenceSubscribeState();
    }

    private void savePreferenceSubscribeState() {
        List<SubscribeInfo> infoList = new ArrayList<>();
        for (GroupEntry entry: engine.getCurrentTalkGroupList().values()) {
            Const.SubscribeState state = Const.SubscribeState.None;
            // Order decides the state: talk plus secondary wins, then talk, then secondary, then
            // listen; e.g. talk=false, secondary=true, listen=true gives Secondary, not
            // ListenOnly.
            if ( entry.talk && entry.secondary )     state = Const.SubscribeState.PrimarySecondary;
            else if ( entry.talk )                   state = Const.SubscribeState.Primary;
            else if ( entry.secondary )              state = Const.SubscribeState.Secondary;
            else if ( entry.listen )                 state = Const.SubscribeState.ListenOnly;
            if ( state == Const.SubscribeState.None )
                continue;
            SubscribeInfo info = new SubscribeInfo(entry.talkgroupTenantId, entry.talkgroupId, state.getValue(), null);
            infoList.add(info);
        }
        // A peer target is saved only when its tenantId is nonzero, and only this entry carries a
        // display name; group entries pass null.
        User user = engine.getPeerToPeerTarget();
        if ( user.tenantId != 0 ) {
            SubscribeInfo info = new SubscribeInfo(user.tenantId, user.userId, Const.SubscribeState.PeerToPeer.getValue(), user.displayName);
            infoList.add(info);
        }
        Gson gson = new Gson();
        String json = gson.toJson(infoList);
        // Overwrites the previous value with a JSON array; an empty array is written when nothing
        // is subscribed.
        settings.set("Common.subscribeState", json);
    }

    public String getApplicationName() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as a literal, so the non-localized text is
        // used instead of a resource lookup.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
    }

    public boolean canOpenInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Returns true only when the one package named below is among the handlers for viewing
        // this URL with the default category; any other browser gives false.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : list) {
            if ("com.android.chrome".equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    // Preference存取
    public String getSettingsPreferenceString(String key, String defVal) {
        // These wrappers delegate to the PreferenceUtil created in onCreate, so they cannot be
        // used before onCreate runs.
        return preferenceUtil.getSettingsPreferenceString(key, defVal);
    }
    public int getSettingsPreferenceInt(String key, int defVal) {
        return preferenceUtil.getSettingsPreferenceInt(key, defVal);
    }
    public void putSettingsPreferenceString(String key, String val) {
        preferenceUtil.putSettingsPreferenceString(key, val);
    }
    public void putSettingsPreferenceInt(String key, int val) {
        preferenceUtil.putSettingsPreferenceInt(key, val);
    }
    public void removeSettingsPreferenceValue(String key) {
        preferenceUtil.removeSettingsPreferenceValue(key);
    }

    // パスワード用Preference存取
    public String getPasswordPreferenceValue(String key, String defVal) {
        // Password values go through separate PreferenceUtil methods from the ordinary settings
        // above.
        return preferenceUtil.getPasswordPreferenceValue(key, defVal);
    }
    public void putPasswordPreferenceValue(String key, String val) {
        preferenceUtil.putPasswordPreferenceValue(key, val);
    }
    public void removePasswordPreferenceValue(String key) {
        preferenceUtil.removePasswordPreferenceValue(key);
    }
    public void clearPasswordPreferenceValue() {
        preferenceUtil.clearPasswordPreferenceValue();
    }

    // 画面表示状態管理
    private LifeCycleHandler lifeCycleHandler;

    public boolean isVisible() {
        return lifeCycleHandler.isVisible();
    }

    public boolean isApplicationForeground() {
        return lifeCycleHandler.isForeground();
    }

    public void registerLifeCycleTask(AppCompatActivity activity, Runnable task) {
        synchronized (activityTaskMap) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Both branches do the same thing; computeIfAbsent is only used where the API
                // level supports it. Adding the same task twice makes it run twice.
                List<Runnable> tasks = activityTaskMap.computeIfAbsent(activity, k -> new ArrayList<>());
                tasks.add(task);
            } else {
                List<Runnable> tasks = activityTaskMap.get(activity);
                if (tasks == null) {
                    tasks = new ArrayList<>();
                    activityTaskMap.put(activity, tasks);
                }
                tasks.add(task);
            }
        }
    }

    public void unregisterLifeCycleTask(AppCompatActivity activity, Runnable task) {
        synchronized (activityTaskMap) {
            List<Runnable> tasks = activityTaskMap.get(activity);
            if (tasks != null) {
                // Removes one occurrence; an emptied list is dropped so the activity is no longer
                // held in the map.
                tasks.remove(task);
                if (tasks.size() == 0)
                    activityTaskMap.remove(activity);
            }
        }
    }

    public void runWhenActivityIsResumed(AppCompatActivity activity, Runnable task) {
        // Runs on the caller's thread right away when already resumed; otherwise the task waits
        // for the next RESUMED event of this exact instance.
        if (activity.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED))
            task.run();
        else
            registerLifeCycleTask(activity, task);
    }

    private void executeActivityTask(AppCompatActivity activity, LifeCycleHandler.LifeCycleEvent event) {
        synchronized (activityTaskMap) {
            switch (event) {
                case RESUMED: {
                    // The list is removed before running, so each task runs at most once. Tasks
                    // run while the lock is held; because the lock is reentrant, a task may
                    // register another task, which goes into a new list and runs on the next
                    // resume.
                    List<Runnable> tasks = activityTaskMap.remove(activity);
                    if (tasks != null)
                        for (Runnable runnable: tasks)
                            runnable.run();
                    break;
                }
                case DESTROYED:
                    // Pending tasks for a destroyed activity are discarded without running.
                    activityTaskMap.remove(activity);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateActivityState(Activity activity, LifeCycleHandler.LifeCycleEvent event) {
        // State is keyed by class, so two live instances of one class share an entry: the latest
        // event wins, and destroying either removes it.
        Class<? extends Activity> clazz = activity.getClass();
        synchronized (activityStateMap) {
            if (event == LifeCycleHandler.LifeCycleEvent.DESTROYED)
                activityStateMap.remove(clazz);
            else
                activityStateMap.put(clazz, event);
        }
    }

    public LifeCycleHandler.LifeCycleEvent getActivityState(Class<? extends Activity> activityClass) {
        synchronized (activityStateMap) {
            LifeCycleHandler.LifeCycleEvent event = activityStateMap.get(activityClass);
            // A class with no recorded event is reported as DESTROYED.
            return event == null ? LifeCycleHandler.LifeCycleEvent.DESTROYED : event;
        }
    }

    public boolean isActivityForeground(Activity activity) {
        return getActivityState(activity.getClass()) == LifeCycleHandler.LifeCycleEvent.RESUMED;
    }

    public boolean isActivityForeground(Class<? extends Activity> activityClass) {
        return getActivityState(activityClass) == LifeCycleHandler.LifeCycleEvent.RESUMED;
    }

    // 最後にRESUMEDになったアクティビティ
    private volatile AppCompatActivity currentTopActivity = null;

    /**
     * Only updated on RESUMED, so this keeps returning the last resumed activity after it pauses
     * or is destroyed; null until the first resume.
     */
    public Activity getTopActivity() {
        return currentTopActivity;
    }

    public boolean isAllowedToShowFromUser(int flg) {
        // The cast requires the stored value to be an Integer. Example: stored 0b0101 with flg
        // 0b0100 gives true, with flg 0b0010 gives false.
        int flgVal = (int)settings.get("Common.uiShowFlg");
        return (flg & flgVal) != 0;
    }

    public void setAllowedToShowFromUser(int flg, boolean enable) {
        int flgVal = (int)settings.get("Common.uiShowFlg");
        // Setting ORs the bits in and clearing ANDs with the complement; e.g. 0b0101 cleared by
        // 0b0100 becomes 0b0001.
        if ( enable )
            settings.set("Common.uiShowFlg", flgVal | flg);
        else
            settings.set("Common.uiShowFlg", flgVal & ~flg);
    }

    public boolean isForeground() {
        // Same result as isApplicationForeground.
        return lifeCycleHandler.isForeground();
    }

    // タスク実行
    private final Map<AppCompatActivity, List<Runnable>> lifeCycleListeners = new HashMap<>();

    public void unregisterLifeCycleTask(Activity activity, Runnable task) {
        synchronized (activityTaskMap) {
            // Same as the AppCompatActivity overload but accepts any Activity; since tasks are
            // only registered under AppCompatActivity keys, other activities find nothing.
            List<Runnable> listeners = activityTaskMap.get(activity);
            if (listeners != null) {
                listeners.remove(task);
                if (listeners.size() == 0)
                    activityTaskMap.remove(activity);
            }
        }
    }

    public void executeInForeground(AppCompatActivity activity, Runnable task) {
        // Behaves exactly like runWhenActivityIsResumed.
        if (activity.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED))
            task.run();
        else
            registerLifeCycleTask(activity, task);
    }
}
