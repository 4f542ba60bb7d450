/*
 * Shows and edits the Bluetooth alert settings kept in the application's settings store: an on/off
 * flag, an alert period in seconds, and a bit mask that chooses sound and vibration. onCreate
 * binds the views, attaches the listeners, then loads each stored value into its control. Each
 * listener writes its change straight back to the store. For any setting the store reports as
 * enforced, its controls are disabled and its labels are greyed.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingBluetoothAlertBinding;
import com.prisatra.aldiov2engine.events.BluetoothAlertEvent;

public class BluetoothAlertSettingActivity extends AppCompatActivity {
    TextView titleEnableBluetoothAlertSwitch;
    Switch enableBluetoothAlertSwitch;
    TextView titlePeriodTimeText;
    EditText periodTimeText;
    TextView second;
    TextView titleAlertTypeSwitchSound;
    TextView titleAlertTypeSwitchVibration;
    Switch alertTypeSwitchSound;
    Switch alertTypeSwitchVibration;
    /**
     * Application whose settings store every handler reads and writes; it is assigned in onCreate
     * before any stored value is loaded.
     */
    AldioApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivitySettingBluetoothAlertBinding binding = ActivitySettingBluetoothAlertBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        titleEnableBluetoothAlertSwitch = binding.titleEnableBluetoothAlertSwitch;
        enableBluetoothAlertSwitch = binding.enableBluetoothAlertSwitch;
        titlePeriodTimeText = binding.titlePeriodTimeText;
        periodTimeText = binding.periodTimeText;
        second = binding.second;
        titleAlertTypeSwitchSound = binding.titleAlertTypeSwitchSound;
        titleAlertTypeSwitchVibration = binding.titleAlertTypeSwitchVibration;
        alertTypeSwitchSound = binding.alertTypeSwitchSound;
        alertTypeSwitchVibration = binding.alertTypeSwitchVibration;

        // Listeners are attached before the stored values are loaded below, so the setChecked
        // calls there can run them whenever a switch's initial state differs from the stored one.
        enableBluetoothAlertSwitch.setOnCheckedChangeListener(this::enableBluetoothAlertSwitchChanged);
        alertTypeSwitchSound.setOnCheckedChangeListener(this::onAlertTypeSwitchSoundChanged);
        alertTypeSwitchVibration.setOnCheckedChangeListener(this::onAlertTypeSwitchVibChanged);

        View closeButton = binding.backButton;

        closeButton.setOnClickListener(v -> finish());

        app = (AldioApplication) getApplication();

        // Any nonzero stored value counts as enabled; the switch handler itself only ever stores 1
        // or 0.
        if((Integer)app.settings.get("Common.bluetoothAlert") == 0)
            enableBluetoothAlertSwitch.setChecked(false);
        else
            enableBluetoothAlertSwitch.setChecked(true);

        int periodTime = (Integer)app.settings.get("Common.alertPeriod");

        // A stored period of zero or less leaves the field as the layout defines it.
        if(periodTime > 0)
            periodTimeText.setText(String.valueOf(periodTime));

        // Runs on any editor action, such as pressing done, and always returns true to consume it;
        // the keyboard is hidden only when a value is accepted, so a rejected entry stays open for
        // correction.
        periodTimeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty field shows the error toast. Text that fails to parse logs the parse
                // failure and shows the error toast too.
                if(v.getText().length() > 0) {
                    try {
                        int time = Integer.parseInt(v.getText().toString());
                        // Accepts 10 to 1000 inclusive: "9" or "1001" shows the toast and stores
                        // nothing, while "60" is stored and the keyboard is hidden.
                        if (time > 1000 || time < 10) {
                            showInputErrorToast();
                        } else {
                            app.settings.set("Common.alertPeriod", time);

                            InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputMgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } catch(NumberFormatException e) {
                        e.printStackTrace();
                        showInputErrorToast();
                    }
                } else {
                    showInputErrorToast();
                }

                return true;
            }
        });

        // Each alert type is on when its bit is present in the mask, so both switches can be on at
        // once.
        int alertOption = (Integer)app.settings.get("Common.alertOption");

        if((alertOption & BluetoothAlertEvent.AlertOption.Sound.getValue()) != 0)
            alertTypeSwitchSound.setChecked(true);
        else
            alertTypeSwitchSound.setChecked(false);

        if((alertOption & BluetoothAlertEvent.AlertOption.Vib.getValue()) != 0)
            alertTypeSwitchVibration.setChecked(true);
        else
            alertTypeSwitchVibration.setChecked(false);

        // An enforced setting can't be edited here: its control is disabled and its labels are
        // drawn in grey.
        if(app.settings.isEnforcedSetting("Common.bluetoothAlert"))
        {
            enableBluetoothAlertSwitch.setEnabled(false);
            titleEnableBluetoothAlertSwitch.setTextColor(Color.rgb(160,160,160));
        }

        if(app.settings.isEnforcedSetting("Common.alertPeriod"))
        {
            periodTimeText.setEnabled(false);
            periodTimeText.setTextColor(Color.rgb(160,160,160));
            titlePeriodTimeText.setTextColor(Color.rgb(160,160,160));
            second.setTextColor(Color.rgb(160,160,160));
        }

        if(app.settings.isEnforcedSetting("Common.alertOption"))
        {
            alertTypeSwitchSound.setEnabled(false);
            alertTypeSwitchVibration.setEnabled(false);
            titleAlertTypeSwitchSound.setTextColor(Color.rgb(160,160,160));
            titleAlertTypeSwitchVibration.setTextColor(Color.rgb(160,160,160));
        }
    }

    void enableBluetoothAlertSwitchChanged(CompoundButton s, boolean isChecked)
    {
        if(isChecked)
            app.settings.set("Common.bluetoothAlert", 1);
        else
            app.settings.set("Common.bluetoothAlert", 0);
    }

    /**
     * Shows the long toast used for every rejected period entry, whether it is empty, unparseable
     * or out of range.
     */
    void showInputErrorToast()
    {
        Resources res = getResources();
        String toastText = res.getString(R.string.Close_Time_Input_Error);
        Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Reads the mask fresh from the store so that a vibration bit set by the other switch is kept.
     * Checking ORs in the sound bit; unchecking flips it with XOR, so with both bits stored only
     * the vibration bit remains.
     */
    void onAlertTypeSwitchSoundChanged(CompoundButton s, boolean isChecked)
    {
        int alertOption = (Integer)app.settings.get("Common.alertOption");

        if(isChecked)
            app.settings.set("Common.alertOption", alertOption | BluetoothAlertEvent.AlertOption.Sound.getValue());
        else
            app.settings.set("Common.alertOption", alertOption ^ BluetoothAlertEvent.AlertOption.Sound.getValue());
    }

    /**
     * Mirrors the sound handler for the vibration bit; for example, with only the vibration bit
     * stored, unchecking leaves a mask of 0.
     */
    void onAlertTypeSwitchVibChanged(CompoundButton s, boolean isChecked)
    {
        int alertOption = (Integer)app.settings.get("Common.alertOption");

        if(isChecked)
            app.settings.set("Common.alertOption", alertOption | BluetoothAlertEvent.AlertOption.Vib.getValue());
        else
            app.settings.set("Common.alertOption", alertOption ^ BluetoothAlertEvent.AlertOption.Vib.getValue());
    }

}
