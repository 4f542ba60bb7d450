/*
 * Lets the user view and change talk settings kept in app.settings: hold or toggle modes for the
 * main, BLE and mini talk buttons, plus switches for face-to-talk, VOX and echo. onCreate binds
 * the views, attaches listeners, then applies each stored value to its control and disables and
 * greys any control whose key is enforced. The radio and frame handlers store mode 0 for hold and
 * 1 for toggle, and the BLE mode and echo are also passed to app.engine. Turning face-to-talk or
 * VOX on only runs checks and shows a DialogSettingNotice. redraw() then re-syncs both switches
 * from the stored values after the camera permission answer.
 */
package com.prisatra.aldio2.ui.Setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingTalkBinding;
import com.prisatra.aldio2.ui.DialogCameraPermissionCheck;
import com.prisatra.aldio2.ui.DialogSettingNotice;

/**
 * Implements OnRequestPermissionsResultCallback so that the camera request made for face-to-talk
 * comes back to onRequestPermissionsResult below.
 */
public class TalkSettingActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Gives access to settings, engine and isTablet. It is assigned in onCreate before any stored
     * value is applied, because the change handlers that those calls fire all read it.
     */
    AldioApplication app;

    RadioGroup radioMainButton;
    AppCompatRadioButton radioButtonHold;
    AppCompatRadioButton radioButtonToggle;
    TextView titleHold;
    TextView titleToggle;
    RadioGroup radioBleButton;
    AppCompatRadioButton radioButtonBleHold;
    AppCompatRadioButton radioButtonBleToggle;
    TextView titleBleHold;
    TextView titleBleToggle;
    RadioGroup radioMiniTalkButton;
    AppCompatRadioButton radioMiniTalkButtonHold;
    AppCompatRadioButton radioMiniTalkButtonToggle;
    TextView titleMiniTalkButtonHold;
    TextView titleMiniTalkButtonToggle;
    TextView pttDeviceLink;
    TextView titleFaceToTalk;
    Switch faceToTalkSwitch;
    TextView titleEcho;
    Switch echoSwitch;

    TextView titleVOX;
    Switch VOXSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        // The view binding is generated from the layout, and its views are copied into fields so
        // the handlers can reach them after onCreate.
        ActivitySettingTalkBinding binding = ActivitySettingTalkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        radioMainButton = binding.radioMainButton;
        radioButtonHold = binding.radioButtonHold;
        radioButtonToggle = binding.radioButtonToggle;
        titleHold = binding.titleHold;
        titleToggle = binding.titleToggle;
        radioBleButton = binding.radioBleButton;
        radioButtonBleHold = binding.radioButtonBleHold;
        radioButtonBleToggle = binding.radioButtonBleToggle;
        titleBleHold = binding.titleBleHold;
        titleBleToggle = binding.titleBleToggle;
        radioMiniTalkButton = binding.radioMiniTalkButton;
        radioMiniTalkButtonHold = binding.radioMiniTalkButtonHold;
        radioMiniTalkButtonToggle = binding.radioMiniTalkButtonToggle;
        titleMiniTalkButtonHold = binding.titleMiniTalkButtonHold;
        titleMiniTalkButtonToggle = binding.titleMiniTalkButtonToggle;
        pttDeviceLink = binding.pttDeviceLink;
        titleFaceToTalk = binding.titleFaceToTalk;
        faceToTalkSwitch = binding.faceToTalkSwitch;
        titleEcho = binding.titleEcho;
        echoSwitch = binding.echoSwitch;
        titleVOX = binding.titleVOX;
        VOXSwitch = binding.VOXSwitch;

        //set listeners
        faceToTalkSwitch.setOnCheckedChangeListener(this::onFaceToTalkChanged);
        // Listeners are attached before the stored values are applied further down, so each
        // check() or setChecked(true) there fires its handler. The radio handlers store the same
        // mode again, and the BLE one also updates the engine. The echo handler pushes the stored
        // value to the engine, and a checked face-to-talk or VOX switch runs its checks.
        echoSwitch.setOnCheckedChangeListener(this::onEchoChanged);
        VOXSwitch.setOnCheckedChangeListener(this::onVOXChanged);
        radioButtonHold.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonToggle.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonBleHold.setOnCheckedChangeListener(this::onBleCheckedChanged);
        radioButtonBleToggle.setOnCheckedChangeListener(this::onBleCheckedChanged);
        radioMiniTalkButtonHold.setOnCheckedChangeListener(this::onMiniTalkButtonCheckedChanged);
        radioMiniTalkButtonToggle.setOnCheckedChangeListener(this::onMiniTalkButtonCheckedChanged);
        binding.backButton.setOnClickListener((view) -> finish());
        // Each option row can be clicked as a whole. Its handler checks the radio only when the
        // key is not enforced, because disabling the radio does not disable the frame around it.
        binding.frameHold.setOnClickListener(this::onFrameHoldClick);
        binding.frameToggle.setOnClickListener(this::onFrameToggleClick);
        binding.frameBleHold.setOnClickListener(this::onFrameBleHoldClick);
        binding.frameBleToggle.setOnClickListener(this::onFrameBleToggleClick);
        binding.frameMiniTalkButtonHold.setOnClickListener(this::onFrameMiniTalkButtonHoldClick);
        binding.frameMiniTalkButtonToggle.setOnClickListener(this::onFrameMiniTalkButtonToggleClick);

        binding.toVoxSetting.setOnClickListener((v) -> toVoxSetting());
        binding.toFTTSetting.setOnClickListener((v) -> toFTTSetting());
        app = (AldioApplication) getApplication();

		// Phones are locked to portrait, while tablets keep their default orientation.
		if(!app.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// main button mode
        int buttonMode = (int)app.settings.get("Talk.buttonMode");
        // Stored mode 0 maps to the hold radio and 1 to the toggle radio. For example,
        // Talk.buttonMode = 1 checks radioButtonToggle, which in turn fires onCheckedChanged.
        int checkedId = 0;
        switch (buttonMode){
            case 0:
                checkedId = R.id.radioButtonHold;
                break;
            case 1:
                checkedId = R.id.radioButtonToggle;
                break;
        }
        radioMainButton.check(checkedId);

        // ble button mode
        buttonMode = (int)app.settings.get("Talk.bleButtonMode");
        switch (buttonMode){
            case 0:
                checkedId = R.id.radioButtonBleHold;
                break;
            case 1:
                checkedId = R.id.radioButtonBleToggle;
                break;
        }
        radioBleButton.check(checkedId);

        // mini talk button mode
        buttonMode = (int)app.settings.get("Talk.miniTalkButtonMode");
        switch (buttonMode){
            case 0:
                checkedId = R.id.radioMiniTalkButtonHold;
                break;
            case 1:
                checkedId = R.id.radioMiniTalkButtonToggle;
                break;
        }
        radioMiniTalkButton.check(checkedId);

        // An enforced key cannot be changed here: both radios are disabled and their titles are
        // greyed to rgb(160,160,160).
        if (app.settings.isEnforcedSetting("Talk.buttonMode")) {
            radioButtonHold.setEnabled(false);
            radioButtonToggle.setEnabled(false);
            titleHold.setTextColor(Color.rgb(160,160,160));
            titleToggle.setTextColor(Color.rgb(160,160,160));
        }
        if (app.settings.isEnforcedSetting("Talk.bleButtonMode")) {
            radioButtonBleHold.setEnabled(false);
            radioButtonBleToggle.setEnabled(false);
            titleBleHold.setTextColor(Color.rgb(160,160,160));
            titleBleToggle.setTextColor(Color.rgb(160,160,160));
        }
        if (app.settings.isEnforcedSetting("Talk.miniTalkButtonMode")) {
            radioMiniTalkButtonHold.setEnabled(false);
            radioMiniTalkButtonToggle.setEnabled(false);
            titleMiniTalkButtonHold.setTextColor(Color.rgb(160,160,160));
            titleMiniTalkButtonToggle.setTextColor(Color.rgb(160,160,160));
        }

        // PTT Device link
        pttDeviceLink.setLinksClickable(true);
        // Builds an anchor from the URL and text string resources. LinkMovementMethod makes the
        // link open when it is tapped.
        String linkHtml = "<a href=\"" + getResources().getString(R.string.Device_Link_Url) + "\">" + getResources().getString(R.string.Device_Link_Text) + "</a>";
        pttDeviceLink.setText(Html.fromHtml(linkHtml));
        pttDeviceLink.setMovementMethod(LinkMovementMethod.getInstance());

		// face to talk mode
        if(((int)app.settings.get("Talk.faceToTalkMode")) == 0) {
            // Any nonzero Talk.faceToTalkMode counts as on. setChecked(true) calls
            // onFaceToTalkChanged, which may request the camera permission while the screen opens.
            faceToTalkSwitch.setChecked(false);
        } else {
            faceToTalkSwitch.setChecked(true);
        }

		//enforced-setting
		if (app.settings.isEnforcedSetting("Talk.faceToTalkMode")) {
			faceToTalkSwitch.setEnabled(false);
			titleFaceToTalk.setTextColor(Color.rgb(160,160,160));
		}

		// vox mode
		if(((int)app.settings.get("Talk.vox")) == 0) {
			VOXSwitch.setChecked(false);
		} else {
			VOXSwitch.setChecked(true);
		}

        //enforced-setting
		if (app.settings.isEnforcedSetting("Talk.vox")) {
			VOXSwitch.setEnabled(false);
			titleVOX.setTextColor(Color.rgb(160,160,160));
		}

        // echo mode
        if(((int)app.settings.get("Talk.echo")) == 0) {
            echoSwitch.setChecked(false);
        } else {
            // This call also fires onEchoChanged, which stores 1 and passes it to app.engine.
            echoSwitch.setChecked(true);
        }

        //enforced-setting
        if (app.settings.isEnforcedSetting("Talk.echo")) {
            echoSwitch.setEnabled(false);
            titleEcho.setTextColor(Color.rgb(160,160,160));
        }
    }

    public void onFrameHoldClick (View v){
        if (!app.settings.isEnforcedSetting("Talk.buttonMode"))
            radioMainButton.check(R.id.radioButtonHold);
    }

    public void onFrameToggleClick (View v){
        if (!app.settings.isEnforcedSetting("Talk.buttonMode"))
            radioMainButton.check(R.id.radioButtonToggle);
    }

    /**
     * Receives changes from both main radios. Only the newly checked radio (b true) is handled,
     * because the radio being unchecked reports false and would otherwise store the old mode. An
     * unknown id leaves mode at 0. The group check keeps the RadioGroup selection in step before
     * the mode is saved.
     */
    public void onCheckedChanged (CompoundButton compoundButton, boolean b){
        if (b){
            int mode = 0;
            switch (compoundButton.getId()){
                case R.id.radioButtonHold:
                    mode = 0;
                    break;
                case R.id.radioButtonToggle:
                    mode = 1;
                    break;
            }
            radioMainButton.check(compoundButton.getId());
            app.settings.set("Talk.buttonMode", mode);
        }
    }

    public void onFrameBleHoldClick (View v){
        if (!app.settings.isEnforcedSetting("Talk.bleButtonMode"))
            radioBleButton.check(R.id.radioButtonBleHold);
    }

    public void onFrameBleToggleClick (View v){
        if (!app.settings.isEnforcedSetting("Talk.bleButtonMode"))
            radioBleButton.check(R.id.radioButtonBleToggle);
    }

    /**
     * Follows the same pattern for the BLE radios, and also passes the chosen mode to app.engine.
     */
    public void onBleCheckedChanged (CompoundButton compoundButton, boolean b){
        if (b){
            int mode = 0;
            switch (compoundButton.getId()){
                case R.id.radioButtonBleHold:
                    mode = 0;
                    break;
                case R.id.radioButtonBleToggle:
                    mode = 1;
                    break;
            }
            radioBleButton.check(compoundButton.getId());
            app.settings.set("Talk.bleButtonMode", mode);
            app.engine.setBleButtonMode(mode);
        }
    }

    public void onFrameMiniTalkButtonHoldClick (View v){
        if (!app.settings.isEnforcedSetting("Talk.miniTalkButtonMode"))
            radioMiniTalkButton.check(R.id.radioMiniTalkButtonHold);
    }

    public void onFrameMiniTalkButtonToggleClick (View v){
        if (!app.settings.isEnforcedSetting("Talk.miniTalkButtonMode"))
            radioMiniTalkButton.check(R.id.radioMiniTalkButtonToggle);
    }

    /**
     * Follows the same pattern for the mini talk radios. Only the setting is stored, and the
     * engine is not called.
     */
    public void onMiniTalkButtonCheckedChanged (CompoundButton compoundButton, boolean b){
        if (b){
            int mode = 0;
            switch (compoundButton.getId()){
                case R.id.radioMiniTalkButtonHold:
                    mode = 0;
                    break;
                case R.id.radioMiniTalkButtonToggle:
                    mode = 1;
                    break;
            }
            radioMiniTalkButton.check(compoundButton.getId());
            app.settings.set("Talk.miniTalkButtonMode", mode);
        }
    }

	/**
	 * Request code that routes the camera result to onRequestPermissionsResult. As a final int
	 * with a constant initializer it is a compile-time constant, so it can serve as a case label.
	 */
	final int REQUEST_FROM_FTT_PERMISSION = 1;
    /**
     * Turning on stores nothing here. The camera permission comes first: if it is missing, the
     * method requests it and returns, and the switch stays checked until redraw() resets it from
     * the stored value. If speech is restricted, or the stored mode is not yet 1, a notice dialog
     * is shown whose tag selects the message. DialogCannotUseFtt is used when Talk.vox is 1, and
     * DialogFttCheck otherwise. Turning off stores 0.
     */
    void onFaceToTalkChanged(CompoundButton b, boolean value) {
        if (value) {
			int port = PermissionChecker.checkSelfPermission(app.getApplicationContext(), Manifest.permission.CAMERA);
			if(port != PermissionChecker.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_FROM_FTT_PERMISSION);
				return;
			}

			// check speechRestricted
			if (app.engine.getSpeechRestricted()) {
				DialogSettingNotice dialog = new DialogSettingNotice();
				dialog.show(getSupportFragmentManager(), "CannotUseFttDueToRestriction");
				return;
			}
			
            if(((int)app.settings.get("Talk.faceToTalkMode")) != 1) {
                DialogSettingNotice dialog = new DialogSettingNotice();
                boolean voxSetting = (((int)app.settings.get("Talk.vox")) == 1);
                dialog.show(getSupportFragmentManager(), (voxSetting ? "DialogCannotUseFtt" : "DialogFttCheck"));
            }
        } else {
            app.settings.set("Talk.faceToTalkMode", 0);
        }
    }

	/**
	 * Handles only the face-to-talk camera request and passes other codes to the superclass. An
	 * empty grantResults counts as denied and shows the camera permission dialog. When the
	 * permission is granted, the restriction and mode checks of onFaceToTalkChanged are repeated.
	 * In both outcomes redraw() then shows the stored mode again, for example switching the
	 * control off if Talk.faceToTalkMode is still 0.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            // Camera for face to talk
            case REQUEST_FROM_FTT_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (app.engine.getSpeechRestricted()) {
                        DialogSettingNotice dialog = new DialogSettingNotice();
                        dialog.show(getSupportFragmentManager(), "CannotUseFttDueToRestriction");
                    } else if(((int)app.settings.get("Talk.faceToTalkMode")) != 1) {
                        DialogSettingNotice dialog = new DialogSettingNotice();
                        boolean voxSetting = (((int)app.settings.get("Talk.vox")) == 1);
                        dialog.show(getSupportFragmentManager(), (voxSetting ? "DialogCannotUseFtt" : "DialogFttCheck"));
                    }
                } else {
                    DialogCameraPermissionCheck dialog = new DialogCameraPermissionCheck();
                    dialog.show(getSupportFragmentManager(), "DialogCameraPermissionCheckFTT");
                }
                redraw();
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
	}

    /**
     * Stores the echo mode and applies it to app.engine at once: 1 for on, 0 for off.
     */
    void onEchoChanged(CompoundButton b, boolean value) {
        if (value) {
            app.settings.set("Talk.echo", 1);
            app.engine.setEchoMode(1);
        } else {
            app.settings.set("Talk.echo", 0);
            app.engine.setEchoMode(0);
        }
    }


    /**
     * Mirrors onFaceToTalkChanged without a permission step. A speech restriction shows
     * CannotUseVoxDueToRestriction. Otherwise, if Talk.vox is not already 1, DialogCannotUseVox is
     * shown when face-to-talk is 1, and DialogVoxCheck when it is not. Only turning off stores a
     * value, which is 0.
     */
    void onVOXChanged(CompoundButton b, boolean value) {
        if(value)
        {
			// check speechRestricted
			if (app.engine.getSpeechRestricted()) {
				DialogSettingNotice dialog = new DialogSettingNotice();
				dialog.show(getSupportFragmentManager(), "CannotUseVoxDueToRestriction");
				return;
			}

            if(((int)app.settings.get("Talk.vox")) != 1) {
                DialogSettingNotice dialog = new DialogSettingNotice();
                boolean fttSetting = (((int)app.settings.get("Talk.faceToTalkMode")) == 1);
                dialog.show(getSupportFragmentManager(), (fttSetting ? "DialogCannotUseVox" : "DialogVoxCheck"));
            }
        }else {
			app.settings.set("Talk.vox", 0);
		}
    }    

    /**
     * Re-applies the stored VOX and face-to-talk values to the switches. Each setChecked that
     * changes the state fires that switch's handler: unchecking stores 0 again, and checking
     * reruns the checks of the on path.
     */
    public void redraw() {
        if (((int)app.settings.get("Talk.vox")) == 0) {
            VOXSwitch.setChecked(false);
        } else {
            VOXSwitch.setChecked(true);
        }

        if (((int)app.settings.get("Talk.faceToTalkMode")) == 0) {
            faceToTalkSwitch.setChecked(false);
        } else {
            faceToTalkSwitch.setChecked(true);
        }
    }


	/**
	 * Opens the VOX detail screen; toFTTSetting below does the same for face-to-talk.
	 */
	void toVoxSetting() {
        Intent i = new Intent(TalkSettingActivity.this, VoxSettingActivity.class);
        startActivity(i);
	}

	void toFTTSetting() {
		Intent i = new Intent(TalkSettingActivity.this, FTTSettingActivity.class);
		startActivity(i);
	}
}
