/*
 * Drives the main talk screen of a push-to-talk client. It binds the layout and turns touches on
 * the main button and on two configurable sub buttons into calls on app.engine. It redraws the
 * screen when settings change and when EventBus events arrive. The constructor registers with
 * EventBus and installs settings observers that move to the UI thread and call the redraw methods,
 * which use the view fields bound in onCreateView and so rely on it having run. rttStatus keeps
 * the latest talker notice per channel, and redrawTalkStatus derives the speaking, listening or
 * idle look from it. A front-camera face tracker, started by enableFTT and stopped in onPause,
 * holds or releases talk through the shared looking flag.
 */
package com.prisatra.aldio2.ui;

import static androidx.core.content.PermissionChecker.PERMISSION_GRANTED;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.FragmentTalkBinding;
import com.prisatra.aldio2.events.PresenceListArrivedEvent;
import com.prisatra.aldio2.settings.Settings;
import com.prisatra.aldio2.ui.metadata.GoogleMetadataReaderDialog;
import com.prisatra.aldio2.ui.metadata.MetadataReaderCallback;
import com.prisatra.aldio2.util.VibrationFactory;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.PresenceCallback;
import com.prisatra.aldiov2engine.base.Talker;
import com.prisatra.aldiov2engine.base.User;
import com.prisatra.aldiov2engine.base.UserPresence;
import com.prisatra.aldiov2engine.events.AcquireAssistantEvent;
import com.prisatra.aldiov2engine.events.ChannelRttClearEvent;
import com.prisatra.aldiov2engine.events.ChatChannelReadyEvent;
import com.prisatra.aldiov2engine.events.PresenceNumberChangedEvent;
import com.prisatra.aldiov2engine.events.ReleaseAssistantEvent;
import com.prisatra.aldiov2engine.events.ReleaseRttEvent;
import com.prisatra.aldiov2engine.events.RttNotifyEvent;
import com.prisatra.aldiov2engine.events.TalkgroupAuthorizationFailedEvent;
import com.prisatra.aldiov2engine.events.UserProfileUpdatedEvent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PresenceCallback so the engine can hand presence lists back to onPresenceListArrived.
 * Implements MetadataReaderCallback so the metadata reader dialog opened from a sub button can
 * deliver its scanned values to metadataScanned.
 */
public class TalkFragment extends Fragment implements PresenceCallback ,MetadataReaderCallback{
    final private String TAG = getClass().getSimpleName();

    /**
     * Holds the latest RttNotifyEvent per channel, keyed by the channel object. onRttNofityEvent
     * replaces a channel's entry, but only for channels in Ready state. onChannelCloseEvent
     * removes it, and redrawTalkStatus scans every entry to decide who is talking.
     */
    private HashMap<CommServerChannel, RttNotifyEvent> rttStatus = new HashMap<CommServerChannel, RttNotifyEvent>();

    /**
     * Supplies the settings store and the engine. It is set in the constructor, before any
     * observer or bus subscription can call back into this fragment.
     */
    AldioApplication app;
    private CameraSource cameraSource;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * fixed-phrase branch of onPttTouch posts its 2.4 second button reset to it.
     */
    private final Handler handler = new Handler(); // ハンドラーを作成
    /**
     * Set when a short fixed-phrase tap starts the bell animation, and cleared by the delayed
     * reset. While it is set, further short taps send no phrase and a DOWN leaves the button image
     * alone.
     */
    private boolean isGifPlaying = false; // gifが再生中かどうかを表すフラグ

    //Binding
    ImageView pttButton;
    TextView nfcText;
    TextView nfcTextLeft;
    TextView stateText;
    TextView talkerName;
    TextView memberList;
    AppCompatTextView modeText;
    AppCompatImageView memberArrow;
    TextView presenceLabel;
    MeterView meterView;
    FrameLayout subButton;
    AppCompatImageView subButtonImage;
    TextView subButtonTitle;
    FrameLayout subButtonLeft;
    AppCompatImageView subButtonLeftImage;
    TextView subButtonLeftTitle;
    RelativeLayout memberArea;
    TextView backToGroupTalkLabel;
    AppCompatImageView backToGroupTalkIcon;

    ImageView talkbuttonBg;
    AppCompatImageView talk_icon;


    //Dialogs
    private DialogUILockInput dialogUILockInput;
    private DialogBackToGroupTalk dialogBackToGroupTalk;
    private DialogMicPermissionCheck dialogMicPermissionCheck;

    /**
     * Slot 0 holds subButton, which is driven by Common.subButtonMode. Slot 1 holds subButtonLeft,
     * driven by Common.subButtonLeftMode. setSubButtonLayouts fills these arrays after binding,
     * and every redraw and click method indexes them by slot.
     */
    private FrameLayout[] subButtons = new FrameLayout[2];
    private AppCompatImageView[] subButtonImages = new AppCompatImageView[2];
    private TextView[] subButtonTitles = new TextView[2];

    public TalkFragment(AldioApplication app) {
        EventBus.getDefault().register(this);
        this.app = app;

        // Each sub-button mode change redraws only its own slot: subButtonMode redraws slot 0 and
        // subButtonLeftMode redraws slot 1.
        app.settings.addObserver("Common.subButtonMode", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String s, String s1) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redrawSubButton(0);
                    }
                });
            }
        });
        app.settings.addObserver("Common.subButtonLeftMode", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String s, String s1) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redrawSubButton(1);
                    }
                });
            }
        });

        // Both slots are redrawn because either one may be showing the FTT icon. enableFTT is
        // called on the callback thread after the redraw is posted, not inside the Runnable, and
        // it starts or stops the camera to match the new value.
        app.settings.addObserver("Talk.faceToTalkMode", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String s, String s1) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redrawFTT(0);
                        redrawFTT(1);
                    }
                });
                enableFTT();

            }
        });
        // Unlike the other observers, this one does not return when the activity is gone. Only the
        // icon redraw is skipped, and enableVOX still pushes the new value into the engine.
        app.settings.addObserver("Talk.vox", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String s, String s1) {
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redrawVOX(0);
                        redrawVOX(1);
                    }
                });
                enableVOX();
            }
        });

        // Reads the restriction flag back from the engine rather than from the changed setting
        // value. It then refreshes both sub-button slots and the main button image from that flag.
        app.settings.addObserver("Talk.speechRestriction", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String s, String s1) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isRestricted = app.engine.getSpeechRestricted();

                        // サブボタンの表示を更新
                        updateSpeechRestrictionButton(0, isRestricted);
                        updateSpeechRestrictionButton(1, isRestricted);

                        // メインボタンの表示を更新
                        pttButton.setImageResource(
                                isMainButtonInSpeechRestrictedState()
                                        ? R.drawable.mainbutton_bg5
                                        : R.drawable.mainbutton_bg0
                        );
                    }
                });
            }
        });

        // Redraws both slots that may show the lock icon. enableLock then applies the same setting
        // to the member area and to the activity's UI operation state.
        app.settings.addObserver("Common.uiLockedNumber", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String s, String s1) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redrawLock(0);
                        redrawLock(1);
                    }
                });
                enableLock();
            }
        });

        // Both slots are asked to redraw, but redrawCustomURL changes a slot only when that slot
        // is in mode 2.
        app.settings.addObserver("Common.linkPackageName", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String s, String s1) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redrawCustomURL(0);
                        redrawCustomURL(1);
                    }
                });
            }
        });


        // Acquire and upload changes pass true, so changeMyLocationEnabled may ask for location
        // permission. The new value is passed on as the type, and the request is made only when
        // that value equals "server".
        app.settings.addObserver("Common.locationAcquire", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String key, String val) {
                changeMyLocationEnabled(true,val);
            }
        });
        app.settings.addObserver("Common.locationUpload", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String key, String val) {
                changeMyLocationEnabled(true,val);
            }
        });
        // Interval changes pass false, so changeMyLocationEnabled reapplies the interval but never
        // prompts for permission.
        app.settings.addObserver("Common.locationInterval", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String key, String val) {
                changeMyLocationEnabled(false,val);
            }
        });

        // Only the member area and presence request are refreshed here. The mode label is
        // refreshed by onResume, onChatChannelReadyEvent and redrawAssistant.
        app.settings.addObserver("Common.mainButtonAction", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String s, String s1) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redrawMemberStatus();
                    }
                });

            }
        });



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面の向きが変更されても、Fragmentが破棄されず、再生成されないようにします。
        // これにより、onCreate，onDestroyが呼ばれません。
        setRetainInstance(true);

        // Face Detector
        FaceDetector detector = new FaceDetector.Builder(getActivity())
                .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
                .setLandmarkType(FaceDetector.NO_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .setProminentFaceOnly(true)
                .setTrackingEnabled(true)
                .build();

        detector.setProcessor(
                new LargestFaceFocusingProcessor(detector, new FaceTracker()));

        // Built once per fragment instance and reused. enableFTT and onPause start and stop it,
        // and onDestroy releases it.
        cameraSource = new CameraSource.Builder(getActivity(), detector)
                        .setFacing(CameraSource.CAMERA_FACING_FRONT)
                        .setRequestedPreviewSize(320, 240)
                        .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        FragmentTalkBinding binding = FragmentTalkBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();

        pttButton = binding.pttButton;
        nfcText = binding.nfcText;
        nfcTextLeft = binding.nfcTextLeft;
        stateText = binding.stateText;
        talkerName = binding.talkerName;
        memberList = binding.memberList;
        modeText = binding.modeText;
        memberArrow = binding.memberArrow;
        presenceLabel = binding.presenceLabel;
        meterView = binding.meterView;
        subButton = binding.subButton;
        subButtonImage = binding.subButtonImage;
        subButtonTitle = binding.subButtonTitle;
        subButtonLeft = binding.subButtonLeft;
        subButtonLeftImage = binding.subButtonLeftImage;
        subButtonLeftTitle = binding.subButtonLeftTitle;
        memberArea = binding.memberArea;
        backToGroupTalkLabel = binding.backToGroupTalkLabel;
        backToGroupTalkIcon = binding.backToGroupTalkIcon;

        talkbuttonBg = binding.talkbuttonBg;

        talk_icon = binding.talkIcon;

        // Button click listeners
        subButton.setOnClickListener(view -> onSubClick());
        subButtonLeft.setOnClickListener(view -> onSub2Click());
        memberArea.setOnClickListener(v -> onMemberAreaClick());
        pttButton.setOnTouchListener((view, motionEvent) -> onPttTouch(view, motionEvent));


        // Must run before redrawSubButton, because redrawSubButton indexes the slot arrays that
        // this call fills.
        setSubButtonLayouts();
        redrawSubButton(0);
        redrawSubButton(1);
        redrawTalkStatus();
        redrawMemberStatus();
        redrawModeText();
        // Shows a count of zero until a PresenceNumberChangedEvent supplies the real number.
        presenceLabel.setText(getResources().getString(R.string.Connected_Number, 0));


        pttButton.setContentDescription("hf_add_commands:トークの開始|トークの終了");

        return root;
    }

    private void setSubButtonLayouts() {
        subButtons[0] = subButton;
        subButtons[1] = subButtonLeft;

        subButtonImages[0] = subButtonImage;
        subButtonImages[1] = subButtonLeftImage;

        subButtonTitles[0] = subButtonTitle;
        subButtonTitles[1] = subButtonLeftTitle;
    }

    /**
     * Maps a slot index to its setting: index 0 reads Common.subButtonMode and any other index
     * reads Common.subButtonLeftMode. The cast assumes the setting holds an Integer.
     */
    private int getSubButtonModes(int index) {
        return index == 0 ? (int)app.settings.get("Common.subButtonMode") : (int)app.settings.get("Common.subButtonLeftMode");
    }


    /**
     * When the engine reports ChatGPT unavailable, resets any slot set to mode 10 (the assistant)
     * to 0, which is unassigned. It also moves a main button action of 5 back to 1, the talk
     * action.
     */
    private void unassignChatGPTFromSubButtonIfDisabled() {
        if(!app.engine.checkApps(Const.APPS_TYPE.ChatGPT)) {
            // ChatGPTが使用できない場合、サブボタン・メインボタンに割り当てられたChatGPTを自動的に無効にする
            if(getSubButtonModes(0) == 10) app.settings.set("Common.subButtonMode", 0);
            if(getSubButtonModes(1) == 10) app.settings.set("Common.subButtonLeftMode", 0);
            if(app.engine.getMainButtonAction() == 5) app.engine.setMainButtonAction(1);
        }
    }

    /**
     * Every mode except 1 (NFC) and 12 calls stopNFCRead, so moving a slot away from NFC turns
     * reading off and hides both NFC labels. Modes with on/off state hand the icon choice to
     * redrawVOX, redrawFTT, redrawLock, redrawCustomURL or redrawDirect, each of which checks the
     * slot mode again. A value outside 0 to 12 leaves the slot as it was.
     */
    private void redrawSubButton(int index) {
        switch (getSubButtonModes(index)) {
            case 0: // 未割り当て
                stopNFCRead();
                subButtons[index].setVisibility(View.GONE);
                break;

            case 1: // NFC
                subButtons[index].setVisibility(View.VISIBLE);
                subButtonImages[index].setImageResource(R.drawable.nfc);
                subButtonTitles[index].setText(R.string.NFC);
                break;

            case 2: // 連携アプリ
                stopNFCRead();
                subButtons[index].setVisibility(View.VISIBLE);
                redrawCustomURL(index);
                break;

            case 3: // VOX
                stopNFCRead();
                subButtons[index].setVisibility(View.VISIBLE);
                redrawVOX(index);
                break;

            case 4: // FTT
                stopNFCRead();
                subButtons[index].setVisibility(View.VISIBLE);
                redrawFTT(index);
                break;

            case 5: // 第2トーク
                stopNFCRead();
                subButtons[index].setVisibility(View.VISIBLE);
                subButtonImages[index].setImageResource(R.drawable.secondary);
                subButtonTitles[index].setText(R.string.Speak);
                break;

            case 6: // UIロック
                stopNFCRead();
                subButtons[index].setVisibility(View.VISIBLE);
                redrawLock(index);
                break;

            case 7: // メタデータ
                stopNFCRead();
                subButtons[index].setVisibility(View.VISIBLE);
                subButtonImages[index].setImageResource(R.drawable.metadata);
                subButtonTitles[index].setText(R.string.Metadata_UI);
                break;

            case 8: // 定型文
                stopNFCRead();
                subButtons[index].setVisibility(View.VISIBLE);
                subButtonImages[index].setImageResource(R.drawable.fixedphrase);
                subButtonTitles[index].setText(R.string.Fixed_Phrase_Sub_Title);
                break;

            case 9: // ダイレクトトーク
                stopNFCRead();
                subButtons[index].setVisibility(View.VISIBLE);
                subButtonImages[index].setImageResource(R.drawable.directtalk);
                // The image set just above is then replaced by redrawDirect, according to whether
                // the engine is currently talking.
                redrawDirect(index);
                break;

            case 10: // アシスタント(ChatGPT)
                stopNFCRead();
                subButtons[index].setVisibility(View.VISIBLE);
                subButtonImages[index].setImageResource(R.drawable.assistant_icon);
                subButtonTitles[index].setText(R.string.Assistant_Sub_Button_Text);
                break;

            case 11: // カスタムアシスタント
                stopNFCRead();
                subButtons[index].setVisibility(View.VISIBLE);
                subButtonImages[index].setImageResource(R.drawable.assistant_icon);
                subButtonTitles[index].setText(R.string.Custom_Assistant_Sub_Button_Text);
                break;

            // Unlike the other cases, this one also repaints the main button, because speech
            // restriction changes its image for the talk-type actions.
            case 12:
                // 発言規制モードのサブボタン割り当て
                subButtons[index].setVisibility(View.VISIBLE);

                // サブボタンの表示を更新
                updateSpeechRestrictionButton(index, app.engine.getSpeechRestricted());

                // メインボタンの表示を更新
                pttButton.setImageResource(
                        isMainButtonInSpeechRestrictedState()
                                ? R.drawable.mainbutton_bg5
                                : R.drawable.mainbutton_bg0
                );

                break;
        }
    }

    /**
     * Pushes the three location settings into the engine. Upload 0 or 1 maps to off or on. Acquire
     * 0 sets the update interval to 0, and acquire 1 applies Common.locationInterval. Any other
     * value leaves that engine state untouched. Permission is requested only when askPermission is
     * true, type is "server" and the fragment is visible. The interval is applied at once, even
     * while the permission request is still pending.
     */
    private void changeMyLocationEnabled(boolean askPermission, String type){

        int upload = (int)app.settings.get("Common.locationUpload");
        if(upload == 0) {
            app.engine.setLocationUpload(false);
        } else if(upload == 1) {
            app.engine.setLocationUpload(true);
        }

        int acquire = (int)app.settings.get("Common.locationAcquire");
        if(acquire == 0) {
            app.engine.setLocationUpdate(0);
        } else if(acquire == 1) {
            if( askPermission && "server".equals(type) && isVisible() ) {
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult, which reapplies the
                    // location settings once access is granted.
                    this.requestPermissions( new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, MainActivity.REQUEST_FROM_TALK_FRAGMENT);
                }
            }
            int interval = (int)app.settings.get("Common.locationInterval");
            app.engine.setLocationUpdate(interval);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) {
            int upload = (int)app.settings.get("Common.locationUpload");
            if(upload == 0) {
                app.engine.setLocationUpload(false);
            } else if(upload == 1) {
                app.engine.setLocationUpload(true);
            }

            int acquire = (int)app.settings.get("Common.locationAcquire");
            if(acquire == 0) {
                app.engine.setLocationUpdate(0);
            } else if(acquire == 1) {
                int interval = (int)app.settings.get("Common.locationInterval");
                app.engine.setLocationUpdate(interval);
            }
        }

        // Without camera permission, face-to-talk is switched off after any result other than the
        // location request. A request other than 7 shows the FTT dialog. Request 7 (metadata scan)
        // shows its own dialog only if that request was denied or cancelled.
        if (!Arrays.asList(permissions).contains(Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PERMISSION_GRANTED) {
            // Writing 0 to the setting turns face-to-talk off in the same place the sub button and
            // enableFTT read it from.
            app.settings.set("Talk.faceToTalkMode", 0);
            if(requestCode != 7) {
                DialogCameraPermissionCheck dialog = new DialogCameraPermissionCheck();
                dialog.show(getParentFragmentManager(), "DialogCameraPermissionCheckFTT");
            } else if (grantResults.length == 0 || grantResults[0] != PERMISSION_GRANTED) {
                DialogCameraPermissionCheck dialog = new DialogCameraPermissionCheck();
                dialog.show(getParentFragmentManager(), "DialogCameraPermissionCheckMetaDataScan");
            }
        }
    }

    /**
     * Only the member area is affected. The null check covers calls made before onCreateView has
     * bound the view, for example from an authorization failure event.
     */
    private void setEnableButtons(boolean enabled) {
        if (memberArea != null) {
            memberArea.setEnabled(enabled);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setEnableButtons(true);
        enableFTT();
        enableLock();
        redrawModeText();
    }

    /**
     * With FTT on and camera permission held, the camera is opened on a background AsyncTask so
     * start() and its retries stay off the UI thread. Without permission, it asks for it, and
     * onRequestPermissionsResult turns FTT off if the camera is still not granted. With FTT off,
     * the camera is stopped.
     */
    void enableFTT() {
        int enabled = (int)app.settings.get("Talk.faceToTalkMode");
        if(enabled == 1) {
            if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PERMISSION_GRANTED) {
                new CameraSourceOpenTask(this).execute(cameraSource);
            } else {
                requestPermissions(
                        new String[]{android.Manifest.permission.CAMERA},
                        MainActivity.REQUEST_FROM_TALK_FRAGMENT);
            }
        } else {
            cameraSource.stop();
        }
    }
    /**
     * Does nothing unless the slot is in mode 4. Otherwise it picks the on or off icon from
     * Talk.faceToTalkMode, where 1 means on.
     */
    void redrawFTT(int buttonIndex) {
        if(getSubButtonModes(buttonIndex) == 4) {
            int enabled = (int)app.settings.get("Talk.faceToTalkMode");
            if(enabled == 1) {
                subButtonImages[buttonIndex].setImageResource(R.drawable.ftton);
            } else {
                subButtonImages[buttonIndex].setImageResource(R.drawable.fttoff);
            }
            subButtonTitles[buttonIndex].setText(R.string.FTT);
        }
    }
    /**
     * Does nothing unless the slot is in mode 3. Otherwise it picks the icon from Talk.vox, where
     * 1 means on and any other value means off.
     */
    void redrawVOX(int buttonIndex) {
        if(getSubButtonModes(buttonIndex) == 3) {
            int enabled = (int)app.settings.get("Talk.vox");
            if (enabled == 1) {
                subButtonImages[buttonIndex].setImageResource(R.drawable.vox);
            } else {
                subButtonImages[buttonIndex].setImageResource(R.drawable.voxoff);
            }
            subButtonTitles[buttonIndex].setText(R.string.VOX);
        }
    }
    /**
     * Does nothing unless the slot is in mode 6. An empty lock value shows the unlocked icon, and
     * any non-empty value shows the locked one. The titles here are literal strings, not
     * resources.
     */
    void redrawLock(int buttonIndex) {
        if(getSubButtonModes(buttonIndex) == 6) {
            String value = (String)app.settings.get("Common.uiLockedNumber");
            if(value.equals("")) {
                subButtonImages[buttonIndex].setImageResource(R.drawable.unlock);
                subButtonTitles[buttonIndex].setText("lock");
            } else {
                subButtonImages[buttonIndex].setImageResource(R.drawable.lock);
                subButtonTitles[buttonIndex].setText("locked");
            }
        }
    }
    /**
     * Does nothing unless the slot is in mode 2. "${HOME}" is matched literally as a marker for
     * launching the home screen, and onSubsClick uses the same comparison to choose what to start.
     */
    void redrawCustomURL(int buttonIndex) {
        if(getSubButtonModes(buttonIndex) == 2) {
            String packageValue = (String)app.settings.get("Common.linkPackageName");
            if(packageValue.equals("${HOME}")) {
                subButtonImages[buttonIndex].setImageResource(R.drawable.home);
                subButtonTitles[buttonIndex].setText(R.string.HOME);
            } else {
                subButtonImages[buttonIndex].setImageResource(R.drawable.customurlsheme);
                subButtonTitles[buttonIndex].setText("連携");
            }
        }
    }
    /**
     * onRttNofityEvent calls this after each talk notice, so the icon follows engine.isTalking:
     * the voxoff image while talking and the direct-talk image otherwise.
     */
    void redrawDirect(int buttonIndex) {
        if(getSubButtonModes(buttonIndex) == 9) {
            if (app.engine.isTalking()) {
                subButtonImages[buttonIndex].setImageResource(R.drawable.voxoff);
            } else {
                subButtonImages[buttonIndex].setImageResource(R.drawable.directtalk);
            }
            subButtonTitles[buttonIndex].setText(R.string.Direct_Talk_Sub);
        }
    }

    /**
     * Pushes the VOX flag into the engine. Turning VOX off also calls stopScreenHoldTalk, which
     * ends any talk that was being held open.
     */
    void enableVOX() {
        int enabled = (int)app.settings.get("Talk.vox");
        app.engine.setUseVox(enabled == 1);
        if(enabled != 1) {
            app.engine.stopScreenHoldTalk();
        }
    }

    /**
     * The UI is unlocked exactly when Common.uiLockedNumber is empty. The same flag enables the
     * member area and, through MainActivity.enableUIOperation, the activity's other controls. The
     * cast assumes the host is a MainActivity.
     */
    void enableLock() {
        String value = (String)app.settings.get("Common.uiLockedNumber");
        boolean enable = value.equals("");

        MainActivity mainActivity = (MainActivity) getActivity();

        memberArea.setEnabled(enable);
        mainActivity.enableUIOperation(enable);
    }

    /**
     * Clears the activity's NFC flag when an activity is attached, then hides both NFC labels
     * whichever slot caused the call.
     */
    void stopNFCRead() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity != null) {
            mainActivity.nfcEnabled = false;
        }

        nfcText.setVisibility(View.GONE);
        nfcTextLeft.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraSource.stop();

        if(app.engine.pttScreenHolding) {
            app.engine.stopScreenHoldTalk();
        }


        looking = false;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        cameraSource.release();
        super.onDestroy();
    }

    /**
     * Wall-clock time of the most recent ACTION_UP on the main button. The status-send mode uses
     * it to ignore a release that comes within one second of the previous one.
     */
    private long mainButtonTouchUpTime;

    /**
     * Dispatches on the main button action: 1 group talk, 2 direct talk, 3 secondary talk, 4
     * status rotation, 5 the ChatGPT assistant, 6 an assistant with an engine-chosen target, and
     * 100 to 119 fixed phrases. The talk-type modes first require microphone permission, and modes
     * 1, 2, 3 and 5 refuse while speech is restricted. A false return on DOWN drops the rest of
     * that gesture.
     */
    boolean onPttTouch(View view, MotionEvent motionEvent) {
        // Captured before the update below, so the status branch compares against the previous
        // release rather than this one.
        long prevTouchUpTime = mainButtonTouchUpTime;
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) mainButtonTouchUpTime = System.currentTimeMillis();

        int mainButtonAction = app.engine.getMainButtonAction();
        if(mainButtonAction == 1) { // 「トーク」ボタン
            // 発言規制
            if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PERMISSION_GRANTED) {
                dialogMicPermissionCheck = new DialogMicPermissionCheck();
                dialogMicPermissionCheck.show(getFragmentManager(), "DialogMicPermissionCheck");
                return false;
            }
            if (app.engine.getSpeechRestricted()) {
                app.engine.playSpeechRestrictionAlert(); // 警告音を発生
                return false;
            }

            // Setting 0 is hold-to-talk: DOWN starts and UP or CANCEL stops. Any other value is a toggle
            // that reacts to DOWN only, so UP and MOVE fall through to the final return true.
            if((int)app.settings.get("Talk.buttonMode") == 0) { // 長押しモード
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    app.engine.startScreenHoldTalk(null);
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    app.engine.stopScreenHoldTalk();
                    return true;
                }
            } else { // SwitchモードならDOWNのみ処理する
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    app.engine.toggleTalk(null);
                    return true;
                }
            }
        } else if(mainButtonAction == 2) { // ダイレクトトークボタン
            if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PERMISSION_GRANTED) {
                dialogMicPermissionCheck = new DialogMicPermissionCheck();
                dialogMicPermissionCheck.show(getFragmentManager(), "DialogMicPermissionCheck");
                return false;
            }
            if (app.engine.getSpeechRestricted()) {
                app.engine.playSpeechRestrictionAlert(); // 警告音を発生
                return false;
            }

            if((int)app.settings.get("Talk.buttonMode") == 0) { // 長押しモード
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    app.engine.startScreenHoldDirectTalk(null);
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    app.engine.stopScreenHoldTalk();
                    return true;
                }
            } else { // SwitchモードならDOWNのみ処理する
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    app.engine.toggleDirectTalk();
                    return true;
                }
            }
        } else if(mainButtonAction == 3) { // 第2トークボタン
            if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PERMISSION_GRANTED) {
                dialogMicPermissionCheck = new DialogMicPermissionCheck();
                dialogMicPermissionCheck.show(getFragmentManager(), "DialogMicPermissionCheck");
                return false;
            }
            if (app.engine.getSpeechRestricted()) {
                app.engine.playSpeechRestrictionAlert(); // 警告音を発生
                return false;
            }

            if((int)app.settings.get("Talk.buttonMode") == 0) { // 長押しモード
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    app.engine.startScreenHoldSecondaryTalk(null);
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    app.engine.stopScreenHoldTalk();
                    return true;
                }
            } else { // SwitchモードならDOWNのみ処理する
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    app.engine.toggleSecondaryTalk();
                    return true;
                }
            }
        } else if(mainButtonAction == 4) { // ステータス送信ボタン
            // Example: if the previous release was at t=5000 ms and this release is at t=5600,
            // then 5600 < 6000 and the rotation is skipped; a release at t=6100 rotates. The
            // pressed image is reset either way.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (!checkHitsRepeatedly(prevTouchUpTime + 1000)) {
                    app.engine.rotateFixedStatuses(true);
                }
                pttButton.setImageResource(R.drawable.mainbutton_bg0);
            } else if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                pttButton.setImageResource(R.drawable.mainbutton_bg4);
            }
        } else if(100 <= mainButtonAction && mainButtonAction < 100+20) {
            // 長押しの長さに応じて定型文を変える
            int fixedPhraseAction = mainButtonAction - 100;

            int fixedPhraseLongAction = app.engine.getMainButtonLongAction();
            int fixedPhraseLongActionIndex = fixedPhraseLongAction - 100;

            // 定型文送信ボタン
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Example: held 3500 ms with long action 102 sends phrase 2, shows the long-press
                // toast and skips the animation. Held 3000 ms or less, it takes the short path,
                // because the test is strictly greater than 3000.
                if ((motionEvent.getEventTime() - motionEvent.getDownTime()) > 3000 && fixedPhraseLongActionIndex >= 0) {
                    // 3秒以上押し続けると長押し用の定型文を発信
                    app.engine.sendFixedPhraseWithIndex(fixedPhraseLongActionIndex);
                    Toast.makeText(getContext(), R.string.Main_Button_Long_SUCCESS, Toast.LENGTH_SHORT).show();
                } else if (!isGifPlaying) {
                    // gifが再生中ではない場合のみ処理を実行
                    isGifPlaying = true; // gifの再生が開始されたことを示すフラグを設定

                    // 定型文を送信してgifを再生
                    pttButton.setImageResource(R.drawable.mainbutton_bg_calling);

                    // Glideを使用してgifを再生
                    Glide.with(this)
                            .load(R.raw.bell) // gifファイルをリソースIDで指定
                            .into(new DrawableImageViewTarget(talk_icon) { // talk_iconにgifを表示
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    if (resource instanceof GifDrawable) {
                                        ((GifDrawable) resource).setLoopCount(1); // gifのループ回数を1回に設定
                                    }
                                    super.onResourceReady(resource, transition);
                                }
                            });
                    app.engine.sendFixedPhraseWithIndex(fixedPhraseAction);

                    // Handlerを使用して2.4秒後にボタン表示を元に戻す
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 元の画像に戻す
                            pttButton.setImageResource(isMainButtonInSpeechRestrictedState() ? R.drawable.mainbutton_bg5 : R.drawable.mainbutton_bg0); // mainbutton_bg0を復活させる
                            isGifPlaying = false; // gifの再生が終了したことを示すフラグをリセット
                        }
                    }, 2400); // 2.4秒後に実行
                    Toast.makeText(getContext(), R.string.Main_Button_SUCCESS, Toast.LENGTH_SHORT).show();
                }
                // Clears the pressed image from DOWN after a long press or a blocked tap. After a
                // short tap that started the animation, the flag is set, so the delayed task does
                // this instead.
                if(!isGifPlaying)pttButton.setImageResource(isMainButtonInSpeechRestrictedState() ? R.drawable.mainbutton_bg5 : R.drawable.mainbutton_bg0); // mainbutton_bg0を復活させる
            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !isGifPlaying) {
                pttButton.setImageResource(R.drawable.mainbutton_bg4); // mainbutton_bg4に変更
            }
        } else if (mainButtonAction == 5) { // アシスタントボタン
            if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PERMISSION_GRANTED) {
                dialogMicPermissionCheck = new DialogMicPermissionCheck();
                dialogMicPermissionCheck.show(getFragmentManager(), "DialogMicPermissionCheck");
                return false;
            }
            if (app.engine.getSpeechRestricted()) {
                app.engine.playSpeechRestrictionAlert(); // 警告音を発生
                return false;
            }

            if((int)app.settings.get("Talk.buttonMode") == 0) { // 長押しモード
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    app.engine.startScreenHoldAssistantTalk(Const.ASSISTANT_USERID.ChatGPT.getValue());
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    app.engine.stopScreenHoldTalk();
                    return true;
                }
            } else { // SwitchモードならDOWNのみ処理する
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    app.engine.toggleAssistantTalk(Const.ASSISTANT_USERID.ChatGPT.getValue());
                    return true;
                }
            }
        } else if (mainButtonAction == 6) { // アシスタント代替ボタン
            // The target id is read from the engine on every event, so a change of target takes
            // effect at the next press.
            if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PERMISSION_GRANTED) {
                dialogMicPermissionCheck = new DialogMicPermissionCheck();
                dialogMicPermissionCheck.show(getFragmentManager(), "DialogMicPermissionCheck");
                return false;
            }
            int targetId = app.engine.getMainButtonTargetId();

            if((int)app.settings.get("Talk.buttonMode") == 0) { // 長押しモード
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    app.engine.startScreenHoldAssistantTalk(targetId);
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    app.engine.stopScreenHoldTalk();
                    return true;
                }
            } else { // SwitchモードならDOWNのみ処理する
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    app.engine.toggleAssistantTalk(targetId);
                }
            }
        }
        // Events not handled above, such as MOVE, and every status or fixed-phrase event return
        // true, so the button keeps receiving the rest of the gesture.
        return true;
    }

    private boolean checkHitsRepeatedly(long pinTime){
        return (System.currentTimeMillis() < pinTime);
    }

    void onSubClick() {
        onSubsClick(0);
    }
    void onSub2Click() {
        onSubsClick(1);
    }

    /**
     * Both flags are read before the switch, so the VOX and FTT cases act on the state from before
     * this click, even after they write the setting.
     */
    void onSubsClick(int buttonIndex) {
        boolean isFTTEnabled = (int)app.settings.get("Talk.faceToTalkMode") == 1;
        boolean isVOXEnabled = (int)app.settings.get("Talk.vox") == 1;

        switch (getSubButtonModes(buttonIndex)) {
            case 1: // NFC
                MainActivity mainActivity = (MainActivity) getActivity();
                // toggleNFC's result decides whether NFC reading is now on. The label shown is the
                // one for the tapped slot, but turning it off hides both labels.
                if (mainActivity.toggleNFC()) {
                    if(buttonIndex == 0) nfcText.setVisibility(View.VISIBLE);
                    else nfcTextLeft.setVisibility(View.VISIBLE);
                } else {
                    nfcText.setVisibility(View.GONE);
                    nfcTextLeft.setVisibility(View.GONE);
                }
                break;

            // The home marker starts the launcher in a new task. Otherwise the stored package and
            // class are started as an explicit intent, and a missing or refused activity shows a
            // toast instead of throwing.
            case 2: // 連携アプリ
                String packageName = (String) app.settings.get("Common.linkPackageName");
                String className = (String) app.settings.get("Common.linkClassName");
                if(packageName.equals("${HOME}")) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClassName(packageName, className);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), R.string.Not_Found_Activity, Toast.LENGTH_SHORT).show();
                    } catch (java.lang.SecurityException e) {
                        Toast.makeText(getContext(), R.string.Can_Not_Open, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 3: // VOX
                // 発言規制モードの場合は無効化
                if (isVOXEnabled == false && app.engine.getSpeechRestricted()) {
                    Toast.makeText(getContext(), R.string.Speech_Restriction_Disabled, Toast.LENGTH_LONG).show();
                    return;
                }

                // スイッチ動作
                app.settings.set("Talk.vox", isVOXEnabled ? 0 : 1);

                // FTTは共存できない
                if(isVOXEnabled == false && isFTTEnabled){
                    Toast.makeText(getContext(), R.string.Cannot_Use_Vox_Message, Toast.LENGTH_SHORT).show();
                    app.settings.set("Talk.vox", 0);
                    break;
                }

                if(isVOXEnabled){
                    app.engine.stopScreenHoldTalk();
                }
                break;

            case 4: // FTT
                // 発言規制モードの場合は無効化
                if (isFTTEnabled == false && app.engine.getSpeechRestricted()) {
                    Toast.makeText(getContext(), R.string.Speech_Restriction_Disabled, Toast.LENGTH_LONG).show();
                    return;
                }

                app.settings.set("Talk.faceToTalkMode", isFTTEnabled? 0 : 1);

                // VOXは共存できない
                if(isFTTEnabled == false && isVOXEnabled){
                    app.settings.set("Talk.faceToTalkMode",0);
                    Toast.makeText(getContext(), R.string.Cannot_Use_Ftt_Message, Toast.LENGTH_SHORT).show();
                    break;
                }

                if(isFTTEnabled){
                    app.engine.stopScreenHoldTalk();
                }
                break;

            case 5: // 第2トーク
                // 発言規制
                if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PERMISSION_GRANTED) {
                    dialogMicPermissionCheck = new DialogMicPermissionCheck();
                    dialogMicPermissionCheck.show(getParentFragmentManager(), "DialogMicPermissionCheck");
                    return;
                }
                if (app.engine.getSpeechRestricted()) {
                    app.engine.playSpeechRestrictionAlert(); // 警告音を発生
                    return;
                }

                app.engine.toggleSecondaryTalk();
                break;

            case 6: // UIロック
                dialogUILockInput = new DialogUILockInput();
                dialogUILockInput.show(getFragmentManager() ,"DialogUILockInput");

                break;
            case 7: // メタデータ
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PERMISSION_GRANTED) {
                    com.prisatra.aldio2.ui.metadata.GoogleMetadataReaderDialog dialog = new GoogleMetadataReaderDialog();
                    dialog.setCallback(this);

                    dialog.show(getFragmentManager(), "GoogleMetadataReaderDialog") ;
                } else {
                    // Runtime permission
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            7);
                }
                break;
            case 8: // 定型文
                MainActivity mainActivity2 = (MainActivity) getActivity();
                mainActivity2.openFixedPhraseDialog();
                break;

            case 9: // ここでダイレクトトークを切り替え
                // 発言規制
                if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PERMISSION_GRANTED) {
                    dialogMicPermissionCheck = new DialogMicPermissionCheck();
                    dialogMicPermissionCheck.show(getParentFragmentManager(), "DialogMicPermissionCheck");
                    return;
                }
                if (app.engine.getSpeechRestricted()) {
                    app.engine.playSpeechRestrictionAlert(); // 警告音を発生
                    return;
                }

                app.engine.toggleDirectTalk();
                break;

            case 10: // アシスタントボタン
                // 発言規制
                if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PERMISSION_GRANTED) {
                    dialogMicPermissionCheck = new DialogMicPermissionCheck();
                    dialogMicPermissionCheck.show(getParentFragmentManager(), "DialogMicPermissionCheck");
                    return;
                }
                if (app.engine.getSpeechRestricted()) {
                    app.engine.playSpeechRestrictionAlert(); // 警告音を発生
                    return;
                }

                app.engine.toggleAssistantTalk(Const.ASSISTANT_USERID.ChatGPT.getValue());
                break;

            case 11: // アシスタント代替ボタン
                if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PERMISSION_GRANTED) {
                    dialogMicPermissionCheck = new DialogMicPermissionCheck();
                    dialogMicPermissionCheck.show(getParentFragmentManager(), "DialogMicPermissionCheck");
                    return;
                }
                // Each slot has its own target id: Common.subButtonTargetId for slot 0 and
                // Common.subButtonLeftTargetId for slot 1.
                int assistantAltTargetId = buttonIndex == 0 ? (int)app.settings.get("Common.subButtonTargetId") : (int)app.settings.get("Common.subButtonLeftTargetId");
                app.engine.toggleAssistantTalk(assistantAltTargetId);
                break;
            case 12: // 発言規制
                // 他の人がトーク中かチェックする
                if (app.engine.isTalking() && !app.engine.getSpeechRestricted()) {
                    Toast.makeText(getContext(), R.string.Speech_Restriction_In_Use, Toast.LENGTH_LONG).show();
                    return;
                }
                // The VOX and FTT checks apply in both directions, so restriction cannot be
                // toggled while either of them is on.
                if (isVOXEnabled) {
                    Toast.makeText(getContext(), R.string.Speech_Restriction_VOX_Active, Toast.LENGTH_LONG).show();
                    return;
                }
                if (isFTTEnabled) {
                    Toast.makeText(getContext(), R.string.Speech_Restriction_FTT_Active, Toast.LENGTH_LONG).show();
                    return;
                }

                // 発言規制モードのトグル動作
                Boolean isRestricted = !app.engine.getSpeechRestricted();
                app.engine.setSpeechRestricted(isRestricted);
                app.settings.set("Talk.speechRestriction", isRestricted ? 1 : 0);

                // サブボタンの表示を更新
                redrawSubButton(0);
                redrawSubButton(1);

                break;

        }
    }

    /**
     * Sets the slot icon and title from the flag. It also sets the big talk icon: fixed-phrase
     * actions 100 to 119 always show the bell, and any other action shows the mute or talk icon
     * according to the flag.
     */
    private void updateSpeechRestrictionButton(int buttonIndex, Boolean isRestricted) {
        int iconResource = isRestricted ? R.drawable.mute_button : R.drawable.unmute_button;
        int description = isRestricted ? R.string.Speech_Restriction_Sub_Button_Disable : R.string.Speech_Restriction_Sub_Button_Enable;

        subButtonImages[buttonIndex].setImageResource(iconResource);
        subButtonTitles[buttonIndex].setText(description);

        int mainButtonAction = app.engine.getMainButtonAction();

        // AppCompatImageView のアイコンを更新
        if (100 <= mainButtonAction && mainButtonAction < 100 + 20) {
            talk_icon.setImageResource(R.drawable.bell);
        } else {
            talk_icon.setImageResource(isRestricted ? R.drawable.mute_big_icon_ff : R.drawable.talk_big_icon_ff);
        }
    }


    @Override
    public void metadataScanned(String[] values) {

        String content = "";
        for( String val : values){
            content += val + ",";
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.sendOnloadData(Const.OnloadDataType.META, content.substring(0,content.length()-1));

        app.engine.playSystemSound(Const.SystemSoundType.FixedPhraseSend);
    }

    /**
     * In peer-to-peer mode, the area opens the dialog for returning to group talk. Otherwise it
     * opens the member list through the activity for a result and disables the area until onResume
     * enables it again.
     */
    void onMemberAreaClick() {
        if(app.engine.isPeerToPeer()) {
            dialogBackToGroupTalk = new DialogBackToGroupTalk();
            dialogBackToGroupTalk.show(getFragmentManager(), "DialogBackToGroupTalk");
        } else {
            setEnableButtons(false);
            Intent activityIntent = new Intent(getActivity(), MemberListActivity.class);
            getActivity().startActivityForResult(activityIntent, MainActivity.MEMBERLIST_REQUEST);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReleaseRttRes(ReleaseRttEvent event) {
        if(event.resultCode == 0) {
            app.engine.playSystemSound(Const.SystemSoundType.Release);
        } else if(event.resultCode == 8) {
            app.engine.playSystemSound(Const.SystemSoundType.Release);
            app.engine.talkAutoEnd(getResources().getString(R.string.Voice_Exceed_Duration_Limit));
        } else if(event.resultCode == -1) {
            app.engine.playSystemSound(Const.SystemSoundType.Release);
        }
        pttButton.setImageResource(isMainButtonInSpeechRestrictedState() ? R.drawable.mainbutton_bg5 : R.drawable.mainbutton_bg0); // mainbutton_bg0を復活させる

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReleaseAssistantRes(ReleaseAssistantEvent event) {
        redrawAssistant(false);

        if(event.resultCode == 0 && app.engine.getAssistantTargetId() != 0) {
            app.engine.playSystemSound(Const.SystemSoundType.Release);
        }
        app.engine.setAssistantTargetId(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcquireAssistantRes(AcquireAssistantEvent event) {
        if(event.resultCode == 0) {
            redrawAssistant(true);
        } else {
            app.engine.setAssistantTargetId(0);
        }
    }

    /**
     * Scans every stored notice. An entry for the current user marks speaking and records that
     * channel's group name and whether it is peer talk (talkgroup 0). Among other users, the
     * talker with the latest acquiredTime wins: with talkers acquired at 100 and 250 on two
     * channels, the one at 250 is shown. Speaking takes precedence over listening in the layout
     * below.
     */
    private void redrawTalkStatus() {
        // アイコンの大きさとか色とかを受話、送話かなどの状態で変える
        String groupName = null;

        boolean speaking = false;
        boolean isPeerTalk = false;
        String speakerName = null;
        String speakerGroupName = null;
        long latestTalkStartedTime = 0;

        for(RttNotifyEvent event : rttStatus.values()) {
            for(Talker talker : event.talkers) {
                if(talker.userTenantId == app.engine.getCurrentTenantId() && talker.userId == app.engine.getCurrentUserId()) {
                    speaking = true;
                    isPeerTalk = event.channel.getTalkgroupId() == 0;
                    groupName = event.channel.getGroupName();
                } else {
                    if(talker.acquiredTime > latestTalkStartedTime) {
                        speakerName = talker.userName;
                        speakerGroupName = event.channel.getGroupName();
                        latestTalkStartedTime = talker.acquiredTime;
                    }
                }
            }
        }

        // Audio focus is requested while another user is talking, on Android O and later only, and
        // abandoned when no one else is talking, even while the current user is speaking.
        if(speakerName != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                app.engine.requestAudioFocus();
            }
        } else {
            app.engine.abandonAudioFocus();
        }

        if(speaking) {
            // Updating for talking
            stateText.setBackgroundResource(R.drawable.waiting_bg);
            stateText.setTextColor(Color.BLACK);
            talkerName.setText(app.engine.getCurrentDisplayName());
            talkerName.setTextColor(Color.parseColor("#72b91f"));
            talkbuttonBg.setImageResource(R.drawable.talkbutton_bg_tap);

            if(isPeerTalk) {
                pttButton.setImageResource(R.drawable.mainbutton_bg3);
                stateText.setText(groupName);
            } else {
                pttButton.setImageResource(R.drawable.mainbutton_bg1);
                stateText.setText(groupName);
            }

        } else {
            if (speakerName != null) {
                // Updating for acquired
                stateText.setBackgroundResource(R.drawable.waiting_bg);
                stateText.setTextColor(Color.BLACK);

                talkerName.setText(speakerName);
                talkerName.setTextColor(Color.parseColor("#72b91f"));
                talkbuttonBg.setImageResource(R.drawable.talkbutton_bg_default);

                stateText.setText(speakerGroupName);

                // The peer image is used while in peer-to-peer mode, and the restricted image
                // replaces it when the main button is a talk-type action.
                if (app.engine.isPeerToPeer()) {
                    pttButton.setImageResource(isMainButtonInSpeechRestrictedState() ? R.drawable.mainbutton_bg5 : R.drawable.mainbutton_bg2);
                } else {
                    pttButton.setImageResource(isMainButtonInSpeechRestrictedState() ? R.drawable.mainbutton_bg5 : R.drawable.mainbutton_bg0);
                }

            } else{
                // Updating for Default
                stateText.setText(R.string.Ready);
                stateText.setBackgroundColor(Color.TRANSPARENT);
                stateText.setTextColor(Color.WHITE);

                talkerName.setText(app.engine.getCurrentDisplayName());
                talkerName.setTextColor(Color.WHITE);

                talkbuttonBg.setImageResource(R.drawable.talkbutton_bg_default);
                if (app.engine.isPeerToPeer()) {
                    pttButton.setImageResource(isMainButtonInSpeechRestrictedState() ? R.drawable.mainbutton_bg5 : R.drawable.mainbutton_bg2);
                } else {
                    pttButton.setImageResource(isMainButtonInSpeechRestrictedState() ? R.drawable.mainbutton_bg5 : R.drawable.mainbutton_bg0);
                }
            }
        }
    }


    /**
     * Peer mode swaps the member list for the back-to-group controls, registers this fragment as
     * the presence callback on the peer channel, and asks for the target's online state. Group
     * mode registers on the primary channel and asks for the member count. With no primary channel
     * and no peer mode, nothing changes.
     */
    private void redrawMemberStatus() {
        CommServerChannel channel = app.engine.getPrimaryChannel();
        boolean peerMode = app.engine.isPeerToPeer();

        if (peerMode) {
            memberList.setVisibility(View.GONE);
            memberArrow.setVisibility(View.GONE);
            backToGroupTalkIcon.setVisibility(View.VISIBLE);
            backToGroupTalkLabel.setVisibility(View.VISIBLE);

            pttButton.setImageResource(isMainButtonInSpeechRestrictedState() ? R.drawable.mainbutton_bg5 : R.drawable.mainbutton_bg2);
            app.engine.setPresenceCallback(app.engine.getPeerToPeerChannel(), this);
            User user = app.engine.getPeerToPeerTarget();
            app.engine.getUserOnlineState(app.engine.getPeerToPeerChannel(), user.tenantId, user.userId);

        } else if (channel != null) {
            memberList.setVisibility(View.VISIBLE);
            memberArrow.setVisibility(View.VISIBLE);
            backToGroupTalkIcon.setVisibility(View.GONE);
            backToGroupTalkLabel.setVisibility(View.GONE);

            pttButton.setImageResource(isMainButtonInSpeechRestrictedState() ? R.drawable.mainbutton_bg5 : R.drawable.mainbutton_bg0);
            app.engine.setPresenceCallback(channel, this);
            app.engine.getPresenceNumber(channel);
        }
    }


    /**
     * Sets the mode label, icon and meter visibility from the main button action. Action 0 hides
     * the icon and sets the label to unset. Action 5 changes visibility only and keeps the current
     * icon image. For 100 to 119, the label is the phrase title, or when that title is empty, the
     * generic label plus a 1-based number: action 103 gives the label followed by 4.
     */
    private void redrawModeText(){
        int mainButtonAction = app.engine.getMainButtonAction();
        if (mainButtonAction == 0) {
            modeText.setText(R.string.Unset);
            talk_icon.setVisibility(View.INVISIBLE);
        } else if (mainButtonAction == 1) {
            meterView.setVisibility(View.VISIBLE);
            talk_icon.setVisibility(View.VISIBLE);
            Boolean isRestricted = app.engine.getSpeechRestricted();
            talk_icon.setImageResource(isRestricted ? R.drawable.mute_big_icon_ff : R.drawable.talk_big_icon_ff);
            talkbuttonBg.setVisibility(View.VISIBLE);
            if (app.engine.isPeerToPeer()) {
                modeText.setText(R.string.Peer_Talk);
            } else {
                modeText.setText(R.string.Group_Talk);
            }
        } else if (mainButtonAction == 2) {
            meterView.setVisibility(View.VISIBLE);
            talk_icon.setVisibility(View.VISIBLE);
            Boolean isRestricted = app.engine.getSpeechRestricted();
            talk_icon.setImageResource(isRestricted ? R.drawable.mute_big_icon_ff : R.drawable.talk_big_icon_ff);
            talkbuttonBg.setVisibility(View.VISIBLE);
            modeText.setText(R.string.ButtonAction_Direct_Talk);
        } else if (mainButtonAction == 3) {
            meterView.setVisibility(View.VISIBLE);
            talk_icon.setVisibility(View.VISIBLE);
            Boolean isRestricted = app.engine.getSpeechRestricted();
            talk_icon.setImageResource(isRestricted ? R.drawable.mute_big_icon_ff : R.drawable.talk_big_icon_ff);
            talkbuttonBg.setVisibility(View.VISIBLE);
            modeText.setText(R.string.ButtonAction_Secondary_Talk);
        } else if (mainButtonAction == 4) {
            meterView.setVisibility(View.INVISIBLE);
            talk_icon.setVisibility(View.INVISIBLE);
            talkbuttonBg.setVisibility(View.INVISIBLE);
            modeText.setText(R.string.ButtonAction_Switch_Status);
        } else if (mainButtonAction == 5) {
            // アシスタントボタンの場合の処理
            meterView.setVisibility(View.VISIBLE);
            talk_icon.setVisibility(View.VISIBLE);
            talkbuttonBg.setVisibility(View.VISIBLE);
            modeText.setText(R.string.ButtonAction_Assistant);
        } else if (100 <= mainButtonAction && mainButtonAction < 100 + 20) {
            meterView.setVisibility(View.INVISIBLE);
            talk_icon.setVisibility(View.VISIBLE);
            talk_icon.setImageResource(R.drawable.bell);
            talkbuttonBg.setVisibility(View.INVISIBLE);

            String title;
            int fixedPhraseIndex = mainButtonAction - 100;
            String[] fixedPhrases = app.engine.getFixedPhraseTitles();
            if (fixedPhrases[fixedPhraseIndex].length() == 0) {
                title = getResources().getString(R.string.Action_Send_Fixed_Phrase) + (mainButtonAction - 99);
            } else {
                title = fixedPhrases[fixedPhraseIndex];
            }
            modeText.setText(title);
        }
    }

    /**
     * Shows the assistant-talking look while true. When false, it returns to the idle look and
     * calls redrawModeText, because the talking branch overwrote the mode label.
     */
    private void redrawAssistant(boolean talking) {
        if(talking) {
            // Updating for talking
            stateText.setBackgroundResource(R.drawable.waiting_bg);
            stateText.setTextColor(Color.BLACK);
            talkerName.setText(app.engine.getCurrentDisplayName());
            talkerName.setTextColor(Color.parseColor("#72b91f"));
            talkbuttonBg.setImageResource(R.drawable.talkbutton_bg_tap);

            {
                pttButton.setImageResource(R.drawable.mainbutton_bg3);
                modeText.setText(R.string.Assistant_Sub_Button_Text);
                stateText.setText(R.string.Assistant_Sub_Button_Text);
            }

        } else {
            // Updating for Default
            stateText.setText(R.string.Ready);
            stateText.setBackgroundColor(Color.TRANSPARENT);
            stateText.setTextColor(Color.WHITE);

            talkerName.setText(app.engine.getCurrentDisplayName());
            talkerName.setTextColor(Color.WHITE);

            talkbuttonBg.setImageResource(R.drawable.talkbutton_bg_default);
            if (app.engine.isPeerToPeer()) {
                pttButton.setImageResource(isMainButtonInSpeechRestrictedState() ? R.drawable.mainbutton_bg5 : R.drawable.mainbutton_bg2);
            } else {
                pttButton.setImageResource(isMainButtonInSpeechRestrictedState() ? R.drawable.mainbutton_bg5 : R.drawable.mainbutton_bg0);
            }
            redrawModeText();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRttNofityEvent(RttNotifyEvent event) {
        if(event.channel.getState() != Const.ConnectionState.Ready.getValue()) return;

        RttNotifyEvent prev = rttStatus.put(event.channel, event);

        boolean existsTalkers = false;
        if(prev != null) {
            for (Talker talker : prev.talkers) {
                if (talker.userTenantId == app.engine.getCurrentTenantId() && talker.userId == app.engine.getCurrentUserId()) continue;
                existsTalkers = true;
            }
        }

        boolean hasTalkers = false;
        for(Talker talker : event.talkers) {
            if(talker.userTenantId == app.engine.getCurrentTenantId() && talker.userId == app.engine.getCurrentUserId()) continue;
            hasTalkers = true;
        }
        boolean isDirecting = event.channel.getTalkgroupId() == 0;

        if(existsTalkers == false && hasTalkers) {
            if(isDirecting) {
                app.engine.playSystemSound(Const.SystemSoundType.PeerAcquired);
            } else {
                app.engine.playSystemSound(Const.SystemSoundType.Acquired);
            }
        } else if(existsTalkers && hasTalkers == false) {
            app.engine.playSystemSound(Const.SystemSoundType.Released);
        }

        redrawTalkStatus();

        redrawDirect(0);
        redrawDirect(1);

        // Picks the last other talker in the notice that has latestChange set. Only that one is
        // passed to newTalker, so one notice triggers at most one notification.
        Talker goodTalker = null;
        for(Talker talker : event.talkers) {
            if(talker.userTenantId == app.engine.getCurrentTenantId() && talker.userId == app.engine.getCurrentUserId()) continue;
            if(talker.latestChange == false) continue;
            goodTalker = talker;
        }
        if(goodTalker != null) {
            newTalker(event.channel, goodTalker);
        }
    }

    /**
     * For a peer channel, the talker is added to the recent list and becomes the direct target.
     * For any other channel, the direct target is cleared with zeros and null. A notification and
     * vibration follow only when foreground notification is on or the app is not visible, and each
     * is behind its own setting. The repeat index of -1 makes the vibration pattern play once.
     */
    private void newTalker(CommServerChannel channel, Talker talker) {
        if(app.engine.isPeerToPeerChannel(channel)) {
            app.recentList.addRecentPeerToPeer(
                    talker.userTenantId, talker.userId,  talker.userName);

            app.engine.setDirectTargetChannel(channel,
                    talker.userTenantId, talker.userId, talker.userName);
        } else {
            app.engine.setDirectTargetChannel(channel, 0, 0, null);
        }

        if((int)app.settings.get("Notification.notifyInForeground") != 0
                || !app.isVisible()) {

            if ((int) app.settings.get("Notification.onNewTalker") != 0) {
                app.engine.notify(getResources().getString(R.string.New_Talk), channel.getGroupName() + " " + talker.userName);
            }
            if ((int) app.settings.get("Notification.vibeOnNewTalker") != 0) {
                Vibrator vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(VibrationFactory.getInstance().getVibration((int) app.settings.get("Notification.vibeTypeOnNewTalker")).pattern, -1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelCloseEvent(ChannelRttClearEvent event) {
        rttStatus.remove(event.channel);
        redrawTalkStatus();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatChannelReadyEvent(ChatChannelReadyEvent event) {
        redrawMemberStatus();
        redrawModeText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileUpdatedEvent(UserProfileUpdatedEvent event) {
        if(event.status == 0
                && stateText.getText().toString().equals(stateText.getContext().getString(R.string.Ready))) {
            talkerName.setText(app.engine.getCurrentDisplayName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PresenceNumberChangedEvent(PresenceNumberChangedEvent event) {
        int n = event.number;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(app.engine.isPeerToPeer()) {
                    if(n==0) {
                        presenceLabel.setText(R.string.Offline);
                        presenceLabel.setTextColor(Color.parseColor("#777777"));
                    } else {
                        presenceLabel.setText(R.string.Online);
                        presenceLabel.setTextColor(Color.parseColor("#6eba2d"));
                    }
                } else
                {
                    presenceLabel.setText(getResources().getString(R.string.Connected_Number , n));
                    presenceLabel.setTextColor(Color.parseColor("#6eba2d"));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
        public void onTalkgroupAuthorizationFailed(TalkgroupAuthorizationFailedEvent event) {
        int tenantId = event.tenantId;
        int talkgroupId = event.talkgroupId;
        app.removePasswordPreferenceValue(tenantId + "-" + talkgroupId);
        if(talkgroupId == 0) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setEnableButtons(false);
                memberList.setVisibility(View.GONE);
                memberArrow.setVisibility(View.GONE);
                backToGroupTalkIcon.setVisibility(View.GONE);
                backToGroupTalkLabel.setVisibility(View.GONE);

                presenceLabel.setText("認証に失敗しました。");
                presenceLabel.setTextColor(Color.parseColor("#6eba2d"));
            }
        });
    }

    @Override
    public void onPresenceListArrived(CommServerChannel channel, List<UserPresence> onlineusers, List<UserPresence> acceptedusers, List<UserPresence> blockedusers) {
        EventBus.getDefault().post(new PresenceListArrivedEvent(onlineusers, acceptedusers, blockedusers));
    }

    /* ユーティリティ関数 */
    private boolean isMainButtonInSpeechRestrictedState() {
        boolean isRestricted = app.engine.getSpeechRestricted();
        int mainButtonAction = app.engine.getMainButtonAction();

        // 発言規制対応のボタンタイプのみチェック
        return (
                mainButtonAction == 1 ||
                        mainButtonAction == 2 ||
                        mainButtonAction == 3 ||
                        mainButtonAction == 5
        ) && isRestricted;
    }

    /**
     * Starts talk once a face has been frontal for longer than the engine's FTT detect time, and
     * stops it when the face turns away or tracking ends. detectedTime holds when the current
     * frontal streak began, and 0 means there is no streak.
     */
    private class FaceTracker extends Tracker<Face> {
        long detectedTime = 0;

        @Override
        public void onNewItem(int id, Face item) {
            super.onNewItem(id, item);

            // A new face counts as frontal only within 10 degrees of head yaw. Example: with a
            // detect time of 1000 ms, a frontal face is stamped at t=0, and the first frame after
            // t=1000 starts talk.
            float Y = item.getEulerY();
            if(Y < 10 && Y > -10 && app.engine.isTalking() == false) {
                if(detectedTime != 0) {
                    if (System.currentTimeMillis() > detectedTime + app.engine.getFttDetectTime()) {
                        //実際にトーク開始
                        update(true);
                    }
                } else {
                    //正面向いたのがはじめてなら、タイムスタンプ
                    detectedTime = System.currentTimeMillis();
                }
            }

        }
        @Override
        public void onUpdate(Detector.Detections<Face> detections, Face item) {
            super.onUpdate(detections, item);

            float Y = item.getEulerY();
            // Updates use a wider 15 degree band than new faces, so a turn between 10 and 15
            // degrees does not end a streak that has started.
            if(Y < 15 && Y > -15) {
                if (app.engine.isTalking() == false) {
                    if(detectedTime != 0) {
                        if (System.currentTimeMillis() > detectedTime + app.engine.getFttDetectTime()) {
                            //実際にトーク開始
                            update(true);
                        }
                    } else {
                        //正面向いたのがはじめてなら、タイムスタンプ
                        detectedTime = System.currentTimeMillis();
                    }
                }
            } else
            {
                // A turn beyond 15 degrees asks to stop talk and clears the stamp, whatever the
                // engine's talking state.
                update(false);
            }
        }
        @Override
        public void onMissing(Detector.Detections<Face> detections) {
            super.onMissing(detections);
        }

        @Override
        public void onDone() {
            super.onDone();
            update(false);
        }

        private void update(boolean talk) {
            // detectedTime is reset on every call, so a face that looked away must face the
            // screen for the full wait again. Talk only changes when the requested state differs
            // from looking, so repeated frames do not restart or re-stop it.
            detectedTime = 0;
            if (talk == looking) return;
            if (app.engine.getSpeechRestricted()) {
                // 発言規制中は何もしない
                return;
            }

            looking = talk;
            if(talk) {
                app.engine.startScreenHoldTalk(null);
            } else {
                app.engine.stopScreenHoldTalk();
            }
        }
    }

    /**
     * A static class with a weak reference, so the queued task does not keep the fragment
     * reachable. A RuntimeException from start() is retried every second, up to five attempts,
     * while the fragment stays resumed. An IOException or an interruption gives up at once.
     */
    private static class CameraSourceOpenTask extends AsyncTask<CameraSource, Void, Void> {
        private WeakReference<TalkFragment> fragmentReference;

        CameraSourceOpenTask(TalkFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(CameraSource... params) {
            TalkFragment fragment = fragmentReference.get();
            CameraSource source = params[0];
            if (fragment == null) return null;

            // 起動に失敗したら1秒待って最大5回まで再試行する
            int n = 0;
            // Checks isResumed before each attempt, so pausing the fragment ends the retries and
            // onPause's stop() is not undone by a late start.
            while (fragment.isResumed() && n < 5) {
                try {
                    source.start();

                    break;
                } catch (IOException e) {

                    break;
                } catch (RuntimeException e) {
                    try {
                        Thread.sleep(1000);
                        n++;
                    } catch (InterruptedException ie) {

                        break;
                    }
                }
            }

            return null;
        }
    }
    /**
     * True while face-to-talk is holding talk. FaceTracker.update sets it, and onPause resets it
     * to false. update compares against it so that repeated frames do not restart or stop talk
     * again.
     */
    boolean looking = false;
}
