/*
 * Shows the VOX settings screen and writes each change both to app.settings and to the engine
 * through the matching app.engine setter. A radio pair chooses the VOX mode. Mode 0, the
 * intelligence button, shows both the sensitivity and level groups, and mode 1, basic, hides the
 * sensitivity group. Two seek bars set sensitivity and level, and a four-row list sets the
 * disconnect time in milliseconds. Settings marked as enforced are disabled or grayed.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingVoxBinding;

public class VoxSettingActivity extends AppCompatActivity {
    AldioApplication app;
    RadioGroup radioVoxMode;
    TextView titleRadioButtonIntelligence;
    TextView titleRadioButtonBasic;
    AppCompatRadioButton radioButtonIntelligence;
    AppCompatRadioButton radioButtonBasic;
    SeekBar seekBarSensitivity;
    SeekBar seekBarLevel;
    ListView disconnectList;
    FrameLayout separateVoiceSensitivity;
    LinearLayout linearVoxSensitivity;
    LinearLayout descVoxSensitivity;

    FrameLayout separateVoiceLevel;
    LinearLayout linearVoxLevel;
    LinearLayout descVoxLevel;
    /**
     * Holds the last value of each seek bar; loaded from settings in onCreate and updated on every
     * progress change.
     */
    private int sensitivity;
    private int level;
    private PeriodListAdapter periodListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ボリュームボタンでメディア音量を調整
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final ActivitySettingVoxBinding binder = ActivitySettingVoxBinding.inflate(getLayoutInflater());
        setContentView(binder.getRoot());
        radioVoxMode = binder.radioVoxMode;
        titleRadioButtonIntelligence = binder.titleRadioButtonIntelligence;
        titleRadioButtonBasic = binder.titleRadioButtonBasic;
        radioButtonIntelligence = binder.radioButtonIntelligence;
        radioButtonBasic = binder.radioButtonBasic;
        separateVoiceSensitivity = binder.separateVoiceSensitivity;
        linearVoxSensitivity = binder.linearVoxSensitivity;
        seekBarSensitivity = binder.seekBarSensitivity;
        descVoxSensitivity = binder.descVoxSensitivity;
        separateVoiceLevel = binder.separateVoiceLevel;
        linearVoxLevel = binder.linearVoxLevel;
        seekBarLevel = binder.seekBarLevel;
        descVoxLevel = binder.descVoxLevel;
        disconnectList = binder.disconnectList;

        // Both buttons share one handler, which acts only on the button that became checked.
        radioButtonIntelligence.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonBasic.setOnCheckedChangeListener(this::onCheckedChanged);
        binder.backButton.setOnClickListener(v -> finish());

        app = (AldioApplication) getApplication();

        // Phones are locked to portrait; tablets keep rotation.
        if (!app.isTablet){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Values 0 and 1 set which groups are visible and which button is checked. For 2 or any
        // other value, visibility stays as the layout has it and checkedId stays 0.
        int checkedId = 0;
        switch ((int) app.settings.get("Talk.voxMode")){
            case 0:
                separateVoiceSensitivity.setVisibility(View.VISIBLE);
                linearVoxSensitivity.setVisibility(View.VISIBLE);
                descVoxSensitivity.setVisibility(View.VISIBLE);
                separateVoiceLevel.setVisibility(View.VISIBLE);
                linearVoxLevel.setVisibility(View.VISIBLE);
                descVoxLevel.setVisibility(View.VISIBLE);
                checkedId = R.id.radioButtonIntelligence;
                break;
            case 1:
                separateVoiceSensitivity.setVisibility(View.GONE);
                linearVoxSensitivity.setVisibility(View.GONE);
                descVoxSensitivity.setVisibility(View.GONE);
                separateVoiceLevel.setVisibility(View.VISIBLE);
                linearVoxLevel.setVisibility(View.VISIBLE);
                descVoxLevel.setVisibility(View.VISIBLE);
                checkedId = R.id.radioButtonBasic;
                break;
            case 2:
                break;
        }
        radioVoxMode.check(checkedId);

        // An enforced mode disables both buttons and grays their titles, so the stored mode cannot
        // change here.
        if(app.settings.isEnforcedSetting("Talk.voxMode")) {
            radioButtonBasic.setEnabled(false);
            radioButtonIntelligence.setEnabled(false);
            titleRadioButtonBasic.setTextColor(Color.rgb(160,160,160));
            titleRadioButtonIntelligence.setTextColor(Color.rgb(160,160,160));
        }

        // setProgress runs before the listener is attached, so loading the stored value does not
        // write it back to settings or the engine.
        sensitivity = (int) app.settings.get("Talk.voxSensitivity");
        seekBarSensitivity.setProgress(sensitivity);
        // An enforced value still shows its position but the bar cannot be dragged.
        if(app.settings.isEnforcedSetting("Talk.voxSensitivity")) {
            seekBarSensitivity.setEnabled(false);
        }
        seekBarSensitivity.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());

        level = (int) app.settings.get("Talk.voxLevel");
        seekBarLevel.setProgress(level);
        if(app.settings.isEnforcedSetting("Talk.voxLevel")) {
            seekBarLevel.setEnabled(false);
        }
        seekBarLevel.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());

        // Disconnect choices in milliseconds; Talk.voxDisconnectTime stores the value itself, not
        // the row index.
        int[] times = {500,1000,1500,2000};
        periodListAdapter = new PeriodListAdapter(this, times);
        disconnectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                ((PeriodListAdapter) parent.getAdapter()).onItemClick(view, pos, id);
            }
        });
        disconnectList.setAdapter(periodListAdapter);
    }

    /**
     * Any checked button other than radioButtonBasic maps to mode 0. The mode is stored, sent to
     * the engine, and the same visibility rules as onCreate are applied.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            int checkedId = buttonView.getId();
            int voxMode = 0;
            if (checkedId == R.id.radioButtonBasic) {
                voxMode = 1;
            }
            radioVoxMode.check(buttonView.getId());
            app.settings.set("Talk.voxMode", voxMode);
            app.engine.setVoxMode(voxMode);

            switch (voxMode){
                case 0:
                    separateVoiceSensitivity.setVisibility(View.VISIBLE);
                    linearVoxSensitivity.setVisibility(View.VISIBLE);
                    descVoxSensitivity.setVisibility(View.VISIBLE);
                    separateVoiceLevel.setVisibility(View.VISIBLE);
                    linearVoxLevel.setVisibility(View.VISIBLE);
                    descVoxLevel.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    separateVoiceSensitivity.setVisibility(View.GONE);
                    linearVoxSensitivity.setVisibility(View.GONE);
                    descVoxSensitivity.setVisibility(View.GONE);
                    separateVoiceLevel.setVisibility(View.VISIBLE);
                    linearVoxLevel.setVisibility(View.VISIBLE);
                    descVoxLevel.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Lists the disconnect times and marks the one equal to the stored Talk.voxDisconnectTime.
     */
    class PeriodListAdapter extends BaseAdapter {

        protected LayoutInflater inflater;
        int[] list;

        // コンストラクタ
        public PeriodListAdapter(Context context, int[] list) {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.length;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            View rowView = inflater.inflate(R.layout.listview_language_row, null);

            TextView languageNameTextView = (TextView) rowView
                    .findViewById(R.id.languageName);
            // Labels each row with its value, for example "1500ms".
            languageNameTextView.setText(this.list[pos] + "ms");

            AppCompatImageView imageView = rowView.findViewById(R.id.checkImage);
            // The check mark goes on the row whose value equals the stored time; for example, a
            // stored 1000 marks row 1, and a stored value not in the list marks no row.
            imageView.setVisibility(this.list[pos] == (int) app.settings.get("Talk.voxDisconnectTime") ? View.VISIBLE : View.INVISIBLE );

            // Enforced rows are drawn gray; otherwise the text keeps the color from the freshly
            // inflated layout.
            if(app.settings.isEnforcedSetting("Talk.voxDisconnectTime")) {
                languageNameTextView.setTextColor(Color.rgb(160,160,160));
            }

            return rowView;
        }

        /**
         * Ignored when enforced. Otherwise it stores the millisecond value (row 3 stores 2000),
         * passes it to the engine, and redraws to move the check mark.
         */
        void onItemClick(View v, int position, long rowId) {
            if (app.settings.isEnforcedSetting("Talk.voxDisconnectTime")) return;
            int period = this.list[position];
            app.settings.set("Talk.voxDisconnectTime",period);
            app.engine.setVoxDisconnectTime(period);
            this.notifyDataSetChanged();
        }
    }

    /**
     * One listener class serves both bars, which it tells apart by object identity.
     */
    class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (seekBar == seekBarSensitivity) {
                sensitivity = progress;
                app.settings.set("Talk.voxSensitivity", sensitivity);
                app.engine.setVoxSensitivity(sensitivity);
            } else if (seekBar == seekBarLevel) {
                level = progress;
                app.settings.set("Talk.voxLevel", level);
                app.engine.setVoxLevel(level);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // ツマミがドラッグされると呼ばれる
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // ツマミがドロップされると呼ばれる
        }
    }
}
