/*
 * Lets the user choose Wi-Fi or cellular as the preferred network. onCreate checks the radio
 * button that matches the stored "Common.preferredNetworkAndroid" mode, and disables both buttons
 * when that setting is enforced. Tapping either surrounding frame checks its button through the
 * RadioGroup. onCheckedChanged, fired for the button that becomes checked, then stores the mode
 * and passes it to app.engine.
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
import com.prisatra.aldio2.databinding.ActivitySettingPreferrednetworkBinding;
import com.prisatra.aldiov2engine.Const;

public class PreferredNetworkSettingActivity extends AppCompatActivity {
    AldioApplication app;
    RadioGroup radioPreferredNetwork;
    TextView titleRadioButtonLTE;
    TextView titleRadioButtonWIFI;
    AppCompatRadioButton radioButtonLTE;
    AppCompatRadioButton radioButtonWifi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySettingPreferrednetworkBinding binding = ActivitySettingPreferrednetworkBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        radioPreferredNetwork = binding.radioPreferredNetwork;
        titleRadioButtonLTE = binding.titleRadioButtonLTE;
        titleRadioButtonWIFI = binding.titleRadioButtonWIFI;
        radioButtonLTE = binding.radioButtonLTE;
        radioButtonWifi = binding.radioButtonWifi;

        binding.backButton.setOnClickListener(v -> finish());
        binding.frameLTE.setOnClickListener(this::onFrameLTEClick);
        binding.frameWifi.setOnClickListener(this::onFrameWifiClick);

        radioButtonLTE.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonWifi.setOnCheckedChangeListener(this::onCheckedChanged);

        app = (AldioApplication) this.getApplication();

        int mode = (int) app.settings.get("Common.preferredNetworkAndroid");
        // A stored mode that matches neither constant leaves viewId at 0, which matches neither
        // button, so neither one is checked.
        int viewId = 0;
        if (mode == Const.ConnectionMode.PreferredWifi.getValue()) {
            viewId = R.id.radioButtonWifi;
        } else if (mode == Const.ConnectionMode.PreferredCellular.getValue()) {
            viewId = R.id.radioButtonLTE;
        }
        // The checked-change listeners are already attached, so this check fires onCheckedChanged.
        // That writes the stored mode back to settings and sends it to the engine on every open.
        radioPreferredNetwork.check(viewId);

        if (app.settings.isEnforcedSetting("Common.preferredNetworkAndroid")) {
            radioButtonLTE.setEnabled(false);
            radioButtonWifi.setEnabled(false);
            titleRadioButtonLTE.setTextColor(Color.rgb(160, 160, 160));
            titleRadioButtonWIFI.setTextColor(Color.rgb(160, 160, 160));
        }
    }

    /**
     * Only the button turning on acts. The button being unchecked also calls this with false and
     * is ignored. For example, choosing LTE stores PreferredCellular's value and sends it to the
     * engine; an unknown id would send 0.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            int mode = 0;
            int id = compoundButton.getId();
            if (id == R.id.radioButtonLTE) {
                mode = Const.ConnectionMode.PreferredCellular.getValue();
            } else if (id == R.id.radioButtonWifi) {
                mode = Const.ConnectionMode.PreferredWifi.getValue();
            }

            radioPreferredNetwork.check(id);
            app.settings.set("Common.preferredNetworkAndroid", mode);
            app.engine.setPreferredNetwork(mode);
        }
    }

    /**
     * The tap goes through the RadioGroup, so onCheckedChanged does the saving. The enforced check
     * is needed because the frames are never disabled.
     */
    public void onFrameLTEClick(View v) {
        if (!app.settings.isEnforcedSetting("Common.preferredNetworkAndroid")) {
            radioPreferredNetwork.check(R.id.radioButtonLTE);
        }
    }

    public void onFrameWifiClick(View v) {
        if (!app.settings.isEnforcedSetting("Common.preferredNetworkAndroid")) {
            radioPreferredNetwork.check(R.id.radioButtonWifi);
        }
    }
}
