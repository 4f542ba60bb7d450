/*
 * Hosts the main tabbed screen and runs start-up as a chain of phases: runtime permissions, the
 * battery-optimization exemption, starting and binding the Engine service, loading sounds and
 * settings into it, applying the stored dispatch address, fetching a push token, and finally
 * signing in and connecting talk groups. Each phase calls the next one directly or from a callback
 * (permission result, activity result, service connection, token task), so start2ndPhase through
 * start7thPhase must keep their order. Once connected, the activity reacts to EventBus events from
 * the engine by updating header icons, tabs and error dialogs. It passes user actions such as
 * group switching, chat sending, camera capture and NFC tags to the engine or the chat fragment.
 * State is shared through the AldioApplication object, which holds the engine, settings, fragments
 * and stored login preferences.
 */
package com.prisatra.aldio2.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.base.OffloadData;
import com.prisatra.aldio2.base.SubscribeInfo;
import com.prisatra.aldio2.databinding.ActivityLaunchBinding;
import com.prisatra.aldio2.databinding.ActivityMainBinding;
import com.prisatra.aldio2.events.ActivityStateChangeEvent;
import com.prisatra.aldio2.receiver.AppIntentReceiver;
import com.prisatra.aldio2.receiver.ControlReceiverApp;
import com.prisatra.aldio2.settings.Settings;
import com.prisatra.aldio2.ui.Setting.DialogLogout;
import com.prisatra.aldio2.ui.Setting.RootSettingActivity;
import com.prisatra.aldio2.ui.chat.CameraPreviewActivity;
import com.prisatra.aldio2.ui.chat.DialogInvalidActionError;
import com.prisatra.aldio2.ui.chat.DialogSendFixedPhrase;
import com.prisatra.aldio2.ui.chat.DialogSendOnloadData;
import com.prisatra.aldio2.ui.chat.EditPhraseActivity;
import com.prisatra.aldio2.ui.chat.LargePopActivity;
import com.prisatra.aldio2.ui.easylogin.EasyLoginActivity;
import com.prisatra.aldio2.ui.easylogin.EasyLoginOverrideActivity;
import com.prisatra.aldio2.ui.faultNotification.ServerOrDbDownDialog;
import com.prisatra.aldio2.ui.groupselect.GroupSelectActivity;
import com.prisatra.aldio2.ui.networkSpeedTest.NetworkSpeedTestActivity;
import com.prisatra.aldio2.util.StringUtil;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.Host;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.DeviceAttribute;
import com.prisatra.aldiov2engine.base.GroupEntry;
import com.prisatra.aldiov2engine.base.HelpLinkSetting;
import com.prisatra.aldiov2engine.base.TalkGroupList;
import com.prisatra.aldiov2engine.base.Talker;
import com.prisatra.aldiov2engine.base.UserTalkGroup;
import com.prisatra.aldiov2engine.base.VideoSender;
import com.prisatra.aldiov2engine.chat.AlertSoundQueue;
import com.prisatra.aldiov2engine.chat.ChatEntry;
import com.prisatra.aldiov2engine.chat.MediaSoundQueue;
import com.prisatra.aldiov2engine.chat.TTSLangSoundQueue;
import com.prisatra.aldiov2engine.events.BluetoothAlertEvent;
import com.prisatra.aldiov2engine.events.ChangeAlertGroupsEvent;
import com.prisatra.aldiov2engine.events.ControlReceiverAppStatusNotificationEvent;
import com.prisatra.aldiov2engine.events.DispatchURLChangedEvent;
import com.prisatra.aldiov2engine.events.GroupSwitchEvent;
import com.prisatra.aldiov2engine.events.HeadSetPlugEvent;
import com.prisatra.aldiov2engine.events.NetworkSpeedIconChangedEvent;
import com.prisatra.aldiov2engine.events.NetworkStateChangedEvent;
import com.prisatra.aldiov2engine.events.NoneRetriableErrorEvent;
import com.prisatra.aldiov2engine.events.OnGetCommLimitedEvent;
import com.prisatra.aldiov2engine.events.OnGroupDispatchSuccess;
import com.prisatra.aldiov2engine.events.PresenceNumberChangedEvent;
import com.prisatra.aldiov2engine.events.RefreshTalkGroupListEvent;
import com.prisatra.aldiov2engine.events.RequireTalkgroupPasswordEvent;
import com.prisatra.aldiov2engine.events.RestrictionChangedEvent;
import com.prisatra.aldiov2engine.events.ServerSettingsChangedEvent;
import com.prisatra.aldiov2engine.events.ShowLargePopupEvent;
import com.prisatra.aldiov2engine.events.StartVideoNotifyEvent;
import com.prisatra.aldiov2engine.events.TargetChangedEvent;
import com.prisatra.aldiov2engine.events.TerminationEvent;
import com.prisatra.aldiov2engine.util.AldioUtil;
import com.prisatra.aldiov2engine.util.FaultNotification;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

import java8.util.Objects;
import java8.util.concurrent.CompletableFuture;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Request code for the system battery-optimization exemption screen; any result from that
     * screen resumes start-up at start3rdPhase.
     */
    public static final int REMOVE_DOZE_REQUEST = 5;

    /**
     * Permission request codes handled in onRequestPermissionsResult, where a denial shows the
     * camera-permission dialog.
     */
    public static final int REQUEST_OPEN_IMAGE_FROM_DIALOG_SELECT = 13;
    public static final int REQUEST_OPEN_VIDEO_CAMERA_FROM_DIALOG_SELECT = 12;

    /**
     * Tab and pager positions. start4thPhase attaches the TALK, CHAT, LIVE and MAP tab views at
     * these indices, and moveToMap and the restriction logic look tabs up by them.
     */
    public static final int CHAT_FRAGMENT_INDEX = 1;
    public static final int MAP_FRAGMENT_INDEX = 3;

    public static final int VIDEO_FRAGMENT_INDEX = 2;
    public static final int TALK_FRAGMENT_INDEX = 0;

    /**
     * Result codes that the settings and sign-in screens return and onActivityResult handles.
     * RESULT_EXIT and RESULT_REAUTH are read under SETTING_REQUEST; RESULT_ERROR, RESULT_REAUTH,
     * RESULT_TOSAML and RESULT_QRSCAN are read under AUTHENTICATE_REQUEST.
     */
    public static final int RESULT_EXIT = 1;
    public static final int RESULT_REAUTH = 2;
    public static final int RESULT_ERROR = 3;
    public static final int RESULT_TOSAML = 4;
    public static final int RESULT_QRSCAN = 5;

    /**
     * Activity request codes. AUTHENTICATE_REQUEST is shared by the normal, easy-login and
     * easy-login-override screens, so their results are handled by the same branch.
     */
    public static final int AUTHENTICATE_REQUEST = 2;
    public static final int SETTING_REQUEST = 3;
    public static final int GROUPSELECT_REQUEST = 4;
    public static final int MEMBERLIST_REQUEST = 8;

    /**
     * These are used as activity request codes too, for the file picker, the camera app and the
     * camera preview screen.
     */
    public static final int FILE_PICKED = 9;
    public static final int RESULT_CAMERA = 10;
    public static final int RESULT_CAMERA_PREVIEW = 11;

    /**
     * Permission request codes. REQUEST_FROM_ACTIVITY is the start-up request, and its result
     * resumes start-up at start2ndPhase whether or not anything was granted.
     */
    public static final int REQUEST_FROM_ACTIVITY = 1;
    public static final int REQUEST_FROM_TALK_FRAGMENT = 6;
    public static final int REQUEST_FROM_MAP_FRAGMENT = 6;
    public static final int REQUEST_FROM_VIDEO_FRAGMENT = 7;

    AppCompatImageView peerStatusIcon;
    AppCompatImageView alertIcon;
    ImageView limitedIcon;
    ImageView groupIcon;
    ImageButton groupOpen, networkSpeedTestOpen;
    ImageButton settingButton;
    TextView groupText;
    NonSwipeViewPager viewPager;
    TabLayout tabLayout;

    /**
     * The capture in progress. captureImage and captureVideo set it, onActivityResult reads it
     * when the camera or the preview returns, and it is set to null once the chat fragment's send
     * completes.
     */
    OffloadData sendingOffloadData;
    /**
     * Alert text from the launch intent. It is rung once after groups connect in start7thPhase and
     * then reset to empty so it is not replayed.
     */
    private String alertString;
    private int alertTenantId;
    private int alertGroupId;
    private ActivityMainBinding mainBinding;
    private ActivityLaunchBinding launchBinding;

    private AudioManager audioManager;

    /**
     * Link that launched or re-entered the activity. start7thPhase reads it once and sets it to
     * null before handling it.
     */
    private Uri appLinkUri;

    /**
     * Binding to the Engine service. It is created in start3rdPhase and released in onDestroy or
     * terminate.
     */
    private ServiceConnection serviceConnection;
    private AldioApplication app;
    private AppIntentReceiver controlReceiver;
    /**
     * Single-shot timer behind the automatic retry of the error dialog. The dialog's dismiss
     * listener cancels it.
     */
    private Timer networkRetryTimer;
    /**
     * Repeating timer that keeps the media stream at the locked volume; startVolumeLock replaces
     * it and onDestroy cancels it.
     */
    private Timer volumeLockTimer;

    private Uri pdfUri;

    /**
     * nfcEnabled is the app-level NFC switch flipped by toggleNFC. nfcStarted records whether
     * reader mode is active, so it is enabled and disabled only once per start.
     */
    public boolean nfcEnabled = false;
    public boolean nfcStarted = false;

    /**
     * Which kind of dialog errorDialog holds. showNoneRetriableError and onServerOrDbDown read it
     * to avoid stacking dialogs and to swap one kind for the other.
     */
    private AlertDialogType currentAlertType = AlertDialogType.None;
    private enum AlertDialogType {
        None,
        NoneRetriableError,
        ServerOrDbDown
    }

    /**
     * The error dialog on screen, or null. The dismiss listeners set it back to null together with
     * currentAlertType.
     */
    AlertDialog errorDialog;

    NfcAdapter nfcAdapter = null;
    /**
     * Push token uploaded with the device attributes after groups connect. start6thPhase fills it
     * on success or failure.
     */
    private String pushToken = "";
    private DeviceAttribute deviceAttribute;

    /**
     * Pending password requests for end-to-end encrypted channels. They are shown one dialog at a
     * time in arrival order.
     */
    private Queue<RequireTalkgroupPasswordEvent> e2eePasswordQueue = new LinkedBlockingDeque<>();

    /**
     * True while a password dialog is open, so later requests wait in the queue.
     */
    private boolean inputE2EEPasswordShowing = false;
    /**
     * Set in onResume and cleared in onPause. Password dialogs are only opened while this is true.
     */
    private boolean isForeground = false;
    int savedPrimaryId;
    /**
     * Zero-volume player started by playSilenceAudio and released in onDestroy.
     */
    MediaPlayer silencePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState hands no saved state to the framework, so the
        // screen is always rebuilt through the start-up phases.
        super.onCreate(null);
        // Both layouts are inflated up front. The launch layout is shown while permissions and the
        // service are pending, and start4thPhase swaps in the main layout.
        mainBinding = ActivityMainBinding.inflate(getLayoutInflater());
        launchBinding = ActivityLaunchBinding.inflate(getLayoutInflater());

        viewPager = mainBinding.viewPager;
        tabLayout = mainBinding.tabLayout;
        groupText = mainBinding.groupText;
        groupOpen = mainBinding.groupOpen;
        networkSpeedTestOpen = mainBinding.networkSpeedTestOpen;
        settingButton = mainBinding.settingButton;
        groupIcon = mainBinding.groupIcon;
        peerStatusIcon = mainBinding.peerStatusIcon;
        alertIcon = mainBinding.alertIcon;
        limitedIcon = mainBinding.limitedIcon;

        // Group text, open button, group icon and peer icon all open group selection through the
        // same handler.
        groupText.setOnClickListener(this::groupButtonClick);
        groupOpen.setOnClickListener(this::groupButtonClick);
        groupIcon.setOnClickListener(this::groupButtonClick);
        peerStatusIcon.setOnClickListener(this::groupButtonClick);
        networkSpeedTestOpen.setOnClickListener(this::networkSpeedTestOpenButtonClick);
        settingButton.setOnClickListener(this::settingButtonClick);
        limitedIcon.setOnClickListener(this::limitedIconClick);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        intent.getType();
        // A VIEW intent with data is a link, kept for start7thPhase. Any other launch may carry an
        // alert text with its tenant and group ids, which default to -1 when absent.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            //カスタムURLでアクティビティを起動した際
            appLinkUri = data;
        } else {
            //通常通りアクティビティを起動した際
            alertString = intent.getStringExtra("alert");
            alertTenantId = intent.getIntExtra("tenantId", -1);
            alertGroupId = intent.getIntExtra("groupId", -1);
            pdfUri = intent.getParcelableExtra("pdfUri");
        }

        // A launch from the recent-apps list reuses the old intent, so the alert text is cleared
        // to avoid ringing the same alert again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // 起動履歴から起動
            alertString = "";
        }
        // When the intent only brought the task to the front and carries no link, this instance
        // finishes right away, before registering for events or starting anything.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (data == null) {
                finish();
                return;
            }
        }

        app = (AldioApplication) getApplication();
        // Tablets may rotate freely and phones are locked to portrait. An IllegalStateException
        // from the call is ignored so start-up continues.
        if (app.isTablet) {
            try {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } catch (IllegalStateException e) {
            }
        } else {
            try {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (IllegalStateException e) {
            }
        }

        // Registration comes before start-up so engine events are received from the first phase
        // on; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Null on devices without NFC; every NFC method checks for that first.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Only permissions not yet granted are collected. Notifications are asked from Android 13
        // (TIRAMISU), Bluetooth connect from Android 12 (S), and fine location only when the
        // location-upload setting is 1.
        List<String> permissionList = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        if ((int)app.settings.get("Common.locationUpload") == 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        // The requested flag lives on the application object, so the system prompt appears at most
        // once per process. Later creations go straight to start2ndPhase even if some permissions
        // are still missing.
        if (permissionList.size() == 0 || app.permissionRequested) {
            app.permissionRequested = true;
            start2ndPhase();
        } else {
            // The launch layout stays up while the system prompt is shown; the answer arrives as
            // REQUEST_FROM_ACTIVITY.
            setContentView(launchBinding.getRoot());

            ActivityCompat.requestPermissions(
                    this, permissionList.toArray(new String[permissionList.size()]), REQUEST_FROM_ACTIVITY);

            app.permissionRequested = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(null);
        // Until the service is bound there is no engine to act on, so the intent is ignored.
        if (app.engine == null) return;

        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            appLinkUri = data;
        }

        // A cleared engine, or any intent with data, restarts sign-in from start5thPhase, which
        // reaches start7thPhase and handles appLinkUri. A connected engine only forwards the alert
        // ids. In other states only pdfUri is stored.
        if (app.engine.getEngineState() == Engine.EngineState.Cleared || data != null) {
            start5thPhase();
        } else if (app.engine.getEngineState() == Engine.EngineState.Connected) {
            alertTenantId = intent.getIntExtra("tenantId", -1);
            alertGroupId = intent.getIntExtra("groupId", -1);
            app.engine.receiveAlertMessage(alertTenantId,alertGroupId);
        }

        pdfUri = intent.getParcelableExtra("pdfUri");
    }

    /**
     * Enable / disable the header buttons
     * @param enabled
     */
    private void setEnabledButtons(boolean enabled){
        // Each view is checked for null first. Unlike enableUIOperation, the group icon, peer
        // icon, limited icon and tabs are left unchanged.
        if(groupText != null) groupText.setEnabled(enabled);
        if(groupOpen != null) groupOpen.setEnabled(enabled);
        if(networkSpeedTestOpen != null) networkSpeedTestOpen.setEnabled(enabled);
        if(settingButton != null) settingButton.setEnabled(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // The click handlers disable these buttons before opening another screen, so returning
        // from any of those screens makes the header usable again here.
        setEnabledButtons(true);// Enable the buttons again

        // Reading starts only if the app-level NFC switch is on; onPause stops it again.
        startNFCRead();

        if (app.engine != null ) {
            app.engine.onActivityResume();
        }
        // The voice recorder is reopened only while the microphone permission is granted.
        if (app.engine != null && (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
            app.engine.openVoiceRecorder();
        }

        // For one manufacturer, the zero-volume player is restarted on every resume.
        if (Build.MANUFACTURER.equals("SHARP")) {
            playSilenceAudio();
        }

        EventBus.getDefault().post(new ActivityStateChangeEvent(ActivityStateChangeEvent.ActivityState.Running));
        // Password requests that were queued while the activity was in the background are shown
        // now.
        showInputE2EEPasswordDialog();

        // Large pop-ups queued in the engine while in the background are shown now.
        if(app.engine != null && app.engine.getLargePopupQueueSize() > 0) {
            app.engine.showLargePopup();
        }

        // Vox and background-mic are re-read on every resume, so changes made in the settings
        // screens apply on return.
        if (app.engine != null) {
            app.engine.setUseVox((int) app.settings.get("Talk.vox") == 1);
            app.engine.setBackgroundMic((int) app.settings.get("Talk.backgroundMic") == 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        stopNFCRead();
        EventBus.getDefault().post(new ActivityStateChangeEvent(ActivityStateChangeEvent.ActivityState.Paused));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        // For the video and image codes, an empty result array counts as a denial and shows the
        // camera-permission dialog under its own tag. The start-up code always continues start-up.
        // Codes without a case, including the 0 used by checkPermission, go to the superclass.
        switch (requestCode) {
            case REQUEST_FROM_VIDEO_FRAGMENT:
                if (grantResults.length == 0 ||
                        grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    DialogCameraPermissionCheck dialogCameraPermissionCheck = new DialogCameraPermissionCheck();
                    dialogCameraPermissionCheck.show(getSupportFragmentManager(), "DialogCameraPermissionCheckVideo");
                }
                break;
            case REQUEST_OPEN_IMAGE_FROM_DIALOG_SELECT:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    DialogCameraPermissionCheck dialogCameraPermissionCheck = new DialogCameraPermissionCheck();
                    dialogCameraPermissionCheck.show(getSupportFragmentManager(), "DialogImagePermissionCheck");
                }
                break;
            case REQUEST_FROM_ACTIVITY:
                start2ndPhase();
                break;
            case REQUEST_OPEN_VIDEO_CAMERA_FROM_DIALOG_SELECT:
                // Every result is checked and the dialog is shown at the first denial; the break
                // leaves only the loop.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        DialogCameraPermissionCheck dialogCameraPermissionCheck = new DialogCameraPermissionCheck();
                        dialogCameraPermissionCheck.show(getSupportFragmentManager(), "DialogCameraPermissionCheckSendImage");
                        break;
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops engine events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);

        // Cancels the volume lock and releases the silent player so neither outlives the activity.
        if(volumeLockTimer != null) {
            volumeLockTimer.cancel();
            volumeLockTimer = null;
        }
        if(silencePlayer != null) {
            silencePlayer.release();
            silencePlayer = null;
        }

        // terminate may have unbound already and set this to null, in which case nothing is
        // unbound twice.
        if(serviceConnection != null){
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    private void start2ndPhase(){
        // On Android 14 (UPSIDE_DOWN_CAKE) and later, start-up waits for the microphone
        // permission. The dialog receives start2ndPhase as its callback so the check can run
        // again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
                DialogMicPermissionCheck dialogMicPermissionCheck = new DialogMicPermissionCheck(this::start2ndPhase);
                dialogMicPermissionCheck.show(getSupportFragmentManager(), "MicPermissionCheck");
                return;
            }
        }

        // If the app is still under battery optimization, the exemption screen opens and start-up
        // resumes in onActivityResult with REMOVE_DOZE_REQUEST. If no activity handles that
        // intent, start-up continues at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            String packageName = getPackageName();
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                try {
                    startActivityForResult(intent, REMOVE_DOZE_REQUEST);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    start3rdPhase();
                }
                return;
            }

        }
        start3rdPhase();
    }

    private void start3rdPhase(){
        // Shows the launch layout while the service starts.
        setContentView(launchBinding.getRoot());

        // On connection the service instance is stored on the application object and given the
        // settings before start4thPhase runs, since every later phase reads app.engine.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.d(TAG, "onServiceConnected");
                Engine.LocalBinder binder = (Engine.LocalBinder) iBinder;
                app.engine = binder.getService();
                app.engine.setSettingInterface(app.settings);
                start4thPhase();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };

        // The service is started and bound off the main thread, and from Android 8 (O) it is
        // started as a foreground service. Binding with flags 0 does not create the service, so
        // the start call just before is what brings it up.
        AsyncTask<Void, Void, Void> permissionAsync = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... arg) {
                Intent intent = new Intent(MainActivity.this, Engine.class);
                intent.setAction("com.prisatra.aldio2.STARTSERVICE");
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(intent);
                } else {
                    startForegroundService(intent);
                }

                MainActivity.this.bindService(new Intent(MainActivity.this, Engine.class), serviceConnection, 0);
                return null;
            }
        };
        permissionAsync.execute();
    }

    /**
     * Copies every sound, button, fixed-phrase, vox and notification setting from app.settings
     * into the engine. It runs at first initialization and again on every server-settings change,
     * and each call overwrites the engine's values, then restarts the volume lock.
     */
    private void setVolumeSettings(){
        //Volume Settings
        int reconnectSoundVolume = (int) app.settings.get("Volume.reconnectSoundVolume");
        int reactionSoundVolume = (int) app.settings.get("Volume.reactionSoundVolume");
        int receiveBeepVolume = (int) app.settings.get("Volume.receiveBeepVolume");
        int effectSoundVolume = (int) app.settings.get("Volume.effectSoundVolume");
        int alertSoundVolume = (int) app.settings.get("Volume.alertSoundVolume");
        int echoSoundVolume = (int) app.settings.get("Volume.echoSoundVolume");
        int inSpeechAlertVolume = (int) app.settings.get("Volume.inSpeechAlertVolume");

        // One reaction volume covers the acquire, release, busy, NFC, fail and fixed-phrase
        // sounds, and the receive-beep volume covers the three incoming types. The silence sound
        // is always at 100 and always enabled.
        app.engine.setSystemSoundVolume(Const.SystemSoundType.Offline, reconnectSoundVolume);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.NormalAcquireSuccess, reactionSoundVolume);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.PrivateAcquireSuccess, reactionSoundVolume);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.SecondaryAcquireSuccess, reactionSoundVolume);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.Release, reactionSoundVolume);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.AcquireBusy, reactionSoundVolume);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.Nfc, reactionSoundVolume);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.Fail, reactionSoundVolume);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.Acquired, receiveBeepVolume);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.PeerAcquired, receiveBeepVolume);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.Released, receiveBeepVolume);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.FixedPhraseSend, reactionSoundVolume);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.Silence, 100);
        app.engine.setSystemSoundVolume(Const.SystemSoundType.InSpeechAlert, inSpeechAlertVolume);

        app.engine.setReactionVolume(reactionSoundVolume);
        app.engine.setEffectVolume(effectSoundVolume);
        app.engine.setAlertVolume(alertSoundVolume);
        app.engine.setEchoVolume(echoSoundVolume);

        // These on/off flags are stored as ints, and any non-zero value counts as on.
        boolean reconnectSound = (int)app.settings.get("Volume.reconnectSound") != 0;
        boolean reactionSound = (int)app.settings.get("Volume.reactionSound") != 0;
        boolean receiveBeep = (int)app.settings.get("Volume.receiveBeep") != 0;
        boolean effectSound = (int)app.settings.get("Volume.effectSound") != 0;
        boolean masterSound = (int)app.settings.get("Volume.masterSound") != 0;
        boolean alertSound = (int)app.settings.get("Volume.alertSound") != 0;
        boolean inSpeechAlertSound = (int)app.settings.get("Volume.inSpeechAlertSound") != 0;

        app.engine.enableSystemSound(Const.SystemSoundType.Offline,reconnectSound);
        app.engine.enableSystemSound(Const.SystemSoundType.NormalAcquireSuccess,reactionSound);
        app.engine.enableSystemSound(Const.SystemSoundType.PrivateAcquireSuccess,reactionSound);
        app.engine.enableSystemSound(Const.SystemSoundType.SecondaryAcquireSuccess,reactionSound);
        app.engine.enableSystemSound(Const.SystemSoundType.Release,reactionSound);
        app.engine.enableSystemSound(Const.SystemSoundType.AcquireBusy,reactionSound);
        app.engine.enableSystemSound(Const.SystemSoundType.Nfc,reactionSound);
        app.engine.enableSystemSound(Const.SystemSoundType.Fail,reactionSound);
        app.engine.enableSystemSound(Const.SystemSoundType.Acquired,receiveBeep);
        app.engine.enableSystemSound(Const.SystemSoundType.PeerAcquired,receiveBeep);
        app.engine.enableSystemSound(Const.SystemSoundType.Released,receiveBeep);
        app.engine.enableSystemSound(Const.SystemSoundType.FixedPhraseSend,reactionSound);
        app.engine.enableSystemSound(Const.SystemSoundType.Silence,true);
        app.engine.enableSystemSound(Const.SystemSoundType.InSpeechAlert,inSpeechAlertSound);

        app.engine.setReactionEnabled(reactionSound);
        app.engine.setEffectEnabled(effectSound);
        app.engine.setMasterEnabled(masterSound);
        app.engine.setAlertEnabled(alertSound);

        boolean voice = (int)app.settings.get("Volume.voice") != 0;
        app.engine.setVoiceEnabled(voice);
        boolean voiceOffHook = (int)app.settings.get("Volume.voiceOffHook") != 0;
        app.engine.setVoiceOffHookEnabled(voiceOffHook);

        int voiceVolume = (int) app.settings.get("Volume.voiceVolume");
        app.engine.setVoiceVolume(voiceVolume);

        int duplicateVolume = (int) app.settings.get("Volume.duplicateVolume");
        app.engine.setDuplicateVolumeScale(duplicateVolume);

        int voiceOffHookVolume = (int) app.settings.get("Volume.voiceOffHookVolume");
        // From Android 10 (Q) the off-hook volume is capped at 0. A stored 5 becomes 0, while a
        // stored -3 passes through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (voiceOffHookVolume > 0) {
                voiceOffHookVolume = 0;
            }
        }
        app.engine.setVoiceOffHookVolume(voiceOffHookVolume);

        int micVolume = (int) app.settings.get("Volume.micVolume");
        app.engine.setMicVolume(micVolume);


        //Button Bind Settings
        int[] buttonBindDefault = Arrays.copyOf((int[]) app.settings.get("Common.buttonBind"), ((int[]) app.settings.get("Common.buttonBind")).length);
        app.engine.setDefaultServerButtonActionList(buttonBindDefault);
        int[] buttonBind = (int[]) app.settings.getArray("Common.buttonBind");
        app.engine.setButtonActionList(buttonBind);
        int mainButtonActDefault = (int) app.settings.get("Common.mainButtonAction");
        app.engine.setMainButtonAction(mainButtonActDefault);
        int mainButtonLongActDefault = (int) app.settings.get("Common.mainButtonLongAction");
        app.engine.setMainButtonLongAction(mainButtonLongActDefault);
        int mediaButtonActDefault = (int) app.settings.get("Common.mediaButtonAction");
        app.engine.setMediaButtonAction(mediaButtonActDefault);
        int[] mfb = (int[]) app.settings.get("Common.mfb");
        app.engine.setMfbActions(mfb);


        // Target ids for each button, set in the same order as the actions above.
        int[] buttonBindTargetIdDefault = (int[]) app.settings.get("Common.buttonTargetBindId");
        app.engine.setButtonTargetIdList(buttonBindTargetIdDefault);
        int mainButtonTargetIdDefault = (int) app.settings.get("Common.mainButtonTargetId");
        app.engine.setMainButtonTargetId(mainButtonTargetIdDefault);
        int mainButtonLongTargetIdDefault = (int) app.settings.get("Common.mainButtonLongTargetId");
        app.engine.setMainButtonLongTargetId(mainButtonLongTargetIdDefault);
        int mediaButtonTargetIdDefault = (int) app.settings.get("Common.mediaButtonTargetId");
        app.engine.setMediaButtonTargetId(mediaButtonTargetIdDefault);
        int[] mfbTargetIdDefault = (int[]) app.settings.get("Common.mfbTargetId");
        app.engine.setMfbTargetIdList(mfbTargetIdDefault);
        //Fixed Phrase Settings
        String[][] fixedPhrases = new String[20][];

        for (int i = 0; i < 20; i++) {
            fixedPhrases[i] = (String[]) app.settings.get("Common.fixedPhrase" + (i+1));
        }
        app.engine.setFixedPhrases(fixedPhrases);

        String[] fixedTitles = new String[20];
        for (int i = 0; i < 20; i++) {
            fixedTitles[i] = (String) app.settings.get("Common.fixedPhraseTitle" + (i+1));
        }
        app.engine.setFixedPhraseTitles(fixedTitles);

        String[] fixedStatus = (String[]) app.settings.get("Common.fixedStatus");
        app.engine.setFixedStatuses(fixedStatus);

        //Bluetooth Button Settings
        int bleButtonMode = (int) app.settings.get("Talk.bleButtonMode");
        app.engine.setBleButtonMode(bleButtonMode);

        // ChatSubscribe Settings
        int chatSubscribeMode = (int) app.settings.get("Chat.chatSubscribeMode");
        app.engine.setChatSubscribeMode(chatSubscribeMode);

        //Echo Mode Settings
        int echoMode = (int)app.settings.get("Talk.echo");
        app.engine.setEchoMode(echoMode);

        // Vox and the flags below count as on only when the value is exactly 1, unlike the sound
        // flags above, which accept any non-zero value.
        boolean useVox = (int)app.settings.get("Talk.vox") == 1;
        app.engine.setUseVox(useVox);
        int voxMode = (int)app.settings.get("Talk.voxMode");
        app.engine.setVoxMode(voxMode);
        int voxSensitivity = (int)app.settings.get("Talk.voxSensitivity");
        app.engine.setVoxSensitivity(voxSensitivity);
        int voxLevel = (int)app.settings.get("Talk.voxLevel");
        app.engine.setVoxLevel(voxLevel);
        int voxDisconnectTime = (int)app.settings.get("Talk.voxDisconnectTime");
        app.engine.setVoxDisconnectTime(voxDisconnectTime);

        boolean backgroundMic = (int)app.settings.get("Talk.backgroundMic") == 1;
        app.engine.setBackgroundMic(backgroundMic);

        int fttDetectTime = (int)app.settings.get("Talk.fttDetectTime");
        app.engine.setFttDetectTime(fttDetectTime);

        boolean speechRestricted = (int)app.settings.get("Talk.speechRestriction") == 1;
        app.engine.setSpeechRestricted(speechRestricted);

        boolean notificationVoice = (int)app.settings.get("Notification.voiceNotification") == 1;
        app.engine.setVoiceNotificationEnabled(notificationVoice);
        boolean talkAutoEnd = (int)app.settings.get("Notification.talkAutoEnd") == 1;
        app.engine.setTalkAutoEndEnabled(talkAutoEnd);

        // Restarting the lock makes a changed locked level take effect.
        startVolumeLock();
    }

    private void startVolumeLock()
    {
        // Cancels any earlier timer first, so only one lock timer runs at a time.
        if(volumeLockTimer != null) {
            volumeLockTimer.cancel();
            volumeLockTimer = null;
        }

        int volumeLocked = (int)app.settings.get("Volume.lockedVolume");
        // A negative level turns the lock off. Otherwise a daemon timer resets the media stream
        // every 500 ms, starting after 500 ms, and re-reads the level on each tick as a percent of
        // the stream maximum: with a maximum of 15 and a setting of 60, 15 * 60 / 100 = 9.
        if(volumeLocked >= 0) {
            volumeLockTimer = new Timer(true);

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (int) app.settings.get("Volume.lockedVolume") / 100;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }
            };
            volumeLockTimer.schedule(task, 500, 500);
        }
    }

    private void setAppIntentReceivers(){
        // Called only from the one-time initialization block in start4thPhase, so the receiver is
        // registered once per engine start.
        controlReceiver = new ControlReceiverApp();
        controlReceiver.register(this);
    }

    private void start4thPhase(){
        // The volume keys now adjust the media stream, which is the stream the volume lock
        // controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(mainBinding.getRoot());

        // Only a freshly started engine is initialized: sounds are loaded, settings pushed,
        // receivers registered and the state moved to Initialized. When the activity is recreated
        // over a running engine, this block is skipped, so nothing is loaded or registered twice.
        if(app.engine.getEngineState() == Engine.EngineState.Started){
            //Sounds
            app.engine.loadSystemSound(this, Const.SystemSoundType.NormalAcquireSuccess, R.raw.def_acquire);
            app.engine.loadSystemSound(this, Const.SystemSoundType.PrivateAcquireSuccess, R.raw.def_private);
            app.engine.loadSystemSound(this, Const.SystemSoundType.SecondaryAcquireSuccess, R.raw.acquire_secodnary);
            app.engine.loadSystemSound(this, Const.SystemSoundType.Release, R.raw.def_release);
            app.engine.loadSystemSound(this, Const.SystemSoundType.AcquireBusy, R.raw.busy);
            app.engine.loadSystemSound(this, Const.SystemSoundType.Nfc, R.raw.nfc);
            app.engine.loadSystemSound(this, Const.SystemSoundType.Fail, R.raw.def_fail);
            app.engine.loadSystemSound(this, Const.SystemSoundType.Acquired, R.raw.def_acquire);
            app.engine.loadSystemSound(this, Const.SystemSoundType.PeerAcquired, R.raw.def_private);
            app.engine.loadSystemSound(this, Const.SystemSoundType.Released, R.raw.def_release);
            app.engine.loadSystemSound(this, Const.SystemSoundType.FixedPhraseSend, R.raw.fixed_phrase_send);
            app.engine.loadSystemSound(this, Const.SystemSoundType.Silence, R.raw.silence);
            app.engine.loadSystemSound(this, Const.SystemSoundType.InSpeechAlert, R.raw.in_speech_alert);
            app.engine.loadSystemSound(this, Const.SystemSoundType.Offline, R.raw.def_offline);

            // When the locked level changes in settings, the lock timer is restarted.
            app.settings.addObserver("Volume.lockedVolume", new Settings.OnSettingChangedListener() {
                @Override
                public void onChange(String key, String value) {
                    startVolumeLock();
                }
            });

            setVolumeSettings();

            //Set Intent Receivers
            setAppIntentReceivers();

            //Set initialized state
            app.engine.setEngineState(Engine.EngineState.Initialized);
        }

        // The pager shows the fragments held on the application object. An offscreen limit of 3
        // keeps all four pages alive, so switching tabs does not rebuild them.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), this.app.fragments,null);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets a custom view with a label and an icon above it, plus the given content
        // description.
        TextView tabTalk = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTalk.setText("TALK");
        tabTalk.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.talk_icon, 0, 0);
        tabLayout.getTabAt(TALK_FRAGMENT_INDEX).setCustomView(tabTalk);
        tabLayout.getTabAt(TALK_FRAGMENT_INDEX).view.setContentDescription("hf_use_description|トークを開く");

        TextView tabChat = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabChat.setText("CHAT");
        tabChat.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.chat_icon, 0, 0);
        tabLayout.getTabAt(CHAT_FRAGMENT_INDEX).setCustomView(tabChat);
        tabLayout.getTabAt(CHAT_FRAGMENT_INDEX).view.setContentDescription("hf_use_description|チャットを開く");

        TextView tabLive = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabLive.setText("LIVE");
        tabLive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_icon, 0, 0);
        tabLayout.getTabAt(VIDEO_FRAGMENT_INDEX).setCustomView(tabLive);
        tabLayout.getTabAt(VIDEO_FRAGMENT_INDEX).view.setContentDescription("hf_use_description|ライブを開く");

        TextView tabMap = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabMap.setText("MAP");
        tabMap.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.map_icon, 0, 0);
        tabLayout.getTabAt(MAP_FRAGMENT_INDEX).setCustomView(tabMap);
        tabLayout.getTabAt(MAP_FRAGMENT_INDEX).view.setContentDescription("hf_use_description|マップを開く");


        // The tab strip is the layout's first child. Each tab view consumes its long press and
        // returns true, so a long press does nothing.
        LinearLayout tab = (LinearLayout)tabLayout.getChildAt(0);
        for ( int i = 0; i < tab.getChildCount(); i++ ) {
            tab.getChildAt(i).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // タブの長押しを無効化
                    return true;
                }
            });
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                // Reselecting the CHAT tab is passed to the chat fragment; reselecting any other
                // tab does nothing.
                if (tab.getPosition() == CHAT_FRAGMENT_INDEX) {
                    app.chatFragment.onChatTabReselected();
                }

            }
        });

        // Any non-empty UI-locked number disables the header and the tabs through
        // enableUIOperation.
        String uiLockedNumber = (String)app.settings.get("Common.uiLockedNumber");
        if(!uiLockedNumber.equals(""))
        {
            enableUIOperation(false);
        }

        // The preferred network is applied now and again on every change of the setting.
        int preferredNetwork = (int)app.settings.get("Common.preferredNetworkAndroid");
        app.engine.setPreferredNetwork(preferredNetwork);
        app.settings.addObserver("Common.preferredNetworkAndroid", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String key, String value) {
                int preferredNetwork = (int)app.settings.get("Common.preferredNetworkAndroid");
                app.engine.setPreferredNetwork(preferredNetwork);
            }
        });

        app.engine.setStayAwakeMode((int)app.settings.get("Common.stayAwake"));

        // Initialized moves to FirstAuth before start5thPhase, so start7thPhase opens sign-in when
        // credentials are missing. FirstAuth, Cleared and Connected go straight on, and any other
        // state stops here.
        if(app.engine.getEngineState() == Engine.EngineState.Initialized){
            app.engine.setEngineState(Engine.EngineState.FirstAuth);
            start5thPhase();
        }else if(app.engine.getEngineState() == Engine.EngineState.FirstAuth){
            start5thPhase();
        }else if(app.engine.getEngineState() == Engine.EngineState.Cleared){
            start5thPhase();
        }else if(app.engine.getEngineState() == Engine.EngineState.Connected){
            start5thPhase();
        }
    }

    private void start5thPhase(){
        // A stored dispatch URL replaces the engine's address; null or empty keeps the current
        // one. Every retry from the error dialogs re-enters start-up here.
        String dispatchURL = app.getSettingsPreferenceString("dispatchUrl", null);
        if(dispatchURL != null && !dispatchURL.isEmpty()) {
            app.engine.setDispatchServerAddress(dispatchURL);
        }
        start6thPhase();
    }

    private void start6thPhase(){
        // 成功時・失敗時どちらでも完了後に次へ進む
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                pushToken = "FCM:"+ token;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                pushToken = "PushToken";
            }
        }).addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                start7thPhase();
            }
        });
    }

    /**
     * Last start-up phase, which handles a pending link, opens sign-in, or sets up the user and
     * connects groups from the server list and the saved subscription state.
     */
    private void start7thPhase()
    {
        // A missing token or name reads as null, and a missing tenant or user id as 0; the check
        // below treats any of these as not signed in.
        String token = app.getSettingsPreferenceString("token", null);
        String name = app.getSettingsPreferenceString("username", null);
        String userStatus = app.getSettingsPreferenceString("userStatus", "");
        int tenantId = app.getSettingsPreferenceInt("tenantId", 0);
        int userId = app.getSettingsPreferenceInt("userId", 0);

        // A pending link is cleared before use, so it runs once. The universal form is tried
        // first, then the custom scheme. If either handler takes it, that handler drives the rest
        // and this phase returns. An unrecognised link shows a toast and normal start-up
        // continues.
        if (appLinkUri != null) {
            Uri uri = appLinkUri;
            appLinkUri = null;
            if (!performUniversalLink(uri)) {
                if (!performCustomSchemeLink(uri)) {
                    //Error
                    Toast.makeText(this, R.string.Error_Invalid_URL, Toast.LENGTH_SHORT).show();
                } else {
                    return;
                }
            } else {
                return;
            }
        }

        // Credentials are required only while the engine is at FirstAuth or Cleared; in other
        // states the stored values are used as they are.
        if((app.engine.getEngineState() == Engine.EngineState.FirstAuth || app.engine.getEngineState() == Engine.EngineState.Cleared)
                && (token == null || name == null || tenantId == 0 || userId == 0))
        {
            authenticate(app.engine.getDispatchServerAddress().getAddress());
        }
        else
        {
            if(app.engine.getEngineState() == Engine.EngineState.Connected)
            {
                // Already connected, for example after a new intent: only the header name is
                // refreshed.
                refreshGroupButton();
            }
            else
            {
                // setupUser returns a future, and tab visibility is updated from restrictions only
                // when it succeeds. The language settings are stored as ints and narrowed to
                // short.
                app.engine.setupUser(name, token, tenantId, userId, userStatus, (short)(int)app.settings.get("Talk.talkLanguage"), (short)(int)app.settings.get("Chat.chatLanguage"), (short)(int)app.settings.get("Video.videoLanguage"))
                        .whenComplete((success, ex)->{
                            if(success)
                            {
                                setTabVisibilityWithRestrictions();
                            }
                        });

                // Groups are loaded only if the engine reports UserSet right after the call. The
                // saved subscriptions are sent as "tenant-talkgroup" ids and peer entries with
                // talkgroup 0 are left out; for example, tenant 12 and group 34 give "12-34".
                if(app.engine.getEngineState() == Engine.EngineState.UserSet)
                {
                    List<HashMap<Long, SubscribeInfo>> subscribeInfoList = loadPreferenceSubscribeState();
                    HashMap<Long, SubscribeInfo> talkgroupInfoList = subscribeInfoList.get(0);
                    HashMap<Long, SubscribeInfo> peerInfoList = subscribeInfoList.get(1);
                    List<String> talkGroupIdList = new ArrayList<>();
                    for(SubscribeInfo info : talkgroupInfoList.values())
                    {
                        if (info.talkgroupId != 0) {
                            talkGroupIdList.add(info.tenantId + "-" + info.talkgroupId);
                        }
                    }

                    app.engine.getTalkGroupListRoute(app.engine.getCurrentUserName(), app.engine.getCurrentToken(), talkGroupIdList,
                            (response, result) -> {
                                // A result of 0 means the request got a reply whose status is
                                // checked below; other results are handled at the end.
                                if(result == 0)
                                {
                                    Gson gson = new Gson();
                                    TalkGroupList talkGroupList;
                                    try {
                                        // An unparsable reply shows the access error with
                                        // auto-retry. A sign-out button is offered unless the
                                        // dispatch address equals the fixed address compared here.
                                        talkGroupList = gson.fromJson(response, TalkGroupList.class);
                                    }catch(JsonSyntaxException e) {
                                        boolean enabledQuickSettings = !app.engine.getDispatchServerAddress().getAddress().equals("relay.service.example");
                                        showNoneRetriableError(getString(R.string.Can_Not_Access_Server), true, enabledQuickSettings);
                                        return;
                                    }

                                    // If the status reports any server instance down, the down
                                    // dialog is shown, a retry is scheduled and nothing is
                                    // connected.
                                    if (FaultNotification.anyInstanceDown(talkGroupList.status)) {
                                        Log.d(TAG, "start7th:any instance down");
                                        onServerOrDbDown(true);
                                        return;
                                    }
                                    else {
                                        Log.d(TAG, "start7th:all instance alive");
                                    }

                                    // Status -3 logs out without a dialog and reopens sign-in.
                                    // Statuses 0 and 6 carry on with connecting. Any other status
                                    // shows the network error with auto-retry.
                                    if(talkGroupList.status == -3)
                                    {
                                        app.engine.logout(false);
                                        authenticate(app.engine.getDispatchServerAddress().getAddress());
                                    }
                                    else if(talkGroupList.status == 0 || talkGroupList.status == 6)
                                    {
                                        // Without a voice-capable group (type 0, peer excluded)
                                        // the error is shown without auto-retry, and nothing
                                        // connects.
                                        if(!isAvailableUserTalkgroup(talkGroupList.result)) {
                                            showNoneRetriableError(getString(R.string.ZERO_Group_Error), false);
                                            return;
                                        }

                                        // connectMap holds the entries to connect now. allMap
                                        // receives every group, each added as the result of its
                                        // own clone() call.
                                        HashMap<Long, GroupEntry> connectMap = new HashMap<>();
                                        //ALDIOv2 ID, GroupEntry
                                        HashMap<Long, GroupEntry> allMap = new HashMap<>();
                                        boolean stateFound = false;
                                        boolean subscribedFound = false;
                                        long firstTalkGroupId = -1;
                                        long firstSecondaryGroupId = -1;
                                        // -1 means no easy-login group is stored.
                                        int easyLoginTalkgroupId = app.getSettingsPreferenceInt("easyLoginTalkgroupId", -1);
                                        long easyLoginGroupId = -1;
                                        for(UserTalkGroup info : talkGroupList.result.values())
                                        {
                                            String password = "";
                                            // Passwords are looked up only for groups with the
                                            // end-to-end encryption option bit, under the key
                                            // "tenant-talkgroup".
                                            if((info.optionFlag & Const.ChannelOption.E2E_ENCRYPTION.getValue()) != 0)
                                            {
                                                password = app.getPasswordPreferenceValue((long)info.talkgroupTenantId+"-"+info.talkgroupId, "");
                                            }
                                            // The peer entry (talkgroup 0) is always connected,
                                            // with talk and listen off, and never becomes a
                                            // default group.
                                            if(info.talkgroupId == 0)
                                            {
                                                GroupEntry en = new GroupEntry(0, info.talkgroupTenantId, 0, app.engine.getResources().getString(R.string.Peer_State), info.optionFlag, false, false, false, false, password);
                                                connectMap.put(info.id, en);
                                                allMap.put(info.id, en.clone());
                                                continue;
                                            }
                                            // firstTalkGroupId is the first type-0 group in the
                                            // order the result map yields, and serves as the
                                            // normal default primary.
                                            if(firstTalkGroupId == -1 && info.type == 0) {
                                                firstTalkGroupId = info.id;
                                            }
                                            // A stored easy-login id selects that group. With none
                                            // stored (-1), any group with the default flag is
                                            // taken, and later matches overwrite earlier ones.
                                            if (info.talkgroupId == easyLoginTalkgroupId) {
                                                easyLoginGroupId = info.id;
                                            } else if (info.defaultFlag == 1 && easyLoginTalkgroupId == -1) {
                                                // easyLoginTalkgroupIdが未設定かつdefaultFlagがある場合
                                                easyLoginGroupId = info.id;
                                            }

                                            // Each group with the default-secondary flag
                                            // overwrites this, so it ends as the last such group
                                            // iterated.
                                            if(info.defaultSecondGroupFlag == 1) {
                                                firstSecondaryGroupId = info.id;
                                            }

                                            // Saved state is found by the same 64-bit hash of
                                            // tenant and talkgroup that
                                            // loadPreferenceSubscribeState uses as its key.
                                            SubscribeInfo subscribeInfo = talkgroupInfoList.get(AldioUtil.generate64bitHash(info.talkgroupTenantId, info.talkgroupId));
                                            if(subscribeInfo != null)
                                            {
                                                boolean talk = false;
                                                boolean listen = false;
                                                boolean subscribed = false;
                                                // PrimarySecondary gives talk and subscribed,
                                                // Primary gives talk, and Secondary gives subscribed
                                                // only; these Primary states set stateFound so no
                                                // default primary is added later. ListenOnly, or a
                                                // mandatory group whose saved state matched none of
                                                // these, connects for listening only.
                                                if(subscribeInfo.state == Const.SubscribeState.PrimarySecondary.getValue())
                                                {
                                                    talk = true;
                                                    listen = false;
                                                    subscribed = true;
                                                    stateFound = true;
                                                }
                                                else if(subscribeInfo.state == Const.SubscribeState.Primary.getValue())
                                                {
                                                    talk = true;
                                                    listen = false;
                                                    stateFound = true;
                                                }
                                                else if(subscribeInfo.state == Const.SubscribeState.Secondary.getValue())
                                                {
                                                    talk = false;
                                                    listen = false;
                                                    subscribed = true;
                                                }
                                                else if(subscribeInfo.state == Const.SubscribeState.ListenOnly.getValue()
                                                        || info.mandatoryFlag == 1)
                                                {
                                                    talk = false;
                                                    listen = true;
                                                }

                                                GroupEntry en = new GroupEntry(info.id, info.talkgroupTenantId, info.talkgroupId, info.displayName, info.optionFlag, talk, listen, info.mandatoryFlag == 1, subscribed, password);
                                                connectMap.put(info.id, en);
                                                allMap.put(info.id, en.clone());
                                                // Set for every group that has saved state of any
                                                // kind, and that alone keeps the default secondary
                                                // below from being added.
                                                subscribedFound = true;
                                            }
                                            else
                                            {
                                                // A group without saved state goes into allMap; only
                                                // a mandatory one is also connected, listening.
                                                GroupEntry en = new GroupEntry(info.id, info.talkgroupTenantId, info.talkgroupId, info.displayName, info.optionFlag, false, true, true, info.defaultSecondGroupFlag == 1, password);
                                                if (info.mandatoryFlag == 1) {
                                                    connectMap.put(info.id, en);
                                                }
                                                allMap.put(info.id, en.clone());
                                            }
                                        }

                                        // Without a saved primary, a default primary is connected
                                        // with talk on: the easy-login group if one was found,
                                        // otherwise firstTalkGroupId. It replaces any entry
                                        // already stored in connectMap under that id.
                                        if(!stateFound)
                                        {
                                            if (easyLoginGroupId != -1) {
                                                // easyloginから起動した場合のデフォルトグループ
                                                UserTalkGroup info = talkGroupList.result.get(easyLoginGroupId);
                                                    String password = "";
                                                    if((info.optionFlag & Const.ChannelOption.E2E_ENCRYPTION.getValue()) != 0)
                                                    {
                                                        password = app.getPasswordPreferenceValue((long)info.talkgroupTenantId+"-"+info.talkgroupId, "");
                                                    }
                                                    GroupEntry en = new GroupEntry(info.id, info.talkgroupTenantId, info.talkgroupId, info.displayName, info.optionFlag, true, false,info.mandatoryFlag == 1, info.defaultSecondGroupFlag == 1, password);
                                                    connectMap.put(easyLoginGroupId, en);
                                            } else {
                                                // 通常ログインの場合のデフォルトグループ
                                                UserTalkGroup info = talkGroupList.result.get(firstTalkGroupId);
                                                String password = "";
                                                if((info.optionFlag & Const.ChannelOption.E2E_ENCRYPTION.getValue()) != 0)
                                                {
                                                    password = app.getPasswordPreferenceValue((long)info.talkgroupTenantId+"-"+info.talkgroupId, "");
                                                }
                                                GroupEntry en = new GroupEntry(info.id, info.talkgroupTenantId, info.talkgroupId, info.displayName, info.optionFlag, true, false,info.mandatoryFlag == 1, info.defaultSecondGroupFlag == 1, password);
                                                connectMap.put(firstTalkGroupId, en);
                                            }
                                        }

                                        // With no saved state at all and a default-secondary group
                                        // known, that group is connected listening and subscribed.
                                        // It also talks only if it is the primary: primary 7 and
                                        // secondary 7 give talk true, while secondary 9 gives talk
                                        // false.
                                        if(!subscribedFound && firstSecondaryGroupId != -1) {
                                            long primaryGroupId = firstTalkGroupId;
                                            long secondaryGroupId = firstSecondaryGroupId;

                                            if (easyLoginGroupId != -1) {
                                                primaryGroupId = easyLoginGroupId;
                                            }

                                            UserTalkGroup info = talkGroupList.result.get(secondaryGroupId);
                                            String password = "";
                                            if((info.optionFlag & Const.ChannelOption.E2E_ENCRYPTION.getValue()) != 0)
                                            {
                                                password = app.getPasswordPreferenceValue((long)info.talkgroupTenantId+"-"+info.talkgroupId, "");
                                            }
                                            GroupEntry en = new GroupEntry(info.id, info.talkgroupTenantId, info.talkgroupId, info.displayName, info.optionFlag, (primaryGroupId == secondaryGroupId), true,info.mandatoryFlag == 1, true, password);
                                            connectMap.put(secondaryGroupId, en);
                                        }

                                        // Only the first saved peer-to-peer entry the map yields
                                        // becomes the peer target and the recent entry; the break
                                        // stops after it.
                                        for(SubscribeInfo info : peerInfoList.values())
                                        {
                                            app.engine.setPeerToPeerTarget(info.tenantId, info.talkgroupId, info.peerDisplayName);
                                            app.recentList.addRecentPeerToPeer(info.tenantId, info.talkgroupId, info.peerDisplayName);
                                            break;
                                        }

                                        // 0 turns location upload off and 1 turns it on; any other
                                        // value leaves the engine as it is.
                                        int locationUpload = (int)app.settings.get("Common.locationUpload");
                                        if(locationUpload == 0) {
                                            // 必要ないのでGPSの値は取らない
                                            app.engine.setLocationUpload(false);
                                        } else if (locationUpload == 1) {
                                            // GPS 値の取得をする
                                            app.engine.setLocationUpload(true);
                                        }

                                        int locationAcquire = (int)app.settings.get("Common.locationAcquire");
                                        int updateLocationInterval = (int)app.settings.get("Common.locationInterval");

                                        // 0 turns periodic location updates off; otherwise the
                                        // stored interval is passed to the engine.
                                        if(locationAcquire == 0) {
                                            // 自動取得を OFF
                                            app.engine.setLocationUpdate(0);
                                        } else {
                                            // 自動取得を ON
                                            app.engine.setLocationUpdate(updateLocationInterval);
                                        }

                                        // Groups are connected from connectMap first, then the
                                        // full list from allMap is handed to the engine.
                                        app.engine.connectAll(connectMap);
                                        app.engine.setTalkGroupAllList(allMap);

                                        // An alert from the launch intent is delivered and rung
                                        // once, then cleared.
                                        if(alertString != null && !alertString.equals(""))
                                        {
                                            app.engine.receiveAlertMessage(alertTenantId,alertGroupId);
                                            app.engine.ringAlertSound(alertString);
                                            alertString = "";
                                        }

                                        //OverlayPermissionの確認
                                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !android.provider.Settings.canDrawOverlays(MainActivity.this)) {
                                            // Above Android 9 (P), a missing overlay permission
                                            // adds the check dialog with commitAllowingStateLoss,
                                            // which does not throw if the activity state has
                                            // already been saved.
                                            DialogOverlayPermissionCheck dialogOverlayPermissionCheck = new DialogOverlayPermissionCheck();
                                            getSupportFragmentManager().beginTransaction().add(dialogOverlayPermissionCheck, "DialogOverlayPermissionCheck").commitAllowingStateLoss();
                                        }

                                        // With a headset already active at connect time, the
                                        // assistant settings screen opens as it would on a plug
                                        // event.
                                        if (app.engine.isHeadSetActive()) {
                                            showAssistantDialog();
                                        }

                                        // After connecting, the zero-volume player starts on every
                                        // device, not only the one checked in onResume.
                                        playSilenceAudio();

                                        // getInventory creates deviceAttribute, so it must run
                                        // before these fields are set and the upload is made.
                                        getInventory();
                                        deviceAttribute.userSettings = app.settings.getSettingsForInventory();
                                        deviceAttribute.pushToken = pushToken;
                                        app.engine.uploadDeviceAttribute(deviceAttribute, name, token, null);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            checkUVCConnectedAtStartup();
                                        }
                                    }
                                    else
                                    {
                                        showNoneRetriableError(getString(R.string.Network_Error_Try_Again), true);
                                        return;
                                    }
                                }
                                else
                                {
                                    //Process after server error
                                    if (result == -2001) {
                                        // -2001 is treated like the down status above. Any other
                                        // error shows the access error with auto-retry, plus
                                        // sign-out unless the fixed address is in use.
                                        onServerOrDbDown(true);
                                    } else {
                                        boolean enabledQuickSettings = !app.engine.getDispatchServerAddress().getAddress().equals("relay.service.example");
                                        showNoneRetriableError(getString(R.string.Can_Not_Access_Server), true, enabledQuickSettings);
                                    }
                                    return;
                                }
                            }
                    );
                }
            }
        }
    }

    private boolean isAvailableUserTalkgroup(Map<Long, UserTalkGroup> talkGroups) {
        // Returns true at the first non-peer group of type 0, and false for an empty map or one
        // with only peer or other-type groups.
        for(UserTalkGroup info : talkGroups.values()) {
            if(info.talkgroupId == 0) {
                //Peer Talkは対象外
                continue;
            }

            if(info.type == 0) {
                //音声に利用可能な状態のみが対象
                return true;
            }
        }
        return false;
    }
    
    private boolean performUniversalLink(Uri uri) {
        // Handles https links on either of the two hosts compared here; the first path segment
        // picks the action. It returns false for anything it cannot parse, so the caller tries the
        // custom scheme next.
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        if(scheme != null && scheme.equals("https") && host != null && (host.equals("links.example") || host.equals("m.links.example")) && path != null) {
            // A path with a leading slash splits with an empty first element: "/a/123/tok" gives
            // ["", "a", "123", "tok"], of length 4, so the action is element 1.
            String[] strArray = path.split("/");

            if(strArray.length < 2) return false;
            switch(strArray[1]){
                case "a":
                    String dispatchURLA;
                    String tenantIdA;
                    String groupTokenA;
                    // Four elements mean tenant and token with the built-in dispatch URL; five
                    // mean a URL-encoded dispatch address comes first, as in
                    // "/a/<encoded>/123/tok". In both forms the tenant must be numeric, or the
                    // link is rejected.
                    if(strArray.length == 4 && StringUtil.isNumeric(strArray[2], Integer.class)) {
                        dispatchURLA = Host.DISPATCH_URL;
                        tenantIdA = strArray[2];
                        groupTokenA = strArray[3];
                    } else if(strArray.length == 5 && StringUtil.isNumeric(strArray[3], Integer.class)){
                        dispatchURLA = URLDecoder.decode(strArray[2]);
                        tenantIdA = strArray[3];
                        groupTokenA = strArray[4];
                    } else {
                        return false;
                    }

                    // A confirmed or unneeded logout leads to the easy-login screen. If the user
                    // declines or the check fails, normal start-up resumes, and appLinkUri is
                    // already null so the link is not retried.
                    CompletableFuture<Boolean> futureA = logout(true);
                    futureA.whenComplete((success, ex)->{
                        if (success) {
                            authenticateWithEasyLogin(dispatchURLA, Integer.parseInt(tenantIdA), groupTokenA);
                        } else {
                            start7thPhase();
                        }
                    });
                    return true;
                // Parsed the same way as "a", but opens the easy-login override screen.
                case "b":
                    String dispatchURLB;
                    String tenantIdB;
                    String groupTokenB;
                    if(strArray.length == 4 && StringUtil.isNumeric(strArray[2], Integer.class)) {
                        dispatchURLB = Host.DISPATCH_URL;
                        tenantIdB = strArray[2];
                        groupTokenB = strArray[3];
                    } else if(strArray.length == 5 && StringUtil.isNumeric(strArray[3], Integer.class)){
                        dispatchURLB = URLDecoder.decode(strArray[2]);
                        tenantIdB = strArray[3];
                        groupTokenB = strArray[4];
                    } else {
                        return false;
                    }

                    CompletableFuture<Boolean> futureB = logout(true);
                    futureB.whenComplete((success, ex)->{
                        if (success) {
                            authenticateWithEasyLoginOverride(dispatchURLB, Integer.parseInt(tenantIdB), groupTokenB);
                        } else {
                            start7thPhase();
                        }
                    });
                    return true;
                case "logout":
                    // Logs out without asking, then opens normal sign-in at the current dispatch
                    // address.
                    CompletableFuture<Boolean> futureLogout = logout(false);
                    futureLogout.whenComplete((success, ex)->{
                        if (success) {
                            authenticate(app.engine.getDispatchServerAddress().getAddress());
                        } else {
                            start7thPhase();
                        }
                    });
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    private boolean performCustomSchemeLink(Uri uri) {
        // Handles links with the custom scheme checked here: the host names the action and the
        // query carries url, tenantId and groupToken. The url falls back to the engine's current
        // address when absent and is URL-decoded, and any exception while reading the query
        // rejects the link.
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if(scheme != null && scheme.equals("buddycom") && host != null) {
            String dispatchURL;
            String tenantId;
            String groupToken;

            try {
                dispatchURL = URLDecoder.decode(Objects.requireNonNullElse(uri.getQueryParameter("url"), app.engine.getDispatchServerAddress().getAddress()));
                tenantId = uri.getQueryParameter("tenantId");
                groupToken = uri.getQueryParameter("groupToken");
            } catch(Exception e){
                return false;
            }

            switch(host){
                case "easyloginoverride":
                    // The easy-login actions need a numeric tenantId and a token; otherwise false
                    // is returned, which the caller turns into the invalid-URL toast.
                    if(tenantId != null && StringUtil.isNumeric(tenantId, Integer.class) && groupToken != null){
                        CompletableFuture<Boolean> future = logout(true);
                        future.whenComplete((success, ex)->{
                            if (success) {
                                authenticateWithEasyLoginOverride(dispatchURL, Integer.parseInt(tenantId), groupToken);
                            } else {
                                start7thPhase();
                            }
                        });
                        return true;
                    }
                    else{
                        return false;
                    }
                case "easylogin":
                    if(tenantId != null && StringUtil.isNumeric(tenantId, Integer.class) && groupToken != null){
                        CompletableFuture<Boolean> future = logout(true);
                        future.whenComplete((success, ex)->{
                            if (success) {
                                authenticateWithEasyLogin(dispatchURL, Integer.parseInt(tenantId), groupToken);
                            } else {
                                start7thPhase();
                            }
                        });
                        return true;
                    } else{
                        return false;
                    }
                case "login":
                    // Needs no tenant or token. It signs out with confirmation and then opens
                    // normal sign-in for the decoded url.
                    CompletableFuture<Boolean> future = logout(true);
                    future.whenComplete((success, ex)->{
                        if (success) {
                            authenticate(dispatchURL);
                        } else {
                            start7thPhase();
                        }
                    });
                    return true;
                // A link with an empty host continues normal start-up and counts as handled.
                case "":
                    start7thPhase();
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    private void authenticate(String dispatchServerURL){
        // Opens the sign-in screen for the given dispatch address. REORDER_TO_FRONT brings an
        // existing instance forward, and the result returns as AUTHENTICATE_REQUEST.
        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("dispatchUrl", dispatchServerURL);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, AUTHENTICATE_REQUEST);
    }

    private void authenticateWithEasyLogin(String dispatchServerURL, int tenantId, String groupToken) {
        // Opens easy login with the dispatch address, tenant and group token as extras; the result
        // is handled like normal sign-in.
        Intent intent = new Intent(this, EasyLoginActivity.class);
        intent.putExtra("dispatchUrl", dispatchServerURL);
        intent.putExtra("tenantId", tenantId);
        intent.putExtra("talkgroupToken", groupToken);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, AUTHENTICATE_REQUEST);
    }

    private void authenticateWithEasyLoginOverride(String dispatchServerURL, int tenantId, String groupToken) {
        // Same extras as easy login, but for the override screen; the result also returns as
        // AUTHENTICATE_REQUEST.
        Intent intent = new Intent(this, EasyLoginOverrideActivity.class);
        intent.putExtra("dispatchUrl", dispatchServerURL);
        intent.putExtra("tenantId", tenantId);
        intent.putExtra("talkgroupToken", groupToken);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, AUTHENTICATE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Routes each finished screen by request code; codes without a case are ignored.
        super.onActivityResult(requestCode, resultCode, null);
        switch (requestCode) {
            case SETTING_REQUEST:
                // Exit stops the service. Re-auth clears stored login data, logs out and reopens
                // sign-in.
                if (resultCode == RESULT_EXIT) {
                    terminate();
                } else if (resultCode == RESULT_REAUTH) {
                    clearLoginInfo();
                    app.engine.logout(true);
                    authenticate(app.engine.getDispatchServerAddress().getAddress());
                }
                break;

            case AUTHENTICATE_REQUEST:
                // Success replaces all stored login data with what the sign-in screen returned and
                // reruns start5thPhase, which then finds credentials and sets up the user. A
                // missing easy-login id is stored as -1.
                if (resultCode == Activity.RESULT_OK) {
                    clearLoginInfo();
                    String dispatchUrl = intent.getStringExtra("dispatchUrl");
                    String username = intent.getStringExtra("username");
                    String token = intent.getStringExtra("token");
                    int tenantId = intent.getIntExtra("tenantId", 0);
                    int userId = intent.getIntExtra("userId", 0);
                    int easyLoginTalkgroupId = intent.getIntExtra("easyLoginTalkgroupId", -1);
                    app.putSettingsPreferenceString("dispatchUrl", dispatchUrl);
                    app.putSettingsPreferenceString("username", username);
                    app.putSettingsPreferenceString("token", token);
                    app.putSettingsPreferenceInt("tenantId", tenantId);
                    app.putSettingsPreferenceInt("userId", userId);
                    app.putSettingsPreferenceInt("easyLoginTalkgroupId", easyLoginTalkgroupId);
                    start5thPhase();
                } else if (resultCode == RESULT_ERROR) {
                    // A sign-in screen error shows the access error with auto-retry, whose
                    // dismissal reruns start5thPhase.
                    showNoneRetriableError(getString(R.string.Can_Not_Access_Server), true);
                } else if(resultCode == RESULT_REAUTH || resultCode == RESULT_TOSAML || resultCode == RESULT_QRSCAN) {
                    // A QR result becomes the pending link, so start7thPhase handles it like a
                    // tapped link; without one, start-up simply reruns.
                    String qrResult = intent.getStringExtra("qrResult");
                    if(qrResult != null){
                        appLinkUri = Uri.parse(qrResult);
                    }
                    start5thPhase();
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled sign-in marks the engine Cleared, so the next new intent
                    // restarts sign-in through onNewIntent.
                    if(app.engine != null) app.engine.setEngineState(Engine.EngineState.Cleared);
                }
                break;
            case REMOVE_DOZE_REQUEST:
                // Any result continues start-up; the exemption is not checked again.
                start3rdPhase();
                break;
            case MEMBERLIST_REQUEST:
                if(resultCode == Activity.RESULT_OK){
                    // The member list returns the tenant and user to show on the map.
                    moveToMap(intent.getIntExtra("tenantId", 0), intent.getIntExtra("userId", 0));
                }
                break;
            case FILE_PICKED:
                if(resultCode == Activity.RESULT_OK && intent != null) {
                    Uri selectedUri = intent.getData(); // 選択されたファイルのUri
                    // A picked file is wrapped and sent straight away through the chat fragment.
                    app.chatFragment.sendOffloadData(new OffloadData(this, selectedUri), true);
                }
                break;
            case RESULT_CAMERA:
                if(resultCode == Activity.RESULT_OK) {
                    // With camera preview on (setting 1), the captured file opens in the preview
                    // screen first. Otherwise it is sent at once, and sendingOffloadData is set to
                    // null when the send finishes.
                    if((int)app.settings.get("Chat.cameraPreview") == 1) {
                        Intent cameraIntent = new Intent(this, CameraPreviewActivity.class);
                        cameraIntent.putExtra("uri", sendingOffloadData.getUri().toString());
                        startActivityForResult(cameraIntent, RESULT_CAMERA_PREVIEW);
                    } else {
                        app.chatFragment.sendOffloadData(sendingOffloadData, false).whenComplete((ret, ex)->{
                            sendingOffloadData = null;
                        });
                    }
                }
                break;
            case RESULT_CAMERA_PREVIEW:
                if(resultCode == Activity.RESULT_OK) {
                    app.chatFragment.sendOffloadData(sendingOffloadData, false).whenComplete((ret, ex)->{
                        sendingOffloadData = null;
                    });
                } else if(resultCode == Activity.RESULT_CANCELED) {
                    // Cancelling the preview retakes: a MIME type containing "video" reopens the
                    // video camera, and anything else reopens the still camera.
                    if(sendingOffloadData.getType().getMimeType().contains("video")) {
                        captureVideo();
                    } else {
                        captureImage();
                    }
                }
                break;
        }
    }

    /**
     * Reset the settings related to login
     * ログイン関連の設定をリセット
     */
    private void clearLoginInfo(){
        // Also drops the pending link, every stored password, the saved subscription state and the
        // server-provided settings, restrictions and help-link setting, so nothing from the
        // previous account reaches the next sign-in.
        appLinkUri = null;
        app.removeSettingsPreferenceValue("dispatchUrl");
        app.removeSettingsPreferenceValue("username");
        app.removeSettingsPreferenceValue("token");
        app.removeSettingsPreferenceValue("userStatus");
        app.removeSettingsPreferenceValue("tenantId");
        app.removeSettingsPreferenceValue("userId");
        app.removeSettingsPreferenceValue("easyLoginTalkgroupId");
        app.clearPasswordPreferenceValue();
        app.settings.set("Common.subscribeState", "");
        app.settings.setServerSetting("");
        app.settings.setRestrictions("");
        app.settings.setHelpLinkSetting(new HelpLinkSetting(true, false, null, null));
    }

    private void showNoneRetriableError(String errorMessage, boolean isAutoRetry) {
        // The two-argument form never offers the sign-out button.
        showNoneRetriableError(errorMessage, isAutoRetry, false);
    }
    
    private void showNoneRetriableError(String errorMessage, boolean isAutoRetry, boolean showQuickSettings) {
        // Shows the error on the main thread. The Retry button has no handler of its own: every
        // way the dialog closes runs the dismiss listener, which calls start5thPhase, so closing
        // the dialog is the retry.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String message = errorMessage;
                boolean retry = isAutoRetry;
                // An open dialog of this kind stays and the new message is dropped. A down dialog
                // is cancelled and the code falls through into the None case to replace it.
                switch (currentAlertType) {
                    case NoneRetriableError:
                        // 複数回表示しない対応
                        return;
                    case ServerOrDbDown:
                        errorDialog.cancel();
                    case None:
                        currentAlertType = AlertDialogType.NoneRetriableError;
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                        alertDialogBuilder.setTitle(R.string.Error);
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        if(showQuickSettings) {
                            // Sign-out clears login data and logs out before the dismiss listener
                            // restarts start-up, so that restart runs without stored credentials.
                            alertDialogBuilder.setNeutralButton(R.string.Sign_Out, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearLoginInfo();
                                    app.engine.logout(false);
                                }
                            });
                        }
                        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Only the dialog still recorded as current resets the tracking,
                                // so dismissing a replaced dialog leaves a newer one tracked.
                                if (errorDialog == dialog) {
                                    errorDialog = null;
                                    currentAlertType = AlertDialogType.None;
                                }
                                // A pending auto-retry is cancelled here, since the dialog is
                                // already closing.
                                if(networkRetryTimer != null){
                                    networkRetryTimer.cancel();
                                    networkRetryTimer = null;
                                }
                                start5thPhase();
                            }
                        });
                        // Back and outside taps do not close it; it closes only through its
                        // buttons, the auto-retry timer, network recovery, a dispatch success or
                        // replacement by the down dialog.
                        alertDialogBuilder.setCancelable(false);

                        errorDialog = alertDialogBuilder.show();

                        // With auto-retry, the dialog cancels itself after 5000 ms if it is still
                        // the current error. That runs the dismiss listener and so start5thPhase.
                        if(retry) {
                            networkRetryTimer = new Timer(true);
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    if (errorDialog != null && currentAlertType == AlertDialogType.NoneRetriableError) {
                                        errorDialog.cancel();
                                    }
                                }
                            };
                            networkRetryTimer.schedule(task, 5000);
                        }
                        break;
                }
            }
        });
    }

    private void onServerOrDbDown(boolean doRetry) {
        // With doRetry, the offline sound plays and start5thPhase runs once after 5000 ms on the
        // timer thread, which then cancels its own timer.
        if(doRetry) {
            app.engine.playSystemSound(Const.SystemSoundType.Offline);
            Log.d(TAG, "onServerOrDbDown: playSystemSound-Offline");
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "onServerOrDbDown: start5thPhase");
                    timer.cancel();
                    start5thPhase();
                }
            };
            timer.schedule(task, 5000);
        }
        runOnUiThread(()-> {
            // An open down dialog is kept. An open error dialog is cancelled, and its own dismiss
            // listener still calls start5thPhase; the switch then falls through to show the down
            // dialog.
            switch (currentAlertType) {
                case ServerOrDbDown:
                    // 複数回表示しない対応
                    break;
                case NoneRetriableError:
                    errorDialog.cancel();
                case None:
                    currentAlertType = AlertDialogType.ServerOrDbDown;
                    errorDialog = new ServerOrDbDownDialog
                            .Builder(MainActivity.this)
                            .onDismiss(()-> {
                                // The down dialog's dismissal only resets the tracking and does
                                // not retry by itself.
                                if (currentAlertType == AlertDialogType.ServerOrDbDown) {
                                    errorDialog = null;
                                    currentAlertType = AlertDialogType.None;
                                }
                            })
                            .build()
                            .show();
                    break;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoneRetriableErrorEvent(NoneRetriableErrorEvent event){
        switch(event.status) {
            // -3 forces logout without a dialog and reopens sign-in, first notifying only if
            // groups had been loaded. -7 shows the network error with auto-retry, and -2199 shows
            // the down dialog without a scheduled retry. Other statuses are ignored.
            case -3:
                if(app.engine.getCurrentTalkGroupList() != null) {
                    notificationForOverrideLogout();
                }
                //Force Logout
                app.engine.logout(false);
                authenticate(app.engine.getDispatchServerAddress().getAddress());
                break;
            case -7:
                showNoneRetriableError(getString(R.string.Network_Error_Try_Again), true);
                break;
            case -2199:
                onServerOrDbDown(false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTargetChangedEvent(TargetChangedEvent event){
        // The header shows the engine's current target name after any target change.
        refreshGroupButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerSettingsChanged(ServerSettingsChangedEvent event){
        // New server settings are pushed into the engine again, including the volume lock.
        setVolumeSettings();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartVideoNotifyEvent(StartVideoNotifyEvent event){
        // Only the first sender the map yields is named. With no senders, the name is empty and
        // the notification text is the group name followed by a space.
        String senderName = "";
        for (VideoSender sender: event.senders.values()){
            senderName = sender.userName;
            break;
        }
        app.engine.voiceNotification(getResources().getString(R.string.Start_LiveCast));
        app.engine.notify(getResources().getString(R.string.Start_LiveCast), event.channel.getGroupName()+" "+senderName);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCommLimitedMode(OnGetCommLimitedEvent event){
        // Events without a channel or for inactive channels are ignored. Mode 1 shows the limited
        // icon, 0 hides it, and any other value leaves it as it is.
        if(event.channel == null) return;
        if(!app.engine.isActiveChannel(event.channel)) return;

        switch (event.channel.getLimitedMode()) {
            case 1:
                limitedIcon.setVisibility(View.VISIBLE);
                break;
            case 0:
                limitedIcon.setVisibility(View.GONE);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupDispatchSuccess(OnGroupDispatchSuccess event){
        // Cancelling an error dialog here runs its dismiss listener, so an error dialog also
        // reruns start5thPhase, while a down dialog only resets.
        if(errorDialog != null){
            errorDialog.cancel();
        }
    }

    private void refreshGroupButton(){
        String groupName = app.engine.getCurrentTargetName();
        groupText.setText(groupName);
    }

    private List<HashMap<Long, SubscribeInfo>> loadPreferenceSubscribeState(){
        //ALDIOv2 ID, SubscribeInfo
        List<HashMap<Long, SubscribeInfo>> infoList = new ArrayList<>();
        infoList.add(new HashMap<>());
        infoList.add(new HashMap<>());

        // Returns two maps keyed by the 64-bit hash of tenant and talkgroup: index 0 for
        // talk-group entries and index 1 for peer-to-peer entries. A null setting or a null parse
        // result gives two empty maps, and entries sharing a key keep the last one.
        String subscribeStateJson = (String) app.settings.get("Common.subscribeState");
        if (subscribeStateJson == null) return infoList;
        Gson gson = new Gson();
        SubscribeInfo[] infoArray = gson.fromJson(subscribeStateJson, SubscribeInfo[].class);
        if(infoArray == null) {
            return infoList;
        }
        for(SubscribeInfo si : infoArray)
        {
            long id = AldioUtil.generate64bitHash(si.tenantId, si.talkgroupId);
            if(si.state == Const.SubscribeState.PeerToPeer.getValue()) {
                infoList.get(1).put(id, si);
            } else {
                infoList.get(0).put(id, si);
            }
        }
        return infoList;
    }

    /**
     * NFC自体の ON/OFF状態ではなく、ALDIOの NFC機能 状態の ON/OFF を設定する関数
     * return
     *   true:  ALDIOの ON 状態
     *   false: ALDIOの OFF 状態
     */
    public boolean toggleNFC()
    {
        // Without an adapter the switch stays as it is and false is returned; otherwise the switch
        // flips and reader mode starts or stops to match.
        if (nfcAdapter == null) return false;

        nfcEnabled = !nfcEnabled;
        if(nfcEnabled){
            startNFCRead();
        }else{
            stopNFCRead();
        }

        return nfcEnabled;
    }

    /**
     * ALDIOの NFC機能 が ON の場合、タグの読み取りを開始する
     */
    public void startNFCRead()
    {
        // Returns when there is no adapter or reading has already started, so reader mode is never
        // enabled twice.
        if (nfcAdapter == null) return;
        if (nfcStarted == true) return;

        if(nfcEnabled){
            // Reader mode covers NFC-A, B, F, V and barcode tags, with platform sounds off and the
            // app's own NFC sound played instead. Each tag id is converted to text and sent to
            // chat as onload data prefixed with "RFID:", with a new client id.
            nfcAdapter.enableReaderMode(this, new NfcAdapter.ReaderCallback(){
                @Override
                public void onTagDiscovered(Tag tag) {
                    tag.getId();

                    final String taginfo = AldioUtil.bytesToText(tag.getId());
                    app.chatFragment.chatSendData(app.engine.getClientIdAndIncriment(), ChatEntry.DataType.OnloadData, "RFID:"+taginfo);
                    app.engine.playSystemSound(Const.SystemSoundType.Nfc);
                }
            }, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
                    | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE
                    | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, null);
            nfcStarted = true;
        }
    }

    public void stopNFCRead()
    {
        if (nfcAdapter == null) return;

        if(nfcStarted == true){
            // Fetches the default adapter again and disables reader mode only if it was started.
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            nfcAdapter.disableReaderMode(this);
            nfcStarted = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PresenceNumberChangedEvent(PresenceNumberChangedEvent event) {
        // In peer-to-peer mode the peer icon replaces the group icon and shows the off image for 0
        // present members and the on image otherwise. Outside it, the group icon returns.
        final int number = event.number;
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                if (app.engine.isPeerToPeer()) {
                    peerStatusIcon.setVisibility(View.VISIBLE);
                    groupIcon.setVisibility(View.GONE);
                    if (number == 0) {
                        peerStatusIcon.setImageResource(R.drawable.member_list_status_off);
                    } else {
                        peerStatusIcon.setImageResource(R.drawable.member_list_status_on);
                    }
                } else {
                    peerStatusIcon.setVisibility(View.GONE);
                    groupIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NetworkStateChangedEvent(NetworkStateChangedEvent event){
        // When the network is back, an error dialog is cancelled, and its dismiss listener then
        // retries start-up; a down dialog is left alone.
        if(event.networkType != Const.NetworkType.Offline) {
            switch (currentAlertType) {
                case ServerOrDbDown:
                    // dbDown 時は下記処理を行わない
                    break;
                case NoneRetriableError:
                    if (errorDialog != null) {
                        errorDialog.cancel();
                    }
                    break;
                case None:
                    //nothing to do
                    break;
            }
        }
    }

    public void enableUIOperation(boolean enable) {
        // Toggles the header controls, the icons and each tab view together, unlike
        // setEnabledButtons, which touches only four buttons.
        settingButton.setEnabled(enable);
        groupText.setEnabled(enable);
        groupOpen.setEnabled(enable);
        groupIcon.setEnabled(enable);
        networkSpeedTestOpen.setEnabled(enable);
        peerStatusIcon.setEnabled(enable);
        limitedIcon.setEnabled(enable);

        for(int i = 0; i < tabLayout.getTabCount(); i++)
        {
            tabLayout.getTabAt(i).view.setEnabled(enable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeAlertGroupsEvent(ChangeAlertGroupsEvent event){
        // The alert icon is visible while the engine holds at least one alert group.
        if(app.engine.getAlertGroupHashSet().size() > 0){
            alertIcon.setVisibility(View.VISIBLE);
        }else{
            alertIcon.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void moveToMap(int tenantId, int userId){
        // Moves both the tab strip and the pager to MAP, then asks the map fragment for that
        // user's location.
        tabLayout.setScrollPosition(MAP_FRAGMENT_INDEX, 0, true);
        viewPager.setCurrentItem(MAP_FRAGMENT_INDEX);
        app.myMapFragment.getPeerLocation(tenantId, userId);
    }

    /**
     * Log out; when showDialog is set, ask the user for confirmation unless the session is already invalid
     */
    private CompletableFuture<Boolean> logout(boolean showDialog){
        // Without stored credentials the future completes true at once, since there is no session
        // to end.
        String token = app.getSettingsPreferenceString("token", null);
        String username = app.getSettingsPreferenceString("username", null);
        if (username == null || token == null) return CompletableFuture.completedFuture(true);
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        // Without a dialog: local login data is cleared, queued password requests and open dialogs
        // are dropped, and the future completes true when the server logout call answers.
        if(!showDialog) {
            clearLoginInfo();
            clearE2EEPasswordEventQueue();
            dismissOpenDialogs();
            app.engine.logoutUser(username, token, (response, ret2)->{
                future.complete(true);
            });
        }else{
            // With a dialog, the group list is queried first. A failed or unparsable reply
            // completes false, a -3 status completes true without asking, and otherwise the
            // confirmation dialog decides.
            app.engine.getTalkGroupListRoute(username, token, new ArrayList<String>(), (response, result)-> {
                if (result != 0) {
                    future.complete(false);
                    return;
                }
                Gson gson = new Gson();
                TalkGroupList talkGroupList;
                try {
                    talkGroupList = gson.fromJson(response, TalkGroupList.class);
                } catch (JsonSyntaxException e){
                    future.complete(false);
                    return;
                }

                if(talkGroupList.status == -3) {
                    //ignore force logout
                    future.complete(true);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.Via_URL_Sign_Out_Title));
                    bundle.putString("message", getString(R.string.Via_URL_Sign_Out_Message));
                    DialogLogout dialogLogout = new DialogLogout();
                    dialogLogout.setArguments(bundle);
                    // OK runs the same cleanup as the silent path. Close and cancel both complete
                    // false, and callers then resume normal start-up.
                    dialogLogout.setOkClickListener(view -> {
                        clearLoginInfo();
                        clearE2EEPasswordEventQueue();
                        dismissOpenDialogs();
                        app.engine.logoutUser(username, token, (response2, result2) -> {
                            future.complete(true);
                        });
                    });
                    dialogLogout.setCloseClickListener(view -> {
                        future.complete(false);
                    });
                    dialogLogout.setCancelClickListener(view -> {
                        future.complete(false);
                    });
                    dialogLogout.show(getSupportFragmentManager(), "DialogLogoutFragment");
                }
            });
        }
        return future;
    }

    private void dismissOpenDialogs() {
        // Dismisses every dialog fragment currently attached to this activity.
        for(Fragment fragment : getSupportFragmentManager().getFragments()) {
            if(fragment instanceof DialogFragment) {
                ((DialogFragment)fragment).dismiss();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // 特定端末以外では、キーコード 286 の押下・解放で画面ホールドトークを開始・終了する
        String devName = Build.MANUFACTURER +" "+ Build.DEVICE;
        if (devName.equals("A-gold Atom") == false) {
            // Acts only while the engine is connected.
            if (app.engine != null && app.engine.getEngineState() == Engine.EngineState.Connected && event.getKeyCode() == 286){
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    app.engine.startScreenHoldTalk(null);
                } else if(event.getAction() == KeyEvent.ACTION_UP) {
                    app.engine.stopScreenHoldTalk();
                }
            }
        }
        // Every key event is passed on to the superclass, so other key handling still runs.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Without a thread mode this runs on the posting thread, which is why the overload below moves
     * to the UI thread.
     */
    @Subscribe
    public void setTabVisibilityWithRestrictions(RestrictionChangedEvent event)
    {
        setTabVisibilityWithRestrictions();
    }

    private void setTabVisibilityWithRestrictions() {
        // Hides each restricted tab; the map hides if either map restriction is set. When chat,
        // live and map are all hidden, the whole tab layout hides and only the talk page is left.
        // Runs after setupUser succeeds and on every restriction change.
        this.runOnUiThread(()-> {
            boolean showTab = false;
            if (app.engine.checkRestriction(Const.RestrictionType.CHATTAB.getValue()) == true) {
                tabLayout.getTabAt(CHAT_FRAGMENT_INDEX).view.setVisibility(View.GONE);
            } else {
                tabLayout.getTabAt(CHAT_FRAGMENT_INDEX).view.setVisibility(View.VISIBLE);
                showTab = true;
            }

            if (app.engine.checkRestriction(Const.RestrictionType.LIVETAB.getValue()) == true) {
                tabLayout.getTabAt(VIDEO_FRAGMENT_INDEX).view.setVisibility(View.GONE);
            } else {
                tabLayout.getTabAt(VIDEO_FRAGMENT_INDEX).view.setVisibility(View.VISIBLE);
                showTab = true;
            }

            if (app.engine.checkRestriction(Const.RestrictionType.MAPTAB.getValue()) == true
                    || app.engine.checkRestriction(Const.RestrictionType.MAP.getValue()) == true) {
                tabLayout.getTabAt(MAP_FRAGMENT_INDEX).view.setVisibility(View.GONE);
            } else {
                tabLayout.getTabAt(MAP_FRAGMENT_INDEX).view.setVisibility(View.VISIBLE);
                showTab = true;
            }

            if (showTab == false) {
                tabLayout.setVisibility(View.GONE);
            }
        });
    }

    public void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Creates a temporary JPEG file and asks a camera app to write into it, with the result
        // returning as RESULT_CAMERA. If the file cannot be created, an error toast is shown and
        // no camera opens.
        sendingOffloadData = new OffloadData(Const.OffloadDataType.Jpeg);

        try {
            sendingOffloadData.createTempFile(this);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, sendingOffloadData.getUri());
            startActivityForResult(intent, RESULT_CAMERA);
        } catch(IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.Error, Toast.LENGTH_SHORT).show();
        }
    }

    public void captureVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Same as captureImage but with an MP4 file and the video camera; the result also returns
        // as RESULT_CAMERA.
        sendingOffloadData = new OffloadData(Const.OffloadDataType.Mp4);

        try {
            sendingOffloadData.createTempFile(this);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, sendingOffloadData.getUri());
            startActivityForResult(intent, RESULT_CAMERA);
        } catch(IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.Error, Toast.LENGTH_SHORT).show();
        }
    }

    public void openFixedPhraseDialog(){
        // With no fixed phrase configured, a toast is shown instead of an empty dialog.
        if(app.engine.noFixedPhraseSet()) {
            Toast.makeText(this, R.string.No_Fixed_Phrase_Set, Toast.LENGTH_SHORT).show();
            return;
        }

        DialogSendFixedPhrase dialog = new DialogSendFixedPhrase();
        dialog.show(getSupportFragmentManager(), "dialogSendFixedPhrase");
    }

    public void openOnloadDialog(Const.OnloadDataType type){
        // SOUND and ALERT get their string-array items, and any other type gets an empty list. The
        // type is passed to the dialog as its text form.
        DialogSendOnloadData dialog = new DialogSendOnloadData();
        CharSequence[] items = new CharSequence[0];
        if(type == Const.OnloadDataType.SOUND) {
            items = getResources().getStringArray(R.array.FixedPhraseSoundList);
        }else if(type == Const.OnloadDataType.ALERT) {
            items = getResources().getStringArray(R.array.FixedPhraseAlertList);
        }

        Bundle bundle = new Bundle();
        bundle.putCharSequenceArray("items", items);
        bundle.putString("type", type.getText());
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "dialogSendOnloadData");
    }

    public void sendOnloadData(Const.OnloadDataType type, String text){
        // The data is the type's prefix plus the text. The same client id is used for local
        // playback and for the chat message, so both refer to one entry. SOUND plays as media,
        // ALERT as an alert, and other types are only sent.
        String data = type.getPrefixString() + text;
        Long clientId = app.engine.getClientIdAndIncriment();
        if(type == Const.OnloadDataType.SOUND) {
            app.engine.tryToPlay(new MediaSoundQueue(data, clientId), true);
        }else if(type == Const.OnloadDataType.ALERT) {
            app.engine.tryToPlay(new AlertSoundQueue(data, clientId, true), true);
        }
        app.chatFragment.chatSendData(clientId, ChatEntry.DataType.OnloadData, data);
    }

    public void openPinnedDialog(){
        app.chatFragment.openPinnedDialog();
    }

    public void reloadPinnedDialog(){
        app.chatFragment.reloadPinnedDialog();
    }

    public void sendFixedPhraseWithIndex(int index){
        // Indices at or past the array length are ignored: with 20 phrases, index 19 sends the
        // last one and index 20 returns.
        if(index+1 > app.engine.getFixedPhrases().length) return;

        String[] fixedPhrase = app.engine.getFixedPhrases()[index];
        sendFixedPhrase(fixedPhrase);
    }

    public void sendFixedPhrase(String[] fixedPhrase) {
        // A single-element phrase that the engine recognises as a formatted template opens the
        // editor with a newly reserved client id and a slide-up animation. Anything else is sent
        // as it is.
        if(fixedPhrase.length == 1 && app.engine.isFormattedTemplate(fixedPhrase[0])) {
            Intent intent = new Intent(this, EditPhraseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("clientId", app.engine.getClientIdAndIncriment());
            bundle.putString("formattedTemplate", fixedPhrase[0]);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up_in, R.anim.to_invisible);
        } else {
            app.engine.sendFixedPhrase(fixedPhrase, false);
        }
    }

    private void playSilenceAudio() {
        // The player is created once from the busy sound with both channels at zero volume, and
        // restarted on each call; only onDestroy releases it.
        if(silencePlayer == null)
        {
            silencePlayer = MediaPlayer.create(this, R.raw.busy);
            silencePlayer.setVolume(0, 0);
        }
        silencePlayer.start();
    }

    //******************************************************************************************************
    // 以下は E2EE Pass関連
    //------------------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequireTalkgroupPasswordEvent(RequireTalkgroupPasswordEvent event) {

        MainActivity activity = this;
        // Each request is queued. It is shown now only in the foreground; otherwise it waits for
        // onResume.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.addE2EEPasswordEventQueue(event);
                if(activity.isForeground){
                    activity.showInputE2EEPasswordDialog();
                }
            }
        });
    }

    public void addE2EEPasswordEventQueue(RequireTalkgroupPasswordEvent event)
    {
        // Requests wait here until showInputE2EEPasswordDialog takes them.
        e2eePasswordQueue.add(event);
    }

    public RequireTalkgroupPasswordEvent getE2EEPasswordEventQueue()
    {
        // Removes and returns the oldest request, or null when none is queued.
        return e2eePasswordQueue.poll();
    }

    public void clearE2EEPasswordEventQueue()
    {
        // Called on logout so requests from the old account are not shown.
        e2eePasswordQueue.clear();
    }

    public void showInputE2EEPasswordDialog()
    {
        // At most one password dialog is open at a time; the next request waits for
        // onInputE2EEDialogClose. A talkgroup id of 0 marks a peer-talk request, which gets the
        // peer-talk label and the peer flag.
        if(inputE2EEPasswordShowing) return;

        RequireTalkgroupPasswordEvent event = getE2EEPasswordEventQueue();
        if(event != null) {
            inputE2EEPasswordShowing = true;
            boolean isTalkgroup = event.talkgroupId != 0;
            String talkgroupName = isTalkgroup ? getString(R.string.E2EE_groupname_format, event.talkgroupName) : getString(R.string.Peer_Talk);
            DialogInputE2EEPassword dialog = DialogInputE2EEPassword.newInstance(event.channelId, talkgroupName, !isTalkgroup);

            dialog.show(getSupportFragmentManager(), "DialogInputPassword");
        }
    }

    public void onInputE2EEDialogClose()
    {
        // Clears the flag and, in the foreground, opens the next queued request.
        inputE2EEPasswordShowing = false;
        if(isForeground){
            showInputE2EEPasswordDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLargePopup(ShowLargePopupEvent event) {
        // The engine's showing flag is set before the pop-up activity starts; onResume shows any
        // pop-ups queued meanwhile through the engine.
        app.engine.setLargePopupShowing(true);
        Intent intent = new Intent(this, LargePopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    //------------------------------------------------------------------------------------------------------
    // 以上は E2EE Pass関連
    //******************************************************************************************************

    @Override
    public void onBackPressed() {
        // 戻るキーを無効化
    }

    private void notificationForOverrideLogout(){
        // The same body text is both spoken and posted as a notification.
        app.engine.voiceNotification(getResources().getString(R.string.Override_Logout_Body));
        app.engine.notify(getResources().getString(R.string.Override_Logout_Title), getResources().getString(R.string.Override_Logout_Body));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveBluetoothAlertEvent(BluetoothAlertEvent event) {
        // Setting 0 disables the alert. Only a disconnection opens it, and only when none is
        // already showing, which the engine flag set here tracks.
        if((int)app.settings.get("Common.bluetoothAlert") == 0) return;

        if(!app.engine.isBluetoothAlertShowing() && event.state == Const.BtConnectionState.Disconnected) {
            app.engine.setBluetoothAlertShowing(true);
            Intent intent = new Intent(this, BluetoothAlertActivity.class);
            intent.putExtra("deviceAd", event.deviceAd);
            intent.putExtra("deviceName", event.deviceName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void getInventory() {
        // Builds the device attribute from OS type, release, app version name (empty if the
        // package lookup fails), current network and model. SIM fields are added only when
        // checkPermission passes.
        String appVersion = "";
        try {
            PackageInfo packageInfo = app.engine.getPackageManager().getPackageInfo(app.engine.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e){}

        deviceAttribute = new DeviceAttribute(
                Const.OSType.Android.getValue(),
                Build.VERSION.RELEASE,
                appVersion,
                null,
                null,
                null,
                null,
                app.engine.getCurrentNetwork().getValue(),
                Build.MODEL,
                null
        );

        if(checkPermission()) {
            try {
                TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // With a ready SIM, the operator string is split after three characters: "12345"
                // gives "123" and "45". Without one, "NO SIM" and "0" values are stored. A
                // SecurityException leaves the SIM fields unset.
                if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    deviceAttribute.carrierName = telManager.getNetworkOperatorName();
                    deviceAttribute.mobileCountryCode = telManager.getSimOperator().substring(0,3);
                    deviceAttribute.mobileNetworkCode = telManager.getSimOperator().substring(3);
                    deviceAttribute.countryCode = telManager.getSimCountryIso();
                } else {
                    deviceAttribute.carrierName ="NO SIM";
                    deviceAttribute.mobileCountryCode = "0";
                    deviceAttribute.mobileNetworkCode = "0";
                    deviceAttribute.countryCode = "0";
                }
            } catch (SecurityException e) {
            }
        }
    }

    private boolean checkPermission() {
        // Android 8.0以上の場合は電話番号のパーミッションも問う
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_NUMBERS }, 0);
                return false;
            }
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, 0);
            return false;
        }

        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void checkUVCConnectedAtStartup()
    {
        // Goes through every attached USB device and shows the error dialog for each one whose
        // device class is 14 or 239, so two matching devices show it twice.
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();

        if (usbDeviceList.size() > 0) {
            Iterator i = usbDeviceList.values().iterator();
            while (i.hasNext()) {
                UsbDevice usbDevice = (UsbDevice) i.next();
                int interfaceClass = usbDevice.getDeviceClass();
                if (interfaceClass == 14 || interfaceClass == 239) {

                    DialogInvalidActionError dialog = DialogInvalidActionError.newInstance(getString(R.string.UVC_Already_Connected_App_Launched));
                    dialog.show(getSupportFragmentManager(), "DialogInvalidActionError");
                }
            }
        }
    }

    private void setNetworkSpeedTestOpenButtonStatus(long endTime, long startTime)
    {
        // The time is end minus start; if start is later than end, the initial large value stays.
        // For example, start 1000 and end 1250 give 250, which getEnum maps to one of four states.
        // Any state without a case leaves the icon unchanged.
        int time = 999999999;

        if (startTime <= endTime) {
            time = (int)(endTime - startTime);
        }

        Const.NetworkSpeedState networkSpeedState = Const.NetworkSpeedState.getEnum(time);

        switch (networkSpeedState) {
            case Excellent:
                networkSpeedTestOpen.setImageResource(R.drawable.network_speed_test_excellent_icon);
                break;
            case Good:
                networkSpeedTestOpen.setImageResource(R.drawable.network_speed_test_good_icon);
                break;
            case NotGood:
                networkSpeedTestOpen.setImageResource(R.drawable.network_speed_test_not_good_icon);
                break;
            case Bad:
                networkSpeedTestOpen.setImageResource(R.drawable.network_speed_test_bad_icon);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkSpeedIconChangedEvent(NetworkSpeedIconChangedEvent event) {
        setNetworkSpeedTestOpenButtonStatus(event.endTime, event.startTime);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupSwitchEvent(GroupSwitchEvent event) {
        // Switching while talking is refused, and the refusal is reported through switchGroupEnd.
        if(app.engine.isTalking()) {
            app.engine.switchGroupEnd(getResources().getString(R.string.Group_Switch_Disabled_While_Talking));
            return;
        }

        HashMap<Long, GroupEntry> currentList = app.engine.getCurrentTalkGroupList();
        HashMap<Long, GroupEntry> subscribeList = new HashMap<>();
        long currentId = -1;
        GroupEntry peer = null;
        // Works on clones of the current entries. The peer entry is rebuilt with talk and listen
        // off and kept aside, and only groups with talk or listen on take part. currentId is the
        // talking group, the last one met if several.
        for(GroupEntry group : currentList.values()) {
            GroupEntry gr = group.clone();
            if(gr.talkgroupId == 0) {
                String password = "";
                if((gr.optionFlag & Const.ChannelOption.E2E_ENCRYPTION.getValue()) != 0)
                {
                    password = app.getPasswordPreferenceValue((long)gr.talkgroupTenantId+"-"+gr.talkgroupId, "");
                }
                peer = new GroupEntry(0, gr.talkgroupTenantId, 0, getResources().getString(R.string.Peer_State), gr.optionFlag, false, false, false, false, password);
                continue;
            }

            if(!gr.talk && !gr.listen) continue;
            subscribeList.put(gr.id, gr);
            if(gr.talk) currentId = gr.id;
        }
        GroupEntry next;
        // isNext picks the next group in name order, otherwise the previous one, wrapping at both
        // ends.
        if(event.isNext) {
            next = getNextGroupEntry(subscribeList, currentId);
        } else {
            next = getPreviousGroupEntry(subscribeList, currentId);
        }
        // No subscribed groups means there is nothing to switch to.
        if(next == null) return;
        // The new map connects the peer under key 0 and every subscribed group listening, with
        // talk on only for the chosen group.
        HashMap<Long, GroupEntry> connectMap = new HashMap<>();
        if(peer != null) connectMap.put((long)peer.talkgroupId, peer);
        for(GroupEntry gr : subscribeList.values()) {
            gr.talk = gr.id == next.id;
            gr.listen = true;
            connectMap.put(gr.id, gr);
        }

        // Clears the peer target so talk goes to the chosen group; alert groups present in the new
        // map are removed before connecting.
        app.engine.setPeerToPeerTarget(0,0,null);
        app.engine.removeAlertGroups(connectMap);
        app.engine.connectAll(connectMap);
        EventBus.getDefault().post(new RefreshTalkGroupListEvent());
        app.engine.switchGroupEnd(next.displayName);

        reloadPinnedDialog();
    }

    /**
     * Orders entries by display name, then by id for equal names, and returns the entry after
     * currentId, wrapping: with A(5), B(2), C(9) and current 9, i becomes 3 and 3 % 3 = 0 gives A.
     * An unknown id returns the first entry, and an empty map returns null.
     */
    public static GroupEntry getNextGroupEntry(HashMap<Long, GroupEntry> groups, long currentId) {
        // HashMapの全要素をリストに追加
        List<GroupEntry> entryList = new ArrayList<>(groups.values());
        // リストを昇順でソート
        Collections.sort(entryList, new Comparator<GroupEntry>() {
            @Override
            public int compare(GroupEntry o1, GroupEntry o2) {
                int result = o1.displayName.compareTo(o2.displayName);
                // 結果が0の場合、idで比較
                if(result == 0) {
                    return Long.compare(o1.id, o2.id);
                } else {
                    return result;
                }
            }
        });

        for(int i = 0; i < entryList.size(); i++) {
            GroupEntry gr = entryList.get(i);
            if (gr.id == currentId) {
                i += 1;
                return entryList.get(i % entryList.size());
            }
        }

        if (entryList.isEmpty()) {
            return null;
        }
        return entryList.get(0);
    }

    /**
     * Same ordering, stepping back with wrap: current 5 is A at index 0, so (-1 + 3) % 3 = 2 gives
     * C. An unknown id returns the last entry, and an empty map returns null.
     */
    public static GroupEntry getPreviousGroupEntry(HashMap<Long, GroupEntry> groups, long currentId) {
        // HashMapの全要素をリストに追加
        List<GroupEntry> entryList = new ArrayList<>(groups.values());
        // リストを昇順でソート
        Collections.sort(entryList, new Comparator<GroupEntry>() {
            @Override
            public int compare(GroupEntry o1, GroupEntry o2) {
                int result = o1.displayName.compareTo(o2.displayName);
                // 結果が0の場合、idで比較
                if(result == 0) {
                    return Long.compare(o1.id, o2.id);
                } else {
                    return result;
                }
            }
        });

        for(int i = 0; i < entryList.size(); i++) {
            GroupEntry gr = entryList.get(i);
            if (gr.id == currentId) {
                i -= 1;
                return entryList.get((i + entryList.size()) % entryList.size());
            }
        }

        if (entryList.isEmpty()) {
            return null;
        }
        return entryList.get(entryList.size() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveHeadSetPlugEvent(HeadSetPlugEvent event) {
        // Only a plug-in event opens the assistant screen; unplugging does nothing.
        if(event.isActive){
            showAssistantDialog();
        }
    }

    private void showAssistantDialog() {
        // Shown only once at a time, tracked by the engine flag, and only when
        // app.isAllowedToShowFromUser(1) allows it.
        if (app.engine == null) return;
        if (app.engine.isAssistantDialogShowing()) return;

        if (app.isAllowedToShowFromUser(1) == false) {
            return;
        }

        app.engine.setAssistantDialogShowing(true);
        Intent intent = new Intent(this, DigitalAssistantSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setActionStatusNotificationIntent(ControlReceiverAppStatusNotificationEvent event) {
        // Broadcasts the current talk state to the address configured in the engine; nothing is
        // sent when that address is empty.
        if (app.engine == null) return;
        if (app.engine.getPublishStatusViaIntentAddress().isEmpty()) return;

        Intent intent = new Intent(app.engine.getPublishStatusViaIntentAddress());
        boolean isPeerTalk = app.engine.isPeerToPeer();
        // The channel is the peer channel in peer-to-peer mode and the primary channel otherwise.
        // Without one, server is false and no destination extra is added.
        CommServerChannel channel = isPeerTalk ? app.engine.getPeerToPeerChannel() : app.engine.getPrimaryChannel();
        Const.ConnectionState talkConnectionState = Const.ConnectionState.Offline;
        if (channel != null) {
            talkConnectionState = Const.ConnectionState.getEnum(channel.getState());
            intent.putExtra("destination", isPeerTalk ? "peertopeer" : "group");
        }
        intent.putExtra("server", talkConnectionState == Const.ConnectionState.Ready);

        HashMap<Long, GroupEntry> groups = app.engine.getCurrentTalkGroupList();
        ArrayList<String> listens = new ArrayList<>();
        if (isPeerTalk) {
            intent.putExtra("talk", app.engine.getCurrentTargetName());
        }
        // talk carries the talking group's name, the last one met if several. listen lists every
        // group with a talkgroup id above 0, the talking group included.
        if (groups != null) {
            for (GroupEntry group : groups.values()) {
                if (!isPeerTalk && group.talk) {
                    intent.putExtra("talk", group.displayName);
                }
                if (group.talkgroupId > 0) {
                    listens.add(group.displayName);
                }
            }
            intent.putStringArrayListExtra("listen", listens);
        }

        // Each current talker is either this user, which sets send, or someone else, which sets
        // receive.
        boolean send = false;
        boolean receive = false;
        List<Talker> talkers = app.engine.getCurrentTalkers();
        if (talkers != null) {
            for (Talker talker : talkers) {
                if (talker.userTenantId == app.engine.getCurrentTenantId() &&
                        talker.userId == app.engine.getCurrentUserId()) {
                    send = true;
                } else {
                    receive = true;
                }
            }
        }
        intent.putExtra("send", send);
        intent.putExtra("receive", receive);
        intent.putExtra("mute", !app.engine.getMasterEnabled());
        // For each other talker, one mode and one id are added at the same position: the talker's
        // user name when the current talk group id is 0, otherwise the current group name. Two
        // remote talkers in a group give "group" twice and the group name twice.
        if (receive) {
            boolean isReceivingPeer = app.engine.getCurrentTalkGroupId() == 0;
            ArrayList<String> rcvModes = new ArrayList<>();
            ArrayList<String> rcvIds = new ArrayList<>();
            for (Talker talker : app.engine.getCurrentTalkers()) {
                if (talker.userTenantId == app.engine.getCurrentTenantId() &&
                        talker.userId == app.engine.getCurrentUserId()) {
                    continue;
                }
                if (isReceivingPeer) {
                    rcvModes.add("peertopeer");
                    rcvIds.add(talker.userName);
                } else {
                    rcvModes.add("group");
                    rcvIds.add(app.engine.getCurrentGroupName());
                }
            }
            intent.putStringArrayListExtra("rcvmode", rcvModes);
            intent.putStringArrayListExtra("rcvid", rcvIds);
        }
        app.sendBroadcast(intent);
    }

    public void limitedIconClick(View view) {
        // Opens the dialog behind the limited-communication icon.
        new DialogCommLimited().show(getSupportFragmentManager(), "DialogCommLimited");
    }

    /**
     * Open the group select screen
     * グループ選択画面を開く
     * @param view
     */
    public void groupButtonClick(View view)
    {
        //Check if you are talking to change group
        if (app.engine.isTalking()) {
            Toast.makeText(this, R.string.Can_Not_Change_Talking, Toast.LENGTH_SHORT).show();
            return;
        }
        // Temporary invalidation of buttons
        // ボタンの一時的な無効化
        this.setEnabledButtons(false);
        // The header buttons stay disabled until onResume, so repeated taps cannot open the screen
        // twice.
        Intent intent = new Intent(this, GroupSelectActivity.class);
        startActivityForResult(intent, GROUPSELECT_REQUEST);
    }

    /**
     * Transition to network speed test screen
     * 通信速度テスト画面に遷移
     * @param view
     */
    public void networkSpeedTestOpenButtonClick(View view)
    {
        // Temporary invalidation of buttons
        // ボタンの一時的な無効化
        this.setEnabledButtons(false);
        // Buttons come back on in onResume when the speed test screen closes.
        Intent intent = new Intent(this, NetworkSpeedTestActivity.class);
        startActivity(intent);
    }

    /**
     * Transition to setting screen
     * 設定画面に遷移
     * @param view
     */
    public void settingButtonClick(View view)
    {
        // Temporary invalidation of buttons
        // ボタンの一時的な無効化
        this.setEnabledButtons(false);
        // The settings result arrives as SETTING_REQUEST, where exit and re-auth are handled.
        Intent intent = new Intent(this, RootSettingActivity.class);
        startActivityForResult(intent,SETTING_REQUEST);
    }

    /**
     * Terminate the application
     * アプリの終了処理
     */
    private void terminate() {
        // Unbinds and stops the Engine service. The activity stays until finish is called, as
        // onTerminationEvent does, and onDestroy then skips the unbind because serviceConnection
        // is null.
        unbindService(serviceConnection);
        serviceConnection = null;
        stopService(new Intent(this, Engine.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDispatchURLChangedEvent(DispatchURLChangedEvent event) {
        // A stored URL is applied by start5thPhase on the next start-up; null removes it, so the
        // engine keeps its own address.
        if(event.url != null) {
            app.putSettingsPreferenceString("dispatchUrl", event.url);
        } else {
            app.removeSettingsPreferenceValue("dispatchUrl");
        }
    }

    @Subscribe
    public void onTerminationEvent(TerminationEvent event) {
        // Runs on the posting thread. The message is spoken in the device locale, and the
        // main-thread handler stops the service and finishes the activity 5000 ms later, so the
        // speech has time to play first.
        String message = getResources().getString(R.string.Termination_Message);
        app.engine.tryToPlay(new TTSLangSoundQueue(message, -1, Locale.getDefault()), true);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(()->{
            terminate();
            finish();
        }, 5000);
    }
}
