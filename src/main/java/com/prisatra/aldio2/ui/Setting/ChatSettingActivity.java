/*
 * Presents the chat options: several on/off switches, two radio pairs (chat mode and how links
 * open), a swipe forwarding host, and an entry to the large popup screen. onCreate attaches every
 * listener first. It then loads each value from app settings into its widget and grays out or
 * disables those whose setting is enforced. Each handler writes a 0/1 or mode number back to
 * settings as soon as its widget changes; only the chat mode handler also pushes the value to the
 * engine. The host is edited through a dialog fragment, and redraw reloads the host label from
 * settings.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingChatBinding;

public class ChatSettingActivity extends AppCompatActivity {

    /**
     * Dialog that edits the swipe forwarding host. A new instance is made on each tap of the host
     * area.
     */
    DialogEditSwipeForwardHost dialogEditSwipeForwardHost;
    Switch autoSpeakSwitch;
    Switch autoSpeakTextSwitch;
    TextView titleAutoSpeak;
    TextView titleBleAutoSpeak;

    Switch cameraPreviewSwitch;
    TextView titleCameraPreview;

    Switch largePopSwitch;

    RadioGroup radioSubscribeButton;
    AppCompatRadioButton radioButtonSubscribePrimary;
    AppCompatRadioButton radioButtonSubscribeListen;
    TextView titleSubscribePrimary;
    TextView titleSubscribeListen;
    Switch switchSwipeMode;
    TextView titleSwipeMode;
    TextView valueSwipeForwardHost;
    TextView titleSwipeForwardHost;

    RadioGroup radioOpenLinkButton;
    AppCompatRadioButton radioButtonOpenExternal;
    AppCompatRadioButton radioButtonOpenInternal;
    TextView titleOpenExternal;
    TextView titleOpenInternal;



    AldioApplication app;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);      // ボリュームボタンで音量調整が行われるようにする

        ActivitySettingChatBinding binding = ActivitySettingChatBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        autoSpeakSwitch = binding.autoSpeakSwitch;
        autoSpeakTextSwitch = binding.autoSpeakTextSwitch;
        titleAutoSpeak = binding.titleAutoSpeak;
        titleBleAutoSpeak = binding.titleBleAutoSpeak;

        radioSubscribeButton = binding.radioSubscribeButton;
        radioButtonSubscribePrimary = binding.radioButtonSubscribePrimary;
        radioButtonSubscribeListen = binding.radioButtonSubscribeListen;
        titleSubscribePrimary = binding.titleSubscribePrimary;
        titleSubscribeListen = binding.titleSubscribeListen;
        switchSwipeMode = binding.switchSwipeMode;
        valueSwipeForwardHost = binding.valueSwipeForwardHost;
        titleSwipeMode = binding.titleSwipeMode;
        titleSwipeForwardHost = binding.titleSwipeForwardHost;

        cameraPreviewSwitch = binding.cameraPreviewSwitch;
        titleCameraPreview = binding.titleCameraPreview;

        largePopSwitch = binding.largePopSwitch;

        radioOpenLinkButton = binding.radioOpenLinkButton;
        radioButtonOpenExternal = binding.radioButtonOpenExternal;
        radioButtonOpenInternal = binding.radioButtonOpenInternal;
        titleOpenExternal = binding.titleOpenExternal;
        titleOpenInternal = binding.titleOpenInternal;

        binding.backButton.setOnClickListener(view -> finish());
        binding.frameSubscribePrimary.setOnClickListener(this::onFrameSubscribePrimaryClick);
        binding.frameSubscribeListen.setOnClickListener(this::onFrameSubscribeListenClick);
        binding.areaSwipeForwardHost.setOnClickListener(this::onClickAreaSwipeForwardHost);
        binding.toPopupSetting.setOnClickListener((View view) -> { toPopupSetting((FrameLayout) view); });

        binding.frameOpenExternal.setOnClickListener(this::onFrameOpenExternalClick);
        binding.frameOpenInternal.setOnClickListener(this::onFrameOpenInternalClick);
        // Listeners are attached before the stored values are applied below. So any setChecked or
        // check that changes a widget's state runs its handler, which writes the same value back;
        // for the chat mode pair, this also reapplies the mode to the engine.
        autoSpeakSwitch.setOnCheckedChangeListener(this::onAutoStartChanged);
        autoSpeakTextSwitch.setOnCheckedChangeListener(this::onAutoStartTextChanged);

        radioButtonSubscribePrimary.setOnCheckedChangeListener(this::onBleCheckedChanged);     // チャットモードの選択
        radioButtonSubscribeListen.setOnCheckedChangeListener(this::onBleCheckedChanged);     // チャットモードの選択

        switchSwipeMode.setOnCheckedChangeListener(this::onSwipeModeChanged);     // スワイプモード切/入

        cameraPreviewSwitch.setOnCheckedChangeListener(this::onCameraPreviewChanged);
        largePopSwitch.setOnCheckedChangeListener(this::onLargePopSwitchChanged);

        radioButtonOpenExternal.setOnCheckedChangeListener(this::onOpenLinkCheckedChanged);
        radioButtonOpenInternal.setOnCheckedChangeListener(this::onOpenLinkCheckedChanged);

        app = (AldioApplication) getApplication();
        if (!app.isTablet) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);      // 画面回転を禁止

        // 自動応答設定を取得・設定
        int autoSpeak = (Integer) app.settings.get("Chat.autoSpeak");
        // Any nonzero stored value shows the switch as on, while the handlers only ever write 0 or
        // 1.
        if (autoSpeak == 0) {
            autoSpeakSwitch.setChecked(false);
        } else {
            autoSpeakSwitch.setChecked(true);
        }
        // 強制設定されている場合、無効にしてテキストもグレーにする
        if (app.settings.isEnforcedSetting("Chat.autoSpeak")) {
            autoSpeakSwitch.setEnabled(false);
            // The same gray (160,160,160) marks every enforced title on this screen.
            titleAutoSpeak.setTextColor(Color.rgb(160,160,160));
        }

        // 自動応答設定（テキスト・デバイスへ）を取得・設定
        int autoSpeakText = (Integer) app.settings.get("Chat.autoSpeakText");
        if (autoSpeakText == 0) {
            autoSpeakTextSwitch.setChecked(false);
        } else {
            autoSpeakTextSwitch.setChecked(true);
        }
        // 強制設定されている場合、無効にしてテキストもグレーにする
        if (app.settings.isEnforcedSetting("Chat.autoSpeakText")) {
            autoSpeakTextSwitch.setEnabled(false);
            titleBleAutoSpeak.setTextColor(Color.rgb(160,160,160));
        }

        // チャットモード
        int chatSubscribeMode = (Integer) app.settings.get("Chat.chatSubscribeMode");   // command vs listen
        // 0 maps to the primary radio button and 1 to the listen button, the same mapping
        // onBleCheckedChanged uses when it saves.
        int chatSubscribeModeResource = 0;
        switch (chatSubscribeMode) {
            case 0:
                chatSubscribeModeResource = R.id.radioButtonSubscribePrimary;
                break;
            case 1:
                chatSubscribeModeResource = R.id.radioButtonSubscribeListen;
                break;
        }
        radioSubscribeButton.check(chatSubscribeModeResource);
        if (app.settings.isEnforcedSetting("Chat.chatSubscribeMode")) {
            // Disabling the buttons stops direct taps. The surrounding frames check enforcement in
            // their own click handlers, because RadioGroup.check also changes disabled buttons.
            radioButtonSubscribePrimary.setEnabled(false);
            radioButtonSubscribeListen.setEnabled(false);
            titleSubscribePrimary.setTextColor(Color.rgb(160,160,160));
            titleSubscribeListen.setTextColor(Color.rgb(160,160,160));
        }

        // スワイプモード
        int intSwipeMode = (Integer) app.settings.get("Chat.swipeMode");
        if (intSwipeMode == 0) {
            switchSwipeMode.setChecked(false);
        } else {
            switchSwipeMode.setChecked(true);
        }
        // 強制設定されている場合、無効にしてテキストもグレーにする
        if (app.settings.isEnforcedSetting("Chat.swipeMode")) {
            switchSwipeMode.setEnabled(false);
            titleSwipeMode.setTextColor(Color.rgb(160,160,160));
        }

        // スワイプ転送先
        String swipeForwardHost = (String) app.settings.get("Chat.swipeForwardHost");
        valueSwipeForwardHost.setText(swipeForwardHost);
        // 強制設定されている場合、タイトルをグレーにする
        if (app.settings.isEnforcedSetting("Chat.swipeForwardHost")) {
            // Only the title is grayed here. The host area stays clickable, and
            // onClickAreaSwipeForwardHost returns early instead.
            titleSwipeForwardHost.setTextColor(Color.rgb(160,160,160));
        }

        // カメラプレビュー
        int intCameraPreview = (Integer) app.settings.get("Chat.cameraPreview");
        if (intCameraPreview == 0) {
            cameraPreviewSwitch.setChecked(false);
        } else {
            cameraPreviewSwitch.setChecked(true);
        }
        // 強制設定されている場合、無効にしてテキストもグレーにする
        if (app.settings.isEnforcedSetting("Chat.cameraPreview")) {
            cameraPreviewSwitch.setEnabled(false);
            titleCameraPreview.setTextColor(Color.rgb(160,160,160));
        }

        // ポップアップの拡大
        int enableLargePop = (Integer) app.settings.get("Chat.enableLargePop");
        // This switch has no enforced-setting check here, so it is never disabled on this screen.
        if (enableLargePop == 0) {
            largePopSwitch.setChecked(false);
        } else {
            largePopSwitch.setChecked(true);
        }

        // リンクの開き方
        int openLinkMode = (Integer) app.settings.get("Chat.openLinkMode");
        // 0 maps to opening links externally and 1 to opening them inside the app, matching
        // onOpenLinkCheckedChanged.
        int openLinkModeResource = 0;
        switch (openLinkMode) {
            case 0:
                openLinkModeResource = R.id.radioButtonOpenExternal;
                break;
            case 1:
                openLinkModeResource = R.id.radioButtonOpenInternal;
                break;
        }
        radioOpenLinkButton.check(openLinkModeResource);
        // 強制設定されている場合、無効にしてテキストもグレーにする
        if (app.settings.isEnforcedSetting("Chat.openLinkMode")) {
            radioButtonOpenExternal.setEnabled(false);
            radioButtonOpenInternal.setEnabled(false);
            titleOpenExternal.setTextColor(Color.rgb(160,160,160));
            titleOpenInternal.setTextColor(Color.rgb(160,160,160));
        }
    }


    /**
     * Stores 1 when on and 0 when off. It runs for user toggles and also for the setChecked calls
     * in onCreate whenever they change the switch state.
     */
    void onAutoStartChanged(CompoundButton compoundButton, boolean b){
        if (b) {
            // 有効
            app.settings.set("Chat.autoSpeak", 1);
        } else {
            // 無効
            app.settings.set("Chat.autoSpeak", 0);
        }
    }
    void onAutoStartTextChanged(CompoundButton compoundButton, boolean b){
        if (b) {
            // 有効
            app.settings.set("Chat.autoSpeakText", 1);
        } else {
            // 無効
            app.settings.set("Chat.autoSpeakText", 0);
        }
    }

    // チャットモードの押し込み
    //  コマンド
    public void onFrameSubscribePrimaryClick(View view) {
        // Tapping the whole frame selects its radio button. The enforcement test is repeated here
        // because check() ignores the button's enabled state.
        if (!app.settings.isEnforcedSetting("Chat.chatSubscribeMode")) {
            radioSubscribeButton.check(R.id.radioButtonSubscribePrimary);
        }
    }
    //  聞き取り
    public void onFrameSubscribeListenClick(View view) {
        if (!app.settings.isEnforcedSetting("Chat.chatSubscribeMode")) {
            radioSubscribeButton.check(R.id.radioButtonSubscribeListen);
        }
    }
    // チャットモードの選択
    public void onBleCheckedChanged(CompoundButton radioButton, boolean b) {
        // Only the newly checked button acts. The button being unchecked also calls here with b
        // false and is ignored, so one selection saves once.
        if (b) {
            int bleSubscribeMode = 0;
            switch (radioButton.getId()) {
                case R.id.radioButtonSubscribePrimary:
                    bleSubscribeMode = 0;
                    break;
                case R.id.radioButtonSubscribeListen:
                    bleSubscribeMode = 1;
                    break;
            }
            // Keeps the group's selection in line when the button itself was tapped rather than
            // its frame.
            radioSubscribeButton.check(radioButton.getId());
            app.settings.set("Chat.chatSubscribeMode", bleSubscribeMode);
            // The engine receives the new mode before changeChatSubscribeMode is called to act on
            // it.
            app.engine.setChatSubscribeMode(bleSubscribeMode);
            app.engine.changeChatSubscribeMode();
        }
    }

    // スワイプモードの設定
    void onSwipeModeChanged(CompoundButton compoundButton, boolean b){
        // Stores 1 when swipe mode is on and 0 when it is off.
        if (b) {
            // 有効
            app.settings.set("Chat.swipeMode", 1);
        } else {
            // 無効
            app.settings.set("Chat.swipeMode", 0);
        }
    }

    // スワイプ転送先ホストの編集
    void onClickAreaSwipeForwardHost(View view){
        // 強制設定されている場合編集できない
        if (app.settings.isEnforcedSetting("Chat.swipeForwardHost")) return;

        // Passes the current stored host as the "text" argument. The label on this screen only
        // changes when redraw runs.
        dialogEditSwipeForwardHost = new DialogEditSwipeForwardHost();
        Bundle bundle = new Bundle();
        bundle.putString("text", (String) app.settings.get("Chat.swipeForwardHost"));
        dialogEditSwipeForwardHost.setArguments(bundle);
        dialogEditSwipeForwardHost.show(this.getSupportFragmentManager(), "DialogTextEditFragment");
    }

    public void redraw() {
        // Reads the host from settings again, not from the dialog, so the label shows whatever
        // value was stored last.
        String swipeForwardHost = (String) app.settings.get("Chat.swipeForwardHost");
        valueSwipeForwardHost.setText(swipeForwardHost);
    }

    // カメラプレビューの設定
    void onCameraPreviewChanged(CompoundButton compoundButton, boolean b){
        // Stores 1 when the camera preview is on and 0 when it is off.
        if (b) {
            // 有効
            app.settings.set("Chat.cameraPreview", 1);
        } else {
            // 無効
            app.settings.set("Chat.cameraPreview", 0);
        }
    }

    // ポップアップの拡大
    void onLargePopSwitchChanged(CompoundButton compoundButton, boolean b){
        // Stores 1 when the large popup is on and 0 when it is off.
        if (b) {
            // 有効
            app.settings.set("Chat.enableLargePop", 1);
        } else {
            // 無効
            app.settings.set("Chat.enableLargePop", 0);
        }
    }

    // ポップアップ拡大の設定画面へ
    void toPopupSetting(FrameLayout frameLayout) {
        // Opens the large popup settings screen on top of this one. This screen stays underneath
        // it, not finished.
        startActivity(new Intent(this, LargePopSettingActivity.class));
    }

    // リンクの開き方の押し込み
    //  「外部のアプリでURLを開く」
    public void onFrameOpenExternalClick(View view) {
        // As with the chat mode frames, the enforcement test is needed because check() works even
        // on disabled buttons.
        if (!app.settings.isEnforcedSetting("Chat.openLinkMode")) {
            radioOpenLinkButton.check(R.id.radioButtonOpenExternal);
        }
    }
    //  「アプリ内でURLを開く」
    public void onFrameOpenInternalClick(View view) {
        if (!app.settings.isEnforcedSetting("Chat.openLinkMode")) {
            radioOpenLinkButton.check(R.id.radioButtonOpenInternal);
        }
    }
    // リンクの開き方の選択
    public void onOpenLinkCheckedChanged(CompoundButton radioButton, boolean b) {
        // Same pattern as the chat mode pair: only the newly checked button saves. Here only the
        // setting changes; nothing is sent to the engine.
        if (b) {
            int openLinkMode = 0;
            switch (radioButton.getId()) {
                case R.id.radioButtonOpenExternal:
                    openLinkMode = 0;
                    break;
                case R.id.radioButtonOpenInternal:
                    openLinkMode = 1;
                    break;
            }
            // Keeps the group in line when the radio button itself, not its frame, was tapped.
            radioOpenLinkButton.check(radioButton.getId());
            app.settings.set("Chat.openLinkMode", openLinkMode);
        }
    }
}
