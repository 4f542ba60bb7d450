/*
 * Shows the common settings screen, where two switches load their on/off state from app.settings
 * under Common.autoStart and Common.stayAwake and write 1 or 0 back when toggled. The other rows
 * open further setting activities or the custom URL dialog. onCreate caches the application object
 * and the bound views, and every handler and redrawCustomURL relies on them, so it must run first.
 * A switch whose key is enforced in settings is disabled, so the user cannot change it.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingCommonBinding;

public class CommonSettingActivity extends AppCompatActivity {

    Switch autoStartSwitch;
    Switch stayAwakeModeSwitch;
    TextView titleAutoStart;
    TextView customURLPackage;
    AldioApplication app;
    DialogCustomURL dialogCustomURL;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);// ボリューム変更ボタンで音楽のボリュームを変更

        ActivitySettingCommonBinding binding = ActivitySettingCommonBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        autoStartSwitch = binding.autoStartSwitch;
        titleAutoStart = binding.titleAutoStart;
        stayAwakeModeSwitch = binding.stayAwakeModeSwitch;
        customURLPackage = binding.customURLPackage;
        // The listeners are attached before setChecked is called below, so if setChecked changes a
        // switch's state, its handler runs and writes the same value back. For stay-awake, the
        // handler also applies the value to the engine.
        autoStartSwitch.setOnCheckedChangeListener(this::onAutoStartChanged);
        stayAwakeModeSwitch.setOnCheckedChangeListener(this::onStayAwakeModeChanged);

        binding.backButton.setOnClickListener(v -> this.finish());
        binding.toFixedPhrase.setOnClickListener(v -> this.toFixedPhrase((FrameLayout) v));
        binding.toFixedStatus.setOnClickListener(v -> this.toFixedStatus((FrameLayout) v));
        binding.toSubButtonModeSetting.setOnClickListener(v -> this.toSubButtonModeSetting());
        binding.toSubButtonLeftModeSetting.setOnClickListener(v -> this.toSubButtonLeftModeSetting());
        binding.toCustomURLDialog.setOnClickListener(v -> this.openCustomURLDialog());
        binding.toPreferredNetworkSetting.setOnClickListener(v -> this.toPreferredNetworkSetting());

        // 横画面固定でも、画面が大きい端末では横画面・縦画面の切り替えを許可する
        // 縦画面=phone, 横画面=tablet とみなす
        app =  (AldioApplication)getApplication();
        // Only non-tablets are locked to portrait; on tablets the requested orientation is left
        // unchanged.
        if(!app.isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 設定値から ON/OFF をセットする
        int intAutoStart = (Integer)(app.settings.get("Common.autoStart"));
        // Any nonzero stored value, for example 2, turns the switch on; only 0 leaves it off.
        autoStartSwitch.setChecked( intAutoStart!=0 );
        // An enforced key disables the switch and greys its title to rgb(160, 160, 160), so the
        // stored value cannot be changed from here.
        if(app.settings.isEnforcedSetting("Common.autoStart")) {
            autoStartSwitch.setEnabled(false);
            titleAutoStart.setTextColor(Color.rgb(160, 160, 160));
        }

        int intStayAwake = (Integer)(app.settings.get("Common.stayAwake"));
        stayAwakeModeSwitch.setChecked( intStayAwake!=0 );
        if(app.settings.isEnforcedSetting("Common.stayAwake")) {
            stayAwakeModeSwitch.setEnabled(false);
            titleAutoStart.setTextColor(Color.rgb(160, 160, 160));
        }
        // カスタムURLのパッケージ情報を表示
        redrawCustomURL();
    }

    /**
     * The stored package name is shown as is, except for the literal ${HOME}, which is replaced by
     * the localized back-to-home text. A null value would throw at equals.
     */
    public void redrawCustomURL() {
        String biUrlMarket = (String) app.settings.get("Common.linkPackageName");
        if(biUrlMarket.equals("${HOME}")) {
            customURLPackage.setText(R.string.Back_to_Home);
        } else {
            customURLPackage.setText(biUrlMarket);
        }
    }

    /**
     * Only persists the choice; unlike stay-awake, nothing is applied to the engine here.
     */
    void onAutoStartChanged(CompoundButton sw0, boolean checked) {
        app.settings.set("Common.autoStart", checked ? 1 : 0);
    }

    void toFixedPhrase(FrameLayout sender){
        Intent intent = new Intent(this, FixedPhraseSettingActivity.class);
        startActivity(intent);
    }

    void toFixedStatus(FrameLayout sender){
        Intent intent = new Intent(this, FixedStatusSettingActivity.class);
        startActivity(intent);
    }

    void toSubButtonModeSetting() {
        // 選択されたサブボタンのデフォルトモードの設定
        Intent intent = new Intent(this, SubButtonModeSetting2Activity.class);
        // The index extra tells SubButtonModeSetting2Activity which sub button to edit: 0 here and
        // 1 for the left one below.
        intent.putExtra("index", 0);
        startActivity(intent);
    }

    void toSubButtonLeftModeSetting() {
        // 選択されたサブボタンのデフォルトモードの設定
        Intent intent = new Intent(this, SubButtonModeSetting2Activity.class);
        intent.putExtra("index", 1);
        startActivity(intent);
    }

    /**
     * Persists the flag and pushes it to the engine at once, so the change takes effect without a
     * restart.
     */
    void onStayAwakeModeChanged(CompoundButton sw0, boolean checked) {
        // スタンバイモードへの移行抑止を設定・適用
        app.settings.set("Common.stayAwake", checked ? 1 : 0);
        app.engine.setStayAwakeMode( checked ? 1 : 0);
    }

    /**
     * A new dialog instance is created on each tap and shown under the tag dialogCustomURL.
     */
    void openCustomURLDialog(){
        dialogCustomURL = new DialogCustomURL();
        dialogCustomURL.show(getSupportFragmentManager(), "dialogCustomURL");
    }

    void toPreferredNetworkSetting(){
        Intent intent = new Intent(this, PreferredNetworkSettingActivity.class);
        startActivity(intent);
    }
}
