/*
 * Lets the user choose the mode of one of two sub buttons, stored as an integer in the
 * application's settings. The intent extra "index" picks the button: 0 uses the key
 * "Common.subButtonMode" and the right-button title, and any other value uses
 * "Common.subButtonLeftMode" and the left-button title. onCreate binds the views, checks the radio
 * button that matches the stored mode, and disables the choices when that key is enforced. Tapping
 * a row frame checks its radio button through the group, and onCheckedChanged maps the button id
 * back to a mode number and saves it, so the two mode tables must stay in step.
 */
package com.prisatra.aldio2.ui.Setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySubbuttonModeSettingBinding;
import com.prisatra.aldiov2engine.Const;

public class SubButtonModeSettingActivity extends AppCompatActivity {
    /**
     * The title views sit beside each radio button and are only recoloured grey when the setting
     * is enforced; the radio buttons themselves carry the selection.
     */
    TextView title;
    RadioGroup radioSubButton;
    TextView titleRadioButtonNone;
    TextView titleRadioButtonNFC;
    TextView titleRadioButtonCustomURL;
    TextView titleRadioButtonFTT;
    TextView titleRadioButtonVOX;
    TextView titleRadioButtonSecondary;
    TextView titleRadioButtonLock;
    TextView titleRadioButtonMetadata;
    TextView titleRadioButtonFixedPhrase;
    TextView titleRadioButtonDirectTalk;
    TextView titleRadioButtonAssistant;
    TextView titleRadioButtonSpeechRestriction;
    AppCompatRadioButton radioButtonNone;
    AppCompatRadioButton radioButtonNFC;
    AppCompatRadioButton radioButtonCustomURL;
    AppCompatRadioButton radioButtonFTT;
    AppCompatRadioButton radioButtonVOX;
    AppCompatRadioButton radioButtonSecondary;
    AppCompatRadioButton radioButtonLock;
    AppCompatRadioButton radioButtonMetadata;
    AppCompatRadioButton radioButtonFixedPhrase;
    AppCompatRadioButton radioButtonDirectTalk;
    AppCompatRadioButton radioButtonAssistant;
    AppCompatRadioButton radioButtonSpeechRestriction;

    /**
     * Set in onCreate from getApplication(); it supplies both the settings store read and written
     * here and the engine asked whether the assistant choice is available.
     */
    AldioApplication app;

    /**
     * Read once from the intent extras in onCreate and used by every later read, write and
     * enforcement check to choose between the right and left keys.
     */
    private int subButtonIndex;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The binding must be inflated and set as the content view before any of the fields below
        // are read from it, since every view reference comes from this binding.
        ActivitySubbuttonModeSettingBinding binding = ActivitySubbuttonModeSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        title = binding.Title;
        radioSubButton = binding.radioSubButton;
        titleRadioButtonNone = binding.titleRadioButtonNone;
        titleRadioButtonNFC = binding.titleRadioButtonNFC;
        titleRadioButtonCustomURL = binding.titleRadioButtonCustomURL;
        titleRadioButtonFTT = binding.titleRadioButtonFTT;
        titleRadioButtonVOX = binding.titleRadioButtonVOX;
        titleRadioButtonSecondary = binding.titleRadioButtonSecondary;
        titleRadioButtonLock = binding.titleRadioButtonLock;
        titleRadioButtonMetadata = binding.titleRadioButtonMetadata;
        titleRadioButtonFixedPhrase = binding.titleRadioButtonFixedPhrase;
        titleRadioButtonDirectTalk = binding.titleRadioButtonDirectTalk;
        titleRadioButtonAssistant = binding.titleRadioButtonAssistant;
        titleRadioButtonSpeechRestriction = binding.titleRadioButtonSpeechRestriction;
        radioButtonNone = binding.radioButtonNone;
        radioButtonNFC = binding.radioButtonNFC;
        radioButtonCustomURL = binding.radioButtonCustomURL;
        radioButtonFTT = binding.radioButtonFTT;
        radioButtonVOX = binding.radioButtonVOX;
        radioButtonSecondary = binding.radioButtonSecondary;
        radioButtonLock = binding.radioButtonLock;
        radioButtonMetadata = binding.radioButtonMetadata;
        radioButtonFixedPhrase = binding.radioButtonFixedPhrase;
        radioButtonDirectTalk = binding.radioButtonDirectTalk;
        radioButtonAssistant = binding.radioButtonAssistant;
        radioButtonSpeechRestriction = binding.radioButtonSpeechRestriction;

        binding.backButton.setOnClickListener(view -> {finish();});

        // Each whole row is tappable, not just its radio button; every row handler first returns
        // early when the setting is enforced, because a disabled radio button does not stop its
        // row frame from receiving clicks.
        binding.frameNone.setOnClickListener(this::onFrameNoneClick);
        binding.frameNFC.setOnClickListener(this::onFrameNFCClick);
        binding.frameCustomURL.setOnClickListener(this::onFrameCustomURLClick);
        binding.frameFTT.setOnClickListener(this::onFrameFTTClick);
        binding.frameVOX.setOnClickListener(this::onFrameVOXClick);
        binding.frameSecondary.setOnClickListener(this::onFrameSecondaryClick);
        binding.frameMetadata.setOnClickListener(this::onFrameMetadataClick);
        binding.frameLock.setOnClickListener(this::onFrameLockClick);
        binding.frameFixedPhrase.setOnClickListener(this::onFrameFixedPhraseClick);
        binding.frameDirectTalk.setOnClickListener(this::onFrameDirectTalkClick);
        binding.frameAssistant.setOnClickListener(this::onFrameAssistantClick);
        binding.frameSpeechRestriction.setOnClickListener(this::onFrameSpeechRestrictionClick);

        // All twelve radio buttons share one listener, which tells them apart by view id. The
        // listeners are attached before the initial selection below, so that selection also
        // reaches onCheckedChanged and writes back the mode just read.
        radioButtonNFC.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonNone.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonFTT.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonVOX.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonSecondary.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonLock.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonMetadata.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonFixedPhrase.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonCustomURL.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonDirectTalk.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonAssistant.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonSpeechRestriction.setOnCheckedChangeListener(this::onCheckedChanged);

        app = (AldioApplication)getApplication();

        Bundle b = getIntent().getExtras();
        // getExtras() returns null when the intent has no extras, so the launching screen must
        // always pass an "index" int; a missing key inside a present bundle reads as 0 and falls
        // to the right button.
        subButtonIndex = b.getInt("index");

        int mode = 0;
        if(subButtonIndex==0){
            // The stored value is cast straight to int, so the settings entry must hold an Integer
            // for this unboxing to succeed.
            mode = (int)app.settings.get("Common.subButtonMode");
            title.setText(R.string.SubButtonRight);
        }else{
            mode = (int)app.settings.get("Common.subButtonLeftMode");
            title.setText(R.string.SubButtonLeft);
        }

        int resID = 0;
        // Maps the stored mode number to a radio button id, the reverse of the table in
        // onCheckedChanged. The numbers skip 11, so a stored 11, or any value past 12, leaves
        // resID at 0, which names none of the listed buttons, and none of them is shown as chosen.
        switch (mode){
            case 0:
                resID = R.id.radioButtonNone;
                break;
            case 1:
                resID = R.id.radioButtonNFC;
                break;
            case 2:
                resID = R.id.radioButtonCustomURL;
                break;
            case 3:
                resID = R.id.radioButtonVOX;
                break;
            case 4:
                resID = R.id.radioButtonFTT;
                break;
            case 5:
                resID = R.id.radioButtonSecondary;
                break;
            case 6:
                resID = R.id.radioButtonLock;
                break;
            case 7:
                resID = R.id.radioButtonMetadata;
                break;
            case 8:
                resID = R.id.radioButtonFixedPhrase;
                break;
            case 9:
                resID = R.id.radioButtonDirectTalk;
                break;
            case 10:
                resID = R.id.radioButtonAssistant;
                break;
            case 12:
                resID = R.id.radioButtonSpeechRestriction;
                break;
        }
        radioSubButton.check(resID);

        // When the current key is enforced, every radio button is disabled and every title is
        // dimmed to grey (160, 160, 160); the row handlers repeat the same check, so neither path
        // can change the mode.
        if(this.isEnforcedSetting()){
            radioButtonNone.setEnabled(false);
            radioButtonNFC.setEnabled(false);
            radioButtonCustomURL.setEnabled(false);
            radioButtonFTT.setEnabled(false);
            radioButtonVOX.setEnabled(false);
            radioButtonSecondary.setEnabled(false);
            radioButtonLock.setEnabled(false);
            radioButtonMetadata.setEnabled(false);
            radioButtonFixedPhrase.setEnabled(false);
            radioButtonDirectTalk.setEnabled(false);
            radioButtonAssistant.setEnabled(false);
            radioButtonSpeechRestriction.setEnabled(false);
            titleRadioButtonNone.setTextColor(Color.rgb(160,160,160));
            titleRadioButtonNFC.setTextColor(Color.rgb(160,160,160));
            titleRadioButtonCustomURL.setTextColor(Color.rgb(160,160,160));
            titleRadioButtonFTT.setTextColor(Color.rgb(160,160,160));
            titleRadioButtonVOX.setTextColor(Color.rgb(160,160,160));
            titleRadioButtonSecondary.setTextColor(Color.rgb(160,160,160));
            titleRadioButtonLock.setTextColor(Color.rgb(160,160,160));
            titleRadioButtonMetadata.setTextColor(Color.rgb(160,160,160));
            titleRadioButtonFixedPhrase.setTextColor(Color.rgb(160,160,160));
            titleRadioButtonDirectTalk.setTextColor(Color.rgb(160,160,160));
            titleRadioButtonAssistant.setTextColor(Color.rgb(160,160,160));
            titleRadioButtonSpeechRestriction.setTextColor(Color.rgb(160,160,160));
        }
        // The assistant choice is disabled on its own whenever the engine reports no ChatGPT app,
        // whether or not the setting is enforced; a mode of 10 already stored still shows as
        // checked.
        if(!app.engine.checkApps(Const.APPS_TYPE.ChatGPT)) {
            radioButtonAssistant.setEnabled(false);
        }
    }

    public void onFrameNoneClick(View view){
        if(this.isEnforcedSetting()) return;
        radioSubButton.check(R.id.radioButtonNone);
    }
    public void onFrameNFCClick(View view){
        if(this.isEnforcedSetting()) return;
        radioSubButton.check(R.id.radioButtonNFC);
    }
    public void onFrameCustomURLClick(View view){
        if(this.isEnforcedSetting()) return;
        radioSubButton.check(R.id.radioButtonCustomURL);
    }
    public void onFrameFTTClick(View view){
        if(this.isEnforcedSetting()) return;
        radioSubButton.check(R.id.radioButtonFTT);
    }
    public void onFrameVOXClick(View view){
        if(this.isEnforcedSetting()) return;
        radioSubButton.check(R.id.radioButtonVOX);
    }
    public void onFrameSecondaryClick(View view){
        if(this.isEnforcedSetting()) return;
        radioSubButton.check(R.id.radioButtonSecondary);
    }
    public void onFrameMetadataClick(View view){
        if(this.isEnforcedSetting()) return;
        radioSubButton.check(R.id.radioButtonMetadata);
    }
    public void onFrameLockClick(View view){
        if(this.isEnforcedSetting()) return;
        radioSubButton.check(R.id.radioButtonLock);
    }
    public void onFrameFixedPhraseClick(View view){
        if(this.isEnforcedSetting()) return;
        radioSubButton.check(R.id.radioButtonFixedPhrase);
    }
    public void onFrameDirectTalkClick(View view){
        if(this.isEnforcedSetting()) return;
        radioSubButton.check(R.id.radioButtonDirectTalk);
    }
    public void onFrameAssistantClick(View view){
        // Besides enforcement, this row also checks whether the assistant button is enabled, so
        // its row cannot select the choice that onCreate disabled when the ChatGPT app check
        // failed.
        if(this.isEnforcedSetting() || !radioButtonAssistant.isEnabled()) return;
        radioSubButton.check(R.id.radioButtonAssistant);
    }
    public void onFrameSpeechRestrictionClick(View view){
        if(this.isEnforcedSetting()) return;
        radioSubButton.check(R.id.radioButtonSpeechRestriction);
    }
    /**
     * Only the true transition is handled; the button losing its check fires this too, with
     * isChecked false, and is ignored so nothing is saved twice. Example: tapping the VOX row
     * checks radioButtonVOX, this runs with isChecked true, the switch yields mode 3, and 3 is
     * saved under the key for the current sub button.
     */
    public void onCheckedChanged(CompoundButton button, boolean isChecked){
        if(isChecked){
            int mode = 0;
            // Reverse of the table in onCreate; an id not listed here leaves mode at its default
            // 0, the same number as the None choice.
            switch (button.getId()){
                case R.id.radioButtonNone:
                    mode = 0;
                    break;
                case R.id.radioButtonNFC:
                    mode = 1;
                    break;
                case R.id.radioButtonCustomURL:
                    mode = 2;
                    break;
                case R.id.radioButtonVOX:
                    mode = 3;
                    break;
                case R.id.radioButtonFTT:
                    mode = 4;
                    break;
                case R.id.radioButtonSecondary:
                    mode = 5;
                    break;
                case R.id.radioButtonLock:
                    mode = 6;
                    break;
                case R.id.radioButtonMetadata:
                    mode = 7;
                    break;
                case R.id.radioButtonFixedPhrase:
                    mode = 8;
                    break;
                case R.id.radioButtonDirectTalk:
                    mode = 9;
                    break;
                case R.id.radioButtonAssistant:
                    mode = 10;
                    break;
                case R.id.radioButtonSpeechRestriction:
                    mode = 12;
                    break;
            }
            // Makes the group select this button before saving, so the group's selection always
            // matches the mode that is then written.
            radioSubButton.check(button.getId());
            setSubButtonModes(mode);
        }
    }

    /**
     * Picks the enforced check for the key that matches subButtonIndex, using the same
     * 0-means-right rule as onCreate and setSubButtonModes.
     */
    private boolean isEnforcedSetting(){
        if(subButtonIndex==0){
            return app.settings.isEnforcedSetting("Common.subButtonMode");
        }else{
            return app.settings.isEnforcedSetting("Common.subButtonLeftMode");
        }
    }

    /**
     * Writes the mode immediately on each selection, with no separate save step; the key is chosen
     * by subButtonIndex exactly as in onCreate, so the value read on the next visit is the one
     * written here.
     */
    private void setSubButtonModes(int mode){
        if(subButtonIndex==0){
            app.settings.set("Common.subButtonMode", mode);
        }else{
            app.settings.set("Common.subButtonLeftMode", mode);
        }
    }
}
