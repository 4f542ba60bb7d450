/*
 * Shows and edits the notification settings. onCreate binds the layout's switches and labels,
 * loads each "Notification.*" value from app.settings into a switch or a pattern name, and greys
 * out every entry the settings mark as enforced. Each switch listener writes 1 or 0 back under the
 * same key, and two of them also push the new state to app.engine. The two vibration-type rows
 * open a VibrationPatternDialog with the pattern names, the current index and a path string.
 * onReturnValue takes a chosen index tagged with one of those path strings, plays that pattern and
 * stores it.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingNotificationBinding;
import com.prisatra.aldio2.util.VibrationFactory;

public class NotificationSettingActivity extends AppCompatActivity {
    AldioApplication app;

    TextView vibeTypeOnNewTalkerSettingName;
    TextView vibeTypeOnNewMessageSettingName;
    Switch voiceNotificationSwitch;
    Switch talkAutoEndSwitch;
    Switch notifyInForegroundSwitch;
    Switch onNewTalkerSwitch;
    Switch vibeOnNewTalkerSwitch;

    Switch onNewMessageSwitch;
    Switch vibeOnNewMessageSwitch;

    TextView titleVoiceNotification;
    TextView titleTalkAutoEnd;
    TextView titleNotifyInForeground;

    TextView titleOnNewTalker;
    TextView titleVibeOnNewTalker;
    TextView titleVibeTypeOnNewTalker;

    TextView titleOeNewMessage;
    TextView titleVibeOnNewMessage;
    TextView titleVibeTypeOnNewMessage;


    /**
     * Index into vibrationTitle for each vibration row. It is kept so the dialog can open with the
     * current choice, and onReturnValue updates it after a new pick.
     */
    private int vibeTypeOnNewTalker;
    private int vibeTypeOnNewMessage;
    /**
     * Names from R.array.VibrationPatternList. Stored vibration types are used directly as indexes
     * into this array, so every stored value must lie within its bounds.
     */
    private String[] vibrationTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys change the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivitySettingNotificationBinding binding = ActivitySettingNotificationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        voiceNotificationSwitch = binding.voiceNotificationSwitch;
        talkAutoEndSwitch = binding.talkAutoEndSwitch;
        notifyInForegroundSwitch = binding.notifyInForegroundSwitch;

        onNewTalkerSwitch = binding.onNewTalkerSwitch;
        vibeTypeOnNewTalkerSettingName = binding.vibeTypeOnNewTalkerSettingName;
        vibeOnNewTalkerSwitch = binding.vibeOnNewTalkerSwitch;

        onNewMessageSwitch = binding.onNewMessageSwitch;
        vibeTypeOnNewMessageSettingName = binding.vibeTypeOnNewMessageSettingName;
        vibeOnNewMessageSwitch = binding.vibeOnNewMessageSwitch;

        titleVoiceNotification = binding.titleVoiceNotification;
        titleTalkAutoEnd = binding.titleTalkAutoEnd;
        titleNotifyInForeground = binding.titleNotifyInForeground;

        titleOnNewTalker = binding.titleOnNewTalker;
        titleVibeOnNewTalker = binding.titleVibeOnNewTalker;
        titleVibeTypeOnNewTalker = binding.titleVibeTypeOnNewTalker;

        titleOeNewMessage = binding.titleOeNewMessage;
        titleVibeOnNewMessage = binding.titleVibeOnNewMessage;
        titleVibeTypeOnNewMessage = binding.titleVibeTypeOnNewMessage;

        // Listeners are attached before the setChecked calls below. Any switch whose stored value
        // is on therefore fires its handler once during onCreate, which writes the same value
        // back. For voice notification and talk auto end, that handler also calls the engine.
        voiceNotificationSwitch.setOnCheckedChangeListener(this::voiceNotificationSwitch);
        talkAutoEndSwitch.setOnCheckedChangeListener(this::talkAutoEndSwitch);
        notifyInForegroundSwitch.setOnCheckedChangeListener(this::notifyInForegroundSwitch);

        onNewTalkerSwitch.setOnCheckedChangeListener(this::onNewTalkerSwitch);
        vibeOnNewTalkerSwitch.setOnCheckedChangeListener(this::vibeOnNewTalkerSwitch);

        onNewMessageSwitch.setOnCheckedChangeListener(this::onNewMessageSwitch);
        vibeOnNewMessageSwitch.setOnCheckedChangeListener(this::vibeOnNewMessage);

        binding.backButton.setOnClickListener(v -> finish());
        binding.vibeTypeOnNewTalker.setOnClickListener(v -> onVibeTypeOnNewTalkerClick());
        binding.vibeTypeOnNewMessage.setOnClickListener(v -> onVibeTypeOnNewMessageClick());

        // app must be assigned before the settings reads below and before setChecked can fire the
        // listeners, since both use it.
        app = (AldioApplication) this.getApplication();
        // Phones are locked to portrait; tablets keep free rotation.
        if (!app.isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        vibrationTitle = getResources().getStringArray(R.array.VibrationPatternList);

        // The stored value is cast to int, so it must be an Integer. Any nonzero value shows as
        // on; for example, 2 checks the switch.
        int voiceNotification = (int) app.settings.get("Notification.voiceNotification");
        voiceNotificationSwitch.setChecked(voiceNotification != 0);
        // An enforced switch still shows its stored state, but it is disabled and its title is
        // drawn in grey (160,160,160).
        if (app.settings.isEnforcedSetting("Notification.voiceNotification")) {
            voiceNotificationSwitch.setEnabled(false);
            titleVoiceNotification.setTextColor(Color.rgb(160, 160, 160));
        }

        int notifyInForeground = (int) app.settings.get("Notification.notifyInForeground");
        notifyInForegroundSwitch.setChecked(notifyInForeground != 0);
        if (app.settings.isEnforcedSetting("Notification.notifyInForeground")) {
            notifyInForegroundSwitch.setEnabled(false);
            titleNotifyInForeground.setTextColor(Color.rgb(160, 160, 160));
        }

        int onNewTalker = (int) app.settings.get("Notification.onNewTalker");
        onNewTalkerSwitch.setChecked(onNewTalker != 0);
        if (app.settings.isEnforcedSetting("Notification.onNewTalker")) {
            onNewTalkerSwitch.setEnabled(false);
            titleOnNewTalker.setTextColor(Color.rgb(160, 160, 160));
        }

        int vibeOnNewTalker = (int) app.settings.get("Notification.vibeOnNewTalker");
        vibeOnNewTalkerSwitch.setChecked(vibeOnNewTalker != 0);
        if (app.settings.isEnforcedSetting("Notification.vibeOnNewTalker")) {
            vibeOnNewTalkerSwitch.setEnabled(false);
            titleVibeOnNewTalker.setTextColor(Color.rgb(160, 160, 160));
        }

        // These rows have no switch to disable. When the type is enforced, the title is greyed and
        // the pattern name is tinted light blue (120,180,255). The click handler then refuses to
        // open the dialog.
        vibeTypeOnNewTalker = (int) app.settings.get("Notification.vibeTypeOnNewTalker");
        vibeTypeOnNewTalkerSettingName.setText(vibrationTitle[vibeTypeOnNewTalker]);
        if (app.settings.isEnforcedSetting("Notification.vibeTypeOnNewTalker")) {
            titleVibeTypeOnNewTalker.setTextColor(Color.rgb(160, 160, 160));
            vibeTypeOnNewTalkerSettingName.setTextColor(Color.rgb(120, 180, 255));
        }

        int onNewMessage = (int) app.settings.get("Notification.onNewMessage");
        onNewMessageSwitch.setChecked(onNewMessage != 0);
        if (app.settings.isEnforcedSetting("Notification.onNewMessage")) {
            onNewMessageSwitch.setEnabled(false);
            titleOeNewMessage.setTextColor(Color.rgb(160, 160, 160));
        }

        int vibeOnNewMessage = (int) app.settings.get("Notification.vibeOnNewMessage");
        vibeOnNewMessageSwitch.setChecked(vibeOnNewMessage != 0);
        if (app.settings.isEnforcedSetting("Notification.vibeOnNewMessage")) {
            vibeOnNewMessageSwitch.setEnabled(false);
            titleVibeOnNewMessage.setTextColor(Color.rgb(160, 160, 160));
        }

        vibeTypeOnNewMessage = (int) app.settings.get("Notification.vibeTypeOnNewMessage");
        vibeTypeOnNewMessageSettingName.setText(vibrationTitle[vibeTypeOnNewMessage]);
        if (app.settings.isEnforcedSetting("Notification.vibeTypeOnNewMessage")) {
            titleVibeTypeOnNewMessage.setTextColor(Color.rgb(160, 160, 160));
            vibeTypeOnNewMessageSettingName.setTextColor(Color.rgb(120, 180, 255));
        }

        int talkAutoEnd = (int) app.settings.get("Notification.talkAutoEnd");
        talkAutoEndSwitch.setChecked(talkAutoEnd != 0);
        if (app.settings.isEnforcedSetting("Notification.talkAutoEnd")) {
            talkAutoEndSwitch.setEnabled(false);
            titleTalkAutoEnd.setTextColor(Color.rgb(160, 160, 160));
        }
    }

    /**
     * Saves the flag and applies it to the engine at once. Most other plain switches, except talk
     * auto end, only save.
     */
    void voiceNotificationSwitch(CompoundButton compoundButton, boolean b) {
        app.settings.set("Notification.voiceNotification", b ? 1 : 0);
        app.engine.setVoiceNotificationEnabled(b);
    }

    void notifyInForegroundSwitch(CompoundButton compoundButton, boolean b) {
        app.settings.set("Notification.notifyInForeground", b ? 1 : 0);
    }

    void onNewTalkerSwitch(CompoundButton compoundButton, boolean b) {
        app.settings.set("Notification.onNewTalker", b ? 1 : 0);
    }

    void vibeOnNewTalkerSwitch(CompoundButton compoundButton, boolean b) {
        app.settings.set("Notification.vibeOnNewTalker", b ? 1 : 0);
    }

    void onNewMessageSwitch(CompoundButton compoundButton, boolean b) {
        app.settings.set("Notification.onNewMessage", b ? 1 : 0);
    }

    void vibeOnNewMessage(CompoundButton compoundButton, boolean b) {
        app.settings.set("Notification.vibeOnNewMessage", b ? 1 : 0);
    }

    /**
     * The check is needed because the row itself stays clickable when enforced. The Bundle carries
     * every pattern name, the current index and the path string that onReturnValue later switches
     * on.
     */
    void onVibeTypeOnNewTalkerClick() {
        if (!app.settings.isEnforcedSetting("Notification.vibeTypeOnNewTalker")) {
            DialogFragment dialog = new VibrationPatternDialog();
            Bundle args = new Bundle();
            args.putCharSequenceArray("items", vibrationTitle);
            args.putInt("current", vibeTypeOnNewTalker);
            args.putString("path", "vibeTypeOnNewTalker");
            dialog.setArguments(args);
            // Both rows show their dialog under the same fragment tag.
            dialog.show(this.getSupportFragmentManager(), "VibrationTypeDialog");
        }
    }

    void onVibeTypeOnNewMessageClick() {
        if (!app.settings.isEnforcedSetting("Notification.vibeTypeOnNewMessage")) {
            DialogFragment dialog = new VibrationPatternDialog();
            Bundle args = new Bundle();
            args.putCharSequenceArray("items", vibrationTitle);
            args.putInt("current", vibeTypeOnNewMessage);
            args.putString("path", "vibeTypeOnNewMessage");
            dialog.setArguments(args);
            dialog.show(this.getSupportFragmentManager(), "VibrationTypeDialog");
        }
    }

    void talkAutoEndSwitch(CompoundButton compoundButton, boolean b) {
        app.settings.set("Notification.talkAutoEnd", b ? 1 : 0);
        app.engine.setTalkAutoEndEnabled(b);
    }

    /**
     * The chosen pattern vibrates once as a preview before anything is saved. For example, value 2
     * with "vibeTypeOnNewMessage" stores 2 under Notification.vibeTypeOnNewMessage and shows
     * vibrationTitle[2]. An argument that matches neither path still vibrates but stores nothing.
     */
    public void onReturnValue(int value, String argument) {
        long vibe_pattern[] = VibrationFactory.getInstance().getVibration(value).pattern;
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern a single time with no looping.
        vibrator.vibrate(vibe_pattern, -1);
        switch (argument) {
            case "vibeTypeOnNewTalker": {
                app.settings.set("Notification.vibeTypeOnNewTalker", value);
                vibeTypeOnNewTalker = value;
                vibeTypeOnNewTalkerSettingName.setText(vibrationTitle[value]);
                break;
            }
            case "vibeTypeOnNewMessage": {
                app.settings.set("Notification.vibeTypeOnNewMessage", value);
                vibeTypeOnNewMessage = value;
                vibeTypeOnNewMessageSettingName.setText(vibrationTitle[value]);
                break;
            }
        }
    }
}
