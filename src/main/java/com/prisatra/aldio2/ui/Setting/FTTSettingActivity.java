/*
 * Shows and edits the "Talk.fttDetectTime" setting, in milliseconds, with a seek bar whose steps
 * are 500 ms each, and displays the value in seconds. The stored value sets the starting step.
 * Every later change of the bar is written to settings and the engine at once.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.databinding.ActivitySettingFttBinding;

public class FTTSettingActivity extends AppCompatActivity {
    AldioApplication app;
    SeekBar seekbarFttDetectTime;
    private int detectTime;
    TextView detectTimeView;

    /**
     * MAX_SEC / MAX_COUNT gives the step size: 5000 / 10 = 500 ms per seek-bar step.
     */
    static final int MAX_SEC = 5000;
    static final int MAX_COUNT = 10;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity内でのボリュームキーで音楽ストリームの音量を変更するため
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivitySettingFttBinding binding = ActivitySettingFttBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        seekbarFttDetectTime = binding.seekbarFttDetectTime;
        detectTimeView = binding.detectTimeView;
        binding.backButton.setOnClickListener(v -> finish());

        app = (AldioApplication) getApplication();
        if (!app.isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The stored setting is cast to int as a millisecond count.
        detectTime = (int)app.settings.get("Talk.fttDetectTime");
        double t = detectTime / 1000.0;
        // Shown in seconds, so 1500 ms reads "1.5".
        detectTimeView.setText(String.valueOf(t));

        int progressMax = MAX_SEC / MAX_COUNT;
        // detectTime / progressMax is divided as a float, so Math.round picks the nearest step:
        // 1400 ms gives step 3, which is 1500 ms.
        int progress = Math.round(detectTime / (float) progressMax);
        seekbarFttDetectTime.setProgress(progress);
        // The listener is attached after setProgress, so setting the starting position does not
        // write the value back.
        seekbarFttDetectTime.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
    }

    // スライダー
    class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == seekbarFttDetectTime) {
                // The integer division runs first (5000 / 10 = 500), so progress 4 gives 2000 ms,
                // shown as "2.0".
                detectTime = MAX_SEC / MAX_COUNT * progress;
                double t = detectTime / 1000.0;
                detectTimeView.setText(String.valueOf(t));
                // fromUser is not checked, so any progress change, from touch or from code, is
                // saved and sent to the engine.
                app.settings.set("Talk.fttDetectTime", detectTime);
                app.engine.setFttDetectTime(detectTime);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}   // 必要ないけどオーバーライドはしないといけない

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}    // 必要ないけどオーバーライドはしないといけない
    }
}
