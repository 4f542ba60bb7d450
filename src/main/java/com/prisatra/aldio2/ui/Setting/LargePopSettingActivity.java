/*
 * Edits the large popup settings: text blinking, auto close and its delay, which content types the
 * popup shows, and its background and text colors. onCreate loads each value from app.settings
 * into the switches and the seconds field. It disables switches whose settings are enforced and
 * wires listeners that write changes straight back. The close delay is kept in milliseconds but
 * shown and entered in seconds. Colors are picked in a ColorPickerDialog whose dialog id says
 * which setting receives the chosen color.
 */
package com.prisatra.aldio2.ui.Setting;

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

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingLargepopBinding;
import com.prisatra.aldiov2engine.events.ShowLargePopupEvent;

public class LargePopSettingActivity extends AppCompatActivity {
    /**
     * Dialog ids passed to the picker and returned in onColorSelected to choose which setting to
     * write.
     */
    private final static int DIALOG_ID_BACKGROUND_COLOR_PICK = 0;
    private final static int DIALOG_ID_TEXT_COLOR_PICK = 1;

    Switch blinkTextSwitch;
    Switch enableAutoCloseSwitch;
    Switch largePopOptionTextSwitch;
    Switch largePopOptionImageSwitch;
    EditText closeTimeText;
    AldioApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivitySettingLargepopBinding binding = ActivitySettingLargepopBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        blinkTextSwitch = binding.blinkTextSwitch;
        enableAutoCloseSwitch = binding.enableAutoCloseSwitch;
        closeTimeText = binding.closeTimeText;
        largePopOptionTextSwitch = binding.largePopOptionTextSwitch;
        largePopOptionImageSwitch = binding.largePopOptionImageSwitch;

        // Listeners are attached before the switches are set from settings. setChecked(true) on a
        // switch that starts unchecked fires its listener, which writes back the value just read.
        // setChecked(false) on an unchecked switch changes nothing and fires nothing.
        blinkTextSwitch.setOnCheckedChangeListener(this::onBlinkTextChanged);
        enableAutoCloseSwitch.setOnCheckedChangeListener(this::onEnableAutoCloseChanged);
        largePopOptionTextSwitch.setOnCheckedChangeListener(this::largePopOptionTextSwitch);
        largePopOptionImageSwitch.setOnCheckedChangeListener(this::onLargePopOptionImageChanged);

        binding.backButton.setOnClickListener(view -> finish());

        binding.backgroundColor.setOnClickListener(this::toBackGroundColorPick);
        binding.textColor.setOnClickListener(this::toTextColorPick);

        app = (AldioApplication) this.getApplication();

        if((int) (app.settings.get("Chat.blinkText")) == 0){
            blinkTextSwitch.setChecked(false);
        } else {
            blinkTextSwitch.setChecked(true);
        }

        // An enforced setting still shows its value, but the switch is disabled and drawn gray so
        // it cannot be changed here.
        if(app.settings.isEnforcedSetting("Chat.blinkText")) {
            blinkTextSwitch.setEnabled(false);
            blinkTextSwitch.setTextColor(Color.rgb(160, 160, 160));
        }

        if((int) (app.settings.get("Chat.enableAutoClose")) == 0){
            enableAutoCloseSwitch.setChecked(false);
        } else {
            enableAutoCloseSwitch.setChecked(true);
        }

        if(app.settings.isEnforcedSetting("Chat.enableAutoClose")) {
            enableAutoCloseSwitch.setEnabled(false);
            enableAutoCloseSwitch.setTextColor(Color.rgb(160, 160, 160));
        }

        int closeTime = (int) (app.settings.get("Chat.closePopupTime"));

        //テキストポップアップのクローズ時間設定が10秒未満の場合は180秒に設定
        if(closeTime < 10000){
            // For example, a stored 5000 is replaced by 180000, saved back, and then shown as 180.
            closeTime = 180000;
            app.settings.set("Chat.closePopupTime", closeTime);
        }

        //ミリ秒からs表記にして表示するため、1000で除算
        closeTimeText.setText(String.valueOf(closeTime / 1000 ));
        // largePopOption is a bit set. Each switch is checked when its type's bit is present,
        // regardless of the other bit.
        int largePopOption = (int) (app.settings.get("Chat.largePopOption"));
        if((largePopOption & ShowLargePopupEvent.LargePopupType.Text.getValue()) != 0){
            largePopOptionTextSwitch.setChecked(true);
        } else {
            largePopOptionTextSwitch.setChecked(false);
        }
        if((largePopOption & ShowLargePopupEvent.LargePopupType.Image.getValue()) != 0){
            largePopOptionImageSwitch.setChecked(true);
        } else {
            largePopOptionImageSwitch.setChecked(false);
        }

        closeTimeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Valid input is 10 to 1000 seconds inclusive, saved in ms, e.g. 30 becomes 30000.
                // Empty or out-of-range input shows a toast and saves nothing. Unparsable input
                // is logged and also shows the toast. The keyboard stays open unless a value was saved.
                if(v.getText().length() > 0) {
                    try {
                        int time = Integer.parseInt(v.getText().toString());
                        if(time > 1000 || time < 10) {
                            //10〜1000秒の範囲外は入力エラー
                            showInputErrorToast();
                        } else {
                            app.settings.set("Chat.closePopupTime", time * 1000); //ミリ秒単位に直して設定
                            InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } catch (NumberFormatException e){
                        e.printStackTrace();
                        showInputErrorToast();
                    }
                } else {
                    showInputErrorToast();
                }
                // Returning true consumes the editor action for every outcome, including errors.
                return true;
            }
        });
    }

    void toBackGroundColorPick(View view) {
        // The picker opens on the currently stored color.
        showColorPickerDialog(DIALOG_ID_BACKGROUND_COLOR_PICK, (int) (app.settings.get("Chat.backgroundColor")));
    }

    void toTextColorPick(View view) {
        showColorPickerDialog(DIALOG_ID_TEXT_COLOR_PICK, (int) (app.settings.get("Chat.textColor")));
    }

    public void showColorPickerDialog(int dialogId, int currentColor) {
        // Custom picker with presets and the alpha slider turned off. The dialog id is handed back
        // to onColorSelected.
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(false)
                .setDialogId(dialogId)
                .setColor(currentColor)
                .setShowAlphaSlider(false)
                .create();
        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                // Any other dialog id is ignored.
                switch (dialogId) {
                    case DIALOG_ID_BACKGROUND_COLOR_PICK:
                        app.settings.set("Chat.backgroundColor", Integer.valueOf(color));
                        break;
                    case DIALOG_ID_TEXT_COLOR_PICK:
                        app.settings.set("Chat.textColor", Integer.valueOf(color));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }
        });
        dialog.show(getSupportFragmentManager(), "ColorPickerDialog");
    }

    /**
     * Stores 1 or 0, the same encoding that onCreate tests with == 0.
     */
    void onBlinkTextChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked){
            app.settings.set("Chat.blinkText", 1);
        } else {
            app.settings.set("Chat.blinkText", 0);
        }
    }

    void onEnableAutoCloseChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked){
            app.settings.set("Chat.enableAutoClose", 1);
        } else {
            app.settings.set("Chat.enableAutoClose", 0);
        }
    }

    /**
     * Long toast with the close time error text, shown for empty, unparsable and out-of-range
     * input.
     */
    void showInputErrorToast() {
        CharSequence text = getResources().getString(R.string.Close_Time_Input_Error);
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }

    /**
     * Reads the current bits each time so the Image bit is kept. Checking ORs in the Text bit, and
     * unchecking XORs it, flipping only that bit.
     */
    void largePopOptionTextSwitch(CompoundButton compoundButton, boolean isChecked) {
        int largePopOption = (int) (app.settings.get("Chat.largePopOption"));
        if(isChecked){
            app.settings.set("Chat.largePopOption", largePopOption | ShowLargePopupEvent.LargePopupType.Text.getValue());
        } else {
            app.settings.set("Chat.largePopOption", largePopOption ^ ShowLargePopupEvent.LargePopupType.Text.getValue());
        }
    }

    /**
     * Same bit handling as the text switch, applied to the Image bit.
     */
    void onLargePopOptionImageChanged(CompoundButton compoundButton, boolean isChecked) {
        int largePopOption = (int) (app.settings.get("Chat.largePopOption"));
        if(isChecked){
            app.settings.set("Chat.largePopOption", largePopOption | ShowLargePopupEvent.LargePopupType.Image.getValue());
        } else {
            app.settings.set("Chat.largePopOption", largePopOption ^ ShowLargePopupEvent.LargePopupType.Image.getValue());
        }
    }
}
