/*
 * Builds the root settings screen, which shows the current user name with status, the chat
 * language, the audio route (Android 6.0 and later only), the dispatch server address when it is
 * not the fixed default host, and a help-link row when the engine's help-link setting allows it.
 * Most rows open a sub-setting activity, and the corporate-link row opens a URL with ACTION_VIEW.
 * Profile setting is started for a result, so a re-login request from it can be passed back to the
 * caller. The activity is subscribed to the event bus only between onResume and onPause, so
 * profile and audio-route events refresh the views only while the screen is visible. Back and the
 * title return RESULT_OK, and returnExit returns MainActivity.RESULT_EXIT.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingRootBinding;
import com.prisatra.aldio2.ui.MainActivity;
import com.prisatra.aldiov2engine.base.HelpLinkSetting;
import com.prisatra.aldiov2engine.events.AudioRouteChangeEvent;
import com.prisatra.aldiov2engine.events.StopUVCCameraRecordingEvent;
import com.prisatra.aldiov2engine.events.UserProfileUpdatedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RootSettingActivity extends AppCompatActivity {

    /**
     * Request code for the profile screen; onActivityResult compares against it.
     */
    public final static int PROFILE_SETTING = 1;
    /**
     * Equals RESULT_FIRST_USER (1), the first app-defined result code, so it cannot collide with
     * RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public final static int RESULT_REAUTH = RESULT_FIRST_USER;


    TextView userInfo;
    FrameLayout audioRouteLayout;
    TextView audioRoute;
    TextView languageName;

    FrameLayout toHelpLink;
    FrameLayout serverInfo;
    TextView serverAddress;

    DialogExit dialogExit;

    AldioApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // While this screen is shown, the hardware volume keys adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivitySettingRootBinding binding = ActivitySettingRootBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        userInfo = binding.userInfo;
        languageName = binding.languageName;

        audioRouteLayout = binding.audioRouteLayout;
        audioRoute = binding.audioRoute;

        serverInfo = binding.serverInfo;
        serverAddress = binding.serverAddress;

        toHelpLink = binding.toHelpLink;

        binding.toProfileSetting.setOnClickListener(view -> toProfileSetting());
        binding.toCommonSetting.setOnClickListener(view -> toCommonSetting());
        binding.toTalkSetting.setOnClickListener(view -> toTalkSetting());
        binding.toLivecastSetting.setOnClickListener(view -> toLivecastSetting());
        binding.toChatSetting.setOnClickListener(view -> toChatSetting());
        binding.toMapSetting.setOnClickListener(view -> toMapSetting());
        binding.toVolumeSetting.setOnClickListener(view -> toVolumeSetting());
        binding.toLanguageSetting.setOnClickListener(view -> toLanguageSetting());
        binding.toNotificationSetting.setOnClickListener(view -> toNotificationSetting());
        binding.toDeviceSetting.setOnClickListener(view -> toDeviceSetting());
        binding.toBluetoothAlertSetting.setOnClickListener(view -> toBluetoothAlertSetting());
        binding.toDeviceButtonSetting.setOnClickListener(view -> toDeviceButtonSetting());
        binding.toLicense.setOnClickListener(view -> toLicense());
        binding.toAbout.setOnClickListener(view -> toAbout());
        binding.toHelpLink.setOnClickListener(view -> toHelpLink());
        binding.backButton.setOnClickListener((v) -> back(v));
        binding.rootSettingTitle.setOnClickListener((v) -> back(v));
        binding.exit.setOnClickListener((v) -> exit());

        app = (AldioApplication)getApplication();

        // Phones are locked to portrait, while tablets keep the orientation the system chooses.
        if(!app.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The audio route name is read only on API 23 or later, and older versions hide the row.
        // onResume repeats the read under the same check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String deviceName = app.engine.getAudioRouteDeviceName();
            audioRoute.setText(deviceName);
        } else {
            audioRouteLayout.setVisibility(View.GONE);
        }

        // getAddress() is dereferenced by equals, so it must return a non-null address. The server
        // row appears only when the address differs from the fixed default host.
        String address = app.engine.getDispatchServerAddress().getAddress();

        if(!address.equals("dispatch-server.example")) {
            serverInfo.setVisibility(View.VISIBLE);
            serverAddress.setText(address);
        } else {
            serverInfo.setVisibility(View.GONE);
        }

        HelpLinkSetting helpLinkSetting = app.engine.getHelpLinkSetting();




        // The row shows when the FAQ link is enabled, or when the custom link is enabled and both
        // its display name and URL are non-null. For example, enableFaqLink false with
        // enableCustomLink true and url null hides the row, and a null setting also hides it.
        if (helpLinkSetting != null &&
                ((helpLinkSetting.enableFaqLink) || (helpLinkSetting.enableCustomLink && (helpLinkSetting.customDisplayName != null) && (helpLinkSetting.url != null) ))) {
            toHelpLink.setVisibility(View.VISIBLE);
        } else {
            toHelpLink.setVisibility(View.GONE);
        }

        // This view is looked up by id, not through the binding. Its URL comes from a string
        // resource and is opened by whichever app handles ACTION_VIEW.
        FrameLayout corporateLink = findViewById(R.id.corporateLink);
        corporateLink.setOnClickListener((v) -> {
            String url = getString(R.string.Corporate_Link_URL);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);

        });

        // Posted once per creation, which asks bus subscribers to stop any UVC camera recording
        // when settings open.
        EventBus.getDefault().post(new StopUVCCameraRecordingEvent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on every resume picks up changes made in sub-screens while this activity was
        // paused and unsubscribed.
        redraw();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String deviceName = app.engine.getAudioRouteDeviceName();
            audioRoute.setText(deviceName);
        }
        // Registration must stay paired with the unregister in onPause, because EventBus throws
        // when an already registered subscriber registers again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Chat language 0 means not set. Other values index LanguageList from 1, so language 3 shows
     * LanguageList[2], and a value above the array length would throw.
     */
    private void redraw()
    {
        userInfo.setText(app.engine.getCurrentDisplayNameWithStatus());

        String languageList[] = getResources().getStringArray(R.array.LanguageList);
        if (app.engine.getCurrentChatLanguage() == 0)
            languageName.setText(R.string.Not_Set);
        else
            languageName.setText(languageList[app.engine.getCurrentChatLanguage()-1]);
    }



    void toProfileSetting()
    {
        Intent intent = new Intent(this, ProfileSettingActivity.class);
        // Started for a result so that onActivityResult can see the profile screen's re-login
        // code.
        startActivityForResult(intent, PROFILE_SETTING);
    }

    void toCommonSetting()
    {
        Intent intent = new Intent(this, CommonSettingActivity.class);
        startActivity(intent);
    }

    void toTalkSetting()
    {
        Intent intent = new Intent(this, TalkSettingActivity.class);
        startActivity(intent);
    }

    void toLivecastSetting()
    {
        Intent intent = new Intent(this, VideoSettingActivity.class);
        startActivity(intent);

    }

    void toChatSetting()
    {
        Intent intent = new Intent(this, ChatSettingActivity.class);
        startActivity(intent);
    }

    void toMapSetting()
    {
        Intent intent = new Intent(this, MapSettingActivity.class);
        startActivity(intent);
    }

    void toVolumeSetting()
    {
        Intent intent = new Intent(this, VolumeSettingActivity.class);
        startActivity(intent);
    }

    void toLanguageSetting()
    {
        Intent intent = new Intent(this, LanguageSettingActivity.class);
        Bundle args = new Bundle();
        args.putInt("mode",0);
        intent.putExtras(args);
        startActivity(intent);
    }

    void toNotificationSetting() {
        Intent intent = new Intent(this, NotificationSettingActivity.class);
        startActivity(intent);
    }

    void toDeviceSetting() {
        Intent intent = new Intent(this, BluetoothDeviceSettingActivity.class);
        startActivity(intent);
    }

    void toBluetoothAlertSetting() {
        Intent intent = new Intent(this, BluetoothAlertSettingActivity.class);
        startActivity(intent);
    }

    void toDeviceButtonSetting() {
        Intent intent = new Intent(this, DeviceButtonSettingActivity.class);
        startActivity(intent);
    }

    void toLicense()
    {
        Intent intent = new Intent(this, LicenseViewActivity.class);
        startActivity(intent);
    }

    void toAbout()
    {
        Intent intent = new Intent(this, AboutSettingActivity.class);
        startActivity(intent);
    }

    void toHelpLink()
    {
        Intent intent = new Intent(this, HelpLinkSettingActivity.class);
        startActivity(intent);

    }

    @Override
    protected void onActivityResult (int requestCode,int resultCode, Intent intent) {
        super.onActivityResult(requestCode,resultCode,intent);

        // プロファイル設定から再ログイン指示戻り
        if (requestCode == PROFILE_SETTING && resultCode == RESULT_REAUTH) {
            // The re-login request is re-issued as MainActivity's own code and the screen closes,
            // so the caller handles re-authentication. Any other result code from the profile
            // screen is ignored.
            setResult(MainActivity.RESULT_REAUTH,null);
            finish();
        }
    }

    void back(View v)
    {
        // The back button and the title both end here with RESULT_OK.
        setResult(RESULT_OK,null);
        finish();
    }

    public void returnExit()
    {
        // exit() only shows DialogExit and does not finish, so this public method is the path that
        // closes the screen with RESULT_EXIT.
        setResult(MainActivity.RESULT_EXIT,null);
        finish();
    }

    void exit()
    {
        dialogExit = new DialogExit();
        dialogExit.show(getSupportFragmentManager(), "DialogExitFragment");
    }

    ///////////////////////////////////////
    // ユーザプロファイル更新イベント
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileUpdatedEvent(UserProfileUpdatedEvent event) {
        // Only status 0 redraws the name and language. Any other status leaves the current text.
        if (event.status == 0)
            redraw();
    }

    ///////////////////////////////////////
    // オーディオルート変更イベント
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioRouteChangeEvent(AudioRouteChangeEvent event) {
        // The label is set straight from the event's device name, without the API-level check used
        // in onCreate and onResume.
        audioRoute.setText(event.deviceName);
    }

}
