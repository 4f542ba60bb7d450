/*
 * Shows and edits the app's volume settings: on/off sound toggles, level sliders, a master switch,
 * a volume lock switch and a picker for the duplicate volume scale. Each control is backed by a
 * "Volume.*" key in app.settings. onCreate reads every key into a field, disables any control
 * whose key is enforced, fills in the sliders and switches, and only then attaches the listeners
 * and calls redraw. Most later actions take one path: update the field, write it to settings, push
 * it to app.engine, then redraw, which rebuilds icons and number labels from the fields. The
 * fields are the state shared by the click handlers, the slider listener, the picker dialog and
 * redraw.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingVolumeBinding;
import com.prisatra.aldiov2engine.Const;

import java.util.Arrays;
import java.util.List;

public class VolumeSettingActivity extends AppCompatActivity {

    /**
     * Sounds come in pairs: an on/off flag where 0 is off and any other value is on, plus a level
     * shown on a slider and a number label. The slider listener keeps each pair consistent by
     * deriving the flag from the level.
     */
    private int reconnectSound;
    private int reconnectSoundVolume;
    private int reactionSound;
    private int reactionSoundVolume;
    private int receiveBeep;
    private int receiveBeepVolume;
    private int voice;
    private int voiceVolume;
    private int voiceOffHook;
    private int voiceOffHookVolume;
    /**
     * Mic and echo have only a level, with no on/off flag, so moving their sliders to 0 changes no
     * toggle icon.
     */
    private int micVolume;
    private int effectSound;
    private int effectSoundVolume;
    private int alertSound;
    private int alertSoundVolume;
    private int echoSoundVolume;
    /**
     * Percent scale picked from duplicateVolumeCandidates, never from a slider; redraw needs it to
     * be one of those ten values.
     */
    private int duplicateVolume;
    /**
     * -1 means the lock is off; any value from 0 up is the music stream level, as a percentage of
     * its maximum, captured when the lock was switched on.
     */
    private int lockedVolume;
    /**
     * 0 means master sound off, which shows as a checked masterSoundSwitch; any other value means
     * on.
     */
    private int masterSound;
    private int inSpeechAlertSound;
    private int inSpeechAlertVolume;

    AppCompatImageButton buttonReconnect;
    AppCompatImageButton buttonReaction;
    AppCompatImageButton buttonReceive;
    AppCompatImageButton buttonVoice;
    AppCompatImageButton buttonVoiceOffHook;
    AppCompatImageButton buttonEffectSound;
    AppCompatImageButton buttonAlertSound;

    Switch lockVolumeSwitch;
    Switch masterSoundSwitch;

    private AldioApplication app;

    FrameLayout frameLayoutVoiceVolumeOffHook;
    LinearLayout linerLayoutVoiceVolumeOffHook;

    SeekBar seekBarReconnect;
    SeekBar seekBarReaction;
    SeekBar seekBarReceive;
    SeekBar seekBarVoice;
    SeekBar seekBarVoiceOffHook;
    SeekBar seekBarMic;
    SeekBar seekBarEffect;
    SeekBar seekBarAlert;
    SeekBar seekBarEcho;

    TextView scaleReconnect;
    TextView scaleReaction;
    TextView scaleReceiveBeep;
    TextView scaleVoice;
    TextView scaleVoiceOffHock;
    TextView scaleMic;
    TextView scaleEffect;
    TextView scaleAlert;
    TextView scaleEcho;

    TextView scaleDuplicate;

    AppCompatImageButton buttonInSpeechAlertSound;
    SeekBar seekBarInSpeechAlert;
    TextView scaleInSpeechAlert;

    /**
     * Parallel lists: the string at index i labels the value at index i. redraw and the picker
     * dialog both convert between value and label by index, so the two lists must keep the same
     * length and order.
     */
    static private final List<Integer> duplicateVolumeCandidates =
            Arrays.asList(10, 20, 30, 40, 50, 60, 70, 80, 90, 100);
    static private final List<String> duplicateVolumeCandidateDisplays =
            Arrays.asList("10 %", "20 %", "30 %", "40 %", "50 %", "60 %", "70 %", "80 %", "90 %", "100 %");

    /**
     * Loads every setting before attaching the slider listeners, so that setProgress during
     * loading writes nothing back to settings or the engine; the closing redraw then shows the
     * loaded state.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the music stream while this screen is in front, which is the
        // same stream the lock switch reads.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final ActivitySettingVolumeBinding binding
                = ActivitySettingVolumeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Views are copied from the binding into fields so the handlers, the nested listener
        // classes and redraw can reach them after onCreate returns.
        buttonReconnect = binding.reconnectSound;
        buttonReaction = binding.reactionSound;
        buttonReceive = binding.receiveBeep;
        buttonVoice = binding.voice;
        buttonVoiceOffHook = binding.voiceOffHook;
        lockVolumeSwitch = binding.lockVolumeSwitch;
        masterSoundSwitch = binding.masterSoundSwitch;
        buttonEffectSound = binding.effectSound;
        buttonAlertSound = binding.alertSound;
        buttonInSpeechAlertSound = binding.inSpeechAlertSound;

        frameLayoutVoiceVolumeOffHook = binding.frameLayoutVoiceVolumeOffHook;
        linerLayoutVoiceVolumeOffHook = binding.linerLayoutVoiceVolumeOffHook;

        seekBarReconnect = binding.seekBarReconnect;
        seekBarReaction = binding.seekBarReaction;
        seekBarReceive = binding.seekBarReceive;
        seekBarVoice = binding.seekBarVoice;
        seekBarVoiceOffHook = binding.seekBarVoiceOffHook;
        seekBarMic = binding.seekBarMic;
        seekBarEffect = binding.seekBarEffect;
        seekBarAlert = binding.seekBarAlert;
        seekBarEcho = binding.seekBarEcho;
        seekBarInSpeechAlert = binding.seekBarInSpeechAlert;

        scaleReconnect = binding.scaleReconnect;
        scaleReaction = binding.scaleReaction;
        scaleReceiveBeep = binding.scaleReceiveBeep;
        scaleVoice = binding.scaleVoice;
        scaleVoiceOffHock = binding.scaleVoiceOffHock;
        scaleMic = binding.scaleMic;
        scaleEffect = binding.scaleEffect;
        scaleAlert = binding.scaleAlert;
        scaleEcho = binding.scaleEcho;
        scaleDuplicate = binding.scaleDuplicateVolume;
        scaleInSpeechAlert = binding.scaleInSpeechAlert;


        // Back only closes the screen. Every change has already been written to settings at the
        // moment it was made, so nothing is left to save.
        binding.backButton.setOnClickListener(view -> finish());

        buttonReconnect.setOnClickListener(this::onReconnectSound);
        buttonReaction.setOnClickListener(this::onReactionSound);
        buttonReceive.setOnClickListener(this::onReceiveBeep);
        buttonVoice.setOnClickListener(this::onVoice);
        buttonVoiceOffHook.setOnClickListener(this::onVoiceOffHook);
        buttonEffectSound.setOnClickListener(this::onEffectSound);
        buttonAlertSound.setOnClickListener(this::onAlertSound);
        lockVolumeSwitch.setOnCheckedChangeListener(this::onLockVolumeChanged);
        masterSoundSwitch.setOnCheckedChangeListener(this::onMasterSoundChanged);
        buttonInSpeechAlertSound.setOnClickListener(this::onInSpeechAlertSound);

        app = (AldioApplication) getApplication();

        boolean isTablet = app.isTablet;
        // Phones are held in portrait; tablets keep the default orientation handling.
        if(!isTablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // Toggle flags are loaded first. An enforced key disables its button or switch and dims it
        // to 0.33 alpha, so the user cannot flip the stored value.
        reconnectSound = (int) app.settings.get("Volume.reconnectSound");
        if (app.settings.isEnforcedSetting("Volume.reconnectSound")) {
            buttonReconnect.setEnabled(false);
            buttonReconnect.setAlpha(0.33f);
        }
        reactionSound = (int) app.settings.get("Volume.reactionSound");
        if (app.settings.isEnforcedSetting("Volume.reactionSound")) {
            buttonReaction.setEnabled(false);
            buttonReaction.setAlpha(0.33f);
        }
        receiveBeep = (int) app.settings.get("Volume.receiveBeep");
        if (app.settings.isEnforcedSetting("Volume.receiveBeep")) {
            buttonReceive.setEnabled(false);
            buttonReceive.setAlpha(0.33f);
        }
        voice = (int) app.settings.get("Volume.voice");
        if (app.settings.isEnforcedSetting("Volume.voice")) {
            buttonVoice.setEnabled(false);
            buttonVoice.setAlpha(0.33f);
        }
        voiceOffHook = (int) app.settings.get("Volume.voiceOffHook");
        if (app.settings.isEnforcedSetting("Volume.voiceOffHook")) {
            buttonVoiceOffHook.setEnabled(false);
            buttonVoiceOffHook.setAlpha(0.33f);
        }
        masterSound = (int) app.settings.get("Volume.masterSound");
        if (app.settings.isEnforcedSetting("Volume.masterSound")) {
            masterSoundSwitch.setEnabled(false);
            masterSoundSwitch.setAlpha(0.33f);
        }
        effectSound = (int) app.settings.get("Volume.effectSound");
        if (app.settings.isEnforcedSetting("Volume.effectSound")) {
            buttonEffectSound.setEnabled(false);
            buttonEffectSound.setAlpha(0.33f);
        }
        alertSound = (int) app.settings.get("Volume.alertSound");
        if (app.settings.isEnforcedSetting("Volume.alertSound")) {
            buttonAlertSound.setEnabled(false);
            buttonAlertSound.setAlpha(0.33f);
        }
        inSpeechAlertSound = (int) app.settings.get("Volume.inSpeechAlertSound");
        if (app.settings.isEnforcedSetting("Volume.inSpeechAlertSound")) {
            buttonInSpeechAlertSound.setEnabled(false);
            buttonInSpeechAlertSound.setAlpha(0.33f);
        }
        lockedVolume = (int) app.settings.get("Volume.lockedVolume");
        if (app.settings.isEnforcedSetting("Volume.lockedVolume")) {
            lockVolumeSwitch.setEnabled(false);
            lockVolumeSwitch.setAlpha(0.33f);
        }

        // Level keys are loaded next. Each value sets its slider's progress, which SeekBar clamps
        // to its range, while the field keeps the stored number that redraw shows. Enforced
        // sliders are disabled but not dimmed.
        reconnectSoundVolume = (int) app.settings.get("Volume.reconnectSoundVolume");
        seekBarReconnect.setProgress(reconnectSoundVolume);
        if (app.settings.isEnforcedSetting("Volume.reconnectSoundVolume")) {
            seekBarReconnect.setEnabled(false);
        }
        reactionSoundVolume = (int) app.settings.get("Volume.reactionSoundVolume");
        seekBarReaction.setProgress(reactionSoundVolume);
        if (app.settings.isEnforcedSetting("Volume.reactionSoundVolume")) {
            seekBarReaction.setEnabled(false);
        }
        receiveBeepVolume = (int) app.settings.get("Volume.receiveBeepVolume");
        seekBarReceive.setProgress(receiveBeepVolume);
        if (app.settings.isEnforcedSetting("Volume.receiveBeepVolume")) {
            seekBarReceive.setEnabled(false);
        }
        voiceVolume = (int) app.settings.get("Volume.voiceVolume");
        seekBarVoice.setProgress(voiceVolume);
        if (app.settings.isEnforcedSetting("Volume.voiceVolume")) {
            seekBarVoice.setEnabled(false);
        }
        voiceOffHookVolume = (int) app.settings.get("Volume.voiceOffHookVolume");
        seekBarVoiceOffHook.setProgress(voiceOffHookVolume);
        if (app.settings.isEnforcedSetting("Volume.voiceOffHookVolume")) {
            seekBarVoiceOffHook.setEnabled(false);
        }
        micVolume = (int)app.settings.get("Volume.micVolume");
        seekBarMic.setProgress(micVolume);
        if (app.settings.isEnforcedSetting("Volume.micVolume")) {
            seekBarMic.setEnabled(false);
        }
        effectSoundVolume = (int) app.settings.get("Volume.effectSoundVolume");
        seekBarEffect.setProgress(effectSoundVolume);
        if (app.settings.isEnforcedSetting("Volume.effectSoundVolume")) {
            seekBarEffect.setEnabled(false);
        }
        alertSoundVolume = (int) app.settings.get("Volume.alertSoundVolume");
        seekBarAlert.setProgress(alertSoundVolume);
        if (app.settings.isEnforcedSetting("Volume.alertSoundVolume")) {
            seekBarAlert.setEnabled(false);
        }
        echoSoundVolume = (int) app.settings.get("Volume.echoSoundVolume");
        seekBarEcho.setProgress(echoSoundVolume);
        if (app.settings.isEnforcedSetting("Volume.echoSoundVolume")) {
            seekBarEcho.setEnabled(false);
        }
        // The duplicate volume has no slider; its label is the tap target for the picker.
        // Disabling and dimming the label therefore keeps its click listener from opening the
        // dialog.
        duplicateVolume = (int) app.settings.get("Volume.duplicateVolume");
        if (app.settings.isEnforcedSetting("Volume.duplicateVolume")) {
            scaleDuplicate.setEnabled(false);
            scaleDuplicate.setAlpha(0.33f);
        }
        inSpeechAlertVolume = (int) app.settings.get("Volume.inSpeechAlertVolume");
        seekBarInSpeechAlert.setProgress(inSpeechAlertVolume);
        if (app.settings.isEnforcedSetting("Volume.inSpeechAlertVolume")) {
            seekBarInSpeechAlert.setEnabled(false);
        }

        // The lock listener is detached while the stored state is shown, so loading does not
        // replace the stored lockedVolume. It is attached again right after.
        lockVolumeSwitch.setOnCheckedChangeListener(null);
        // Any lockedVolume of 0 or more, including 0, shows as locked; only negative values show
        // as unlocked.
        lockVolumeSwitch.setChecked(lockedVolume < 0 ? false : true);
        lockVolumeSwitch.setOnCheckedChangeListener(this::onLockVolumeChanged);
        // The master switch is inverted. Checked means masterSound is 0, and onMasterSoundChanged
        // then passes false to setMasterEnabled. Its listener stays attached, so if this changes the
        // switch's state, the listener runs and writes the setting and the engine state.
        masterSoundSwitch.setChecked(masterSound == 0 ? true : false);

        // Each slider gets its own listener instance, but all of them share one class that tells
        // the sliders apart by identity.
        seekBarReconnect.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
        seekBarReaction.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
        seekBarReceive.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
        seekBarVoice.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
        seekBarVoiceOffHook.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
        seekBarMic.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
        seekBarEffect.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
        seekBarAlert.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
        seekBarEcho.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());
        scaleDuplicate.setOnClickListener(new MyScaleDuplicateClickListener());
        seekBarInSpeechAlert.setOnSeekBarChangeListener((new MyOnSeekBarChangeListener()));

        // From Android 10 (API 29) onward both off-hook rows are hidden. Their settings are still
        // loaded and their listeners are still attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            frameLayoutVoiceVolumeOffHook.setVisibility(View.GONE);
            linerLayoutVoiceVolumeOffHook.setVisibility(View.GONE);
        } else {
            frameLayoutVoiceVolumeOffHook.setVisibility(View.VISIBLE);
            linerLayoutVoiceVolumeOffHook.setVisibility(View.VISIBLE);
        }

        redraw();
    }

    /**
     * Rebuilds every icon and number label from the fields only, without touching settings or the
     * engine, so it can be called after any change. An icon shows sound_off only when its flag is
     * exactly 0. Text colours are not set here, so a colour chosen by the slider listener stays in
     * place.
     */
    private void redraw() {
        buttonReconnect.setImageResource(reconnectSound == 0 ? R.drawable.sound_off : R.drawable.sound_on);
        buttonReaction.setImageResource(reactionSound == 0 ? R.drawable.sound_off : R.drawable.sound_on);
        buttonReceive.setImageResource(receiveBeep == 0 ? R.drawable.sound_off : R.drawable.sound_on);
        buttonVoice.setImageResource(voice == 0 ? R.drawable.sound_off : R.drawable.sound_on);
        buttonVoiceOffHook.setImageResource(voiceOffHook == 0 ? R.drawable.sound_off : R.drawable.sound_on);
        buttonEffectSound.setImageResource(effectSound == 0 ? R.drawable.sound_off : R.drawable.sound_on);
        buttonAlertSound.setImageResource(alertSound == 0 ? R.drawable.sound_off : R.drawable.sound_on);
        buttonInSpeechAlertSound.setImageResource(inSpeechAlertSound == 0 ? R.drawable.sound_off : R.drawable.sound_on);

        scaleReconnect.setText(String.valueOf(reconnectSoundVolume));
        scaleReaction.setText(String.valueOf(reactionSoundVolume));
        scaleReceiveBeep.setText(String.valueOf(receiveBeepVolume));
        scaleVoice.setText(String.valueOf(voiceVolume));
        scaleVoiceOffHock.setText(String.valueOf(voiceOffHookVolume));
        scaleMic.setText(String.valueOf(micVolume));
        scaleEffect.setText(String.valueOf(effectSoundVolume));
        scaleAlert.setText(String.valueOf(alertSoundVolume));
        scaleEcho.setText(String.valueOf(echoSoundVolume));
        scaleInSpeechAlert.setText(String.valueOf(inSpeechAlertVolume));

        // Maps the value to its label through the candidate index; for example, 40 is at index 3,
        // giving "40 %". A value outside the list, such as 45, gives indexOf -1, and get(-1)
        // throws IndexOutOfBoundsException.
        scaleDuplicate.setText(duplicateVolumeCandidateDisplays.get(duplicateVolumeCandidates.indexOf(duplicateVolume)));
    }

    /**
     * Flips the flag: 0 becomes 1, and any other value, for example a stored 2, becomes 0.
     */
    public void onReconnectSound(View view) {
        reconnectSound = reconnectSound == 0 ? 1 : 0;
        setReconnectSound();
    }

    /**
     * Persists the reconnect flag and turns the engine's Offline system sound on or off to match.
     * The slider listener also calls this after it has derived the flag from the level.
     */
    private void setReconnectSound() {
        app.settings.set("Volume.reconnectSound", reconnectSound);
        boolean enabled = reconnectSound != 0;
        app.engine.enableSystemSound(Const.SystemSoundType.Offline, enabled);
        redraw();
    }

    public void onReactionSound(View view) {
        reactionSound = reactionSound == 0 ? 1 : 0;
        setReactionSound();
    }

    /**
     * One flag drives the engine's reaction switch together with eight system sound types. The
     * slider sets volumes for seven of these types, because Fail gets only the enable state here.
     */
    private void setReactionSound() {
        app.settings.set("Volume.reactionSound", reactionSound);
        boolean enabled = reactionSound != 0;
        app.engine.setReactionEnabled(enabled);
        app.engine.enableSystemSound(Const.SystemSoundType.NormalAcquireSuccess, enabled);
        app.engine.enableSystemSound(Const.SystemSoundType.PrivateAcquireSuccess, enabled);
        app.engine.enableSystemSound(Const.SystemSoundType.SecondaryAcquireSuccess, enabled);
        app.engine.enableSystemSound(Const.SystemSoundType.Release, enabled);
        app.engine.enableSystemSound(Const.SystemSoundType.AcquireBusy, enabled);
        app.engine.enableSystemSound(Const.SystemSoundType.Nfc, enabled);
        app.engine.enableSystemSound(Const.SystemSoundType.Fail, enabled);
        app.engine.enableSystemSound(Const.SystemSoundType.FixedPhraseSend, enabled);
        redraw();
    }

    public void onReceiveBeep(View view) {
        receiveBeep = receiveBeep == 0 ? 1 : 0;
        setReceiveBeep();
    }

    /**
     * The receive flag covers three system sound types at once: Acquired, PeerAcquired and
     * Released.
     */
    private void setReceiveBeep() {
        app.settings.set("Volume.receiveBeep", receiveBeep);
        boolean enabled = receiveBeep != 0;
        app.engine.enableSystemSound(Const.SystemSoundType.Acquired, enabled);
        app.engine.enableSystemSound(Const.SystemSoundType.PeerAcquired, enabled);
        app.engine.enableSystemSound(Const.SystemSoundType.Released, enabled);
        redraw();
    }

    public void onVoice(View view) {
        voice = voice == 0 ? 1 : 0;
        setVoice();
    }

    /**
     * Persists the voice flag and passes it to the engine as a boolean, with 0 as false.
     */
    private void setVoice() {
        app.settings.set("Volume.voice", voice);
        boolean enabled = voice != 0;
        app.engine.setVoiceEnabled(enabled);
        redraw();
    }

    public void onVoiceOffHook(View view) {
        voiceOffHook = voiceOffHook == 0 ? 1 : 0;
        setVoiceOffHook();
    }

    /**
     * Used on every API level, even though its controls are hidden from Android 10 (API 29)
     * onward.
     */
    private void setVoiceOffHook() {
        app.settings.set("Volume.voiceOffHook", voiceOffHook);
        boolean enabled = voiceOffHook != 0;
        app.engine.setVoiceOffHookEnabled(enabled);
        redraw();
    }

    /**
     * Checking the switch captures the current music stream level as an integer percentage; for
     * example, level 7 of a maximum of 15 gives 700 / 15 = 46. Unchecking stores -1, which
     * onCreate reads back as unchecked. Only settings are written: the engine and redraw are not
     * involved.
     */
    void onLockVolumeChanged(CompoundButton buttonView,
                             boolean isChecked) {
        if (isChecked) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            lockedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } else {
            lockedVolume = -1;
        }
        app.settings.set("Volume.lockedVolume", lockedVolume);
    }

    /**
     * Stores the inverted master value and sends it to the engine. There is no icon for it, so
     * redraw is not called.
     */
    void onMasterSoundChanged(CompoundButton buttonView,
                              boolean isChecked)  {
        masterSound = isChecked ? 0 : 1;
        app.settings.set("Volume.masterSound", masterSound);
        boolean enabled = masterSound == 0 ? false : true;
        app.engine.setMasterEnabled(enabled);
    }

    /**
     * Same toggle rule as onReconnectSound, applied to the effect flag.
     */
    public void onEffectSound(View view) {
        effectSound = effectSound == 0 ? 1 : 0;
        setEffectSound();
    }

    /**
     * Same toggle rule, applied to the flag for the InSpeechAlert system sound.
     */
    public void onInSpeechAlertSound(View view) {
        inSpeechAlertSound = inSpeechAlertSound == 0 ? 1 : 0;
        setInSpeechAlertSound();
    }

    private void setEffectSound() {
        app.settings.set("Volume.effectSound", effectSound);
        boolean enabled = effectSound != 0;
        app.engine.setEffectEnabled(enabled);
        redraw();
    }

    /**
     * Same toggle rule, applied to the alert flag.
     */
    public void onAlertSound(View view) {
        alertSound = alertSound == 0 ? 1 : 0;
        setAlertSound();
    }

    private void setAlertSound() {
        app.settings.set("Volume.alertSound", alertSound);
        boolean enabled = alertSound != 0;
        app.engine.setAlertEnabled(enabled);
        redraw();
    }

    /**
     * Called only from the picker's OK button. It persists the chosen percent, passes it to the
     * engine as the duplicate volume scale, then redraws the label.
     */
    private void setDuplicateVolume() {
        app.settings.set("Volume.duplicateVolume", duplicateVolume);
        app.engine.setDuplicateVolumeScale(duplicateVolume);
        redraw();
    }

    private void setInSpeechAlertSound() {
        app.settings.set("Volume.inSpeechAlertSound", inSpeechAlertSound);
        boolean enabled = inSpeechAlertSound != 0;
        app.engine.enableSystemSound(Const.SystemSoundType.InSpeechAlert, enabled);
        redraw();
    }

    /**
     * Handles every level slider by comparing the SeekBar reference against the fields. fromUser
     * is ignored, so a progress set from code after onCreate is handled like a drag. Each step
     * writes settings and calls the engine, so one drag produces many writes. A level of 0 turns
     * the matching flag off, and any positive level turns it on, so dragging a muted sound above 0
     * unmutes it.
     */
    class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // For example, progress 0 sets reconnectSound to 0 and setReconnectSound disables the
            // Offline sound; progress 5 sets it to 1 and enables the sound again.
            if (seekBar == seekBarReconnect) {
                reconnectSoundVolume = progress;
                app.settings.set("Volume.reconnectSoundVolume", reconnectSoundVolume);
                app.engine.setSystemSoundVolume(Const.SystemSoundType.Offline, reconnectSoundVolume);
                if(reconnectSoundVolume == 0){
                    reconnectSound = 0;
                }else{
                    reconnectSound = 1;
                }
                setReconnectSound();
            } else if (seekBar == seekBarReaction) {
                // The one reaction level feeds the engine's reaction volume and seven system sound
                // types.
                reactionSoundVolume = progress;
                app.settings.set("Volume.reactionSoundVolume", reactionSoundVolume);
                app.engine.setReactionVolume(reactionSoundVolume);
                app.engine.setSystemSoundVolume(Const.SystemSoundType.NormalAcquireSuccess, reactionSoundVolume);
                app.engine.setSystemSoundVolume(Const.SystemSoundType.PrivateAcquireSuccess, reactionSoundVolume);
                app.engine.setSystemSoundVolume(Const.SystemSoundType.SecondaryAcquireSuccess, reactionSoundVolume);
                app.engine.setSystemSoundVolume(Const.SystemSoundType.Release, reactionSoundVolume);
                app.engine.setSystemSoundVolume(Const.SystemSoundType.AcquireBusy, reactionSoundVolume);
                app.engine.setSystemSoundVolume(Const.SystemSoundType.Nfc, reactionSoundVolume);
                app.engine.setSystemSoundVolume(Const.SystemSoundType.FixedPhraseSend, reactionSoundVolume);
                if(reactionSoundVolume == 0){
                    reactionSound = 0;
                }else{
                    reactionSound = 1;
                }
                setReactionSound();
            } else if (seekBar == seekBarReceive) {
                receiveBeepVolume = progress;
                app.settings.set("Volume.receiveBeepVolume", receiveBeepVolume);
                app.engine.setSystemSoundVolume(Const.SystemSoundType.Acquired, receiveBeepVolume);
                app.engine.setSystemSoundVolume(Const.SystemSoundType.PeerAcquired, receiveBeepVolume);
                app.engine.setSystemSoundVolume(Const.SystemSoundType.Released, receiveBeepVolume);
                if(receiveBeepVolume == 0){
                    receiveBeep = 0;
                }else{
                    receiveBeep = 1;
                }
                setReceiveBeep();
            } else if (seekBar == seekBarVoice) {
                voiceVolume = progress;
                app.settings.set("Volume.voiceVolume", voiceVolume);
                app.engine.setVoiceVolume(voiceVolume);
                // The label turns red above 100 and stays dark gray from 0 to 100. The colour is
                // set before setVoice runs redraw, and because redraw sets only the text, the
                // colour is kept.
                if(voiceVolume == 0){
                    voice = 0;
                    scaleVoice.setTextColor(getResources().getColor(R.color.dark_gray));
                }else{
                    voice = 1;
                    if(voiceVolume > 100){
                        scaleVoice.setTextColor(getResources().getColor(R.color.red));
                    }else{
                        scaleVoice.setTextColor(getResources().getColor(R.color.dark_gray));
                    }
                }
                setVoice();
            } else if (seekBar == seekBarVoiceOffHook) {
                // Same rules as the voice slider, applied to the off-hook level and its flag.
                voiceOffHookVolume = progress;
                app.settings.set("Volume.voiceOffHookVolume", voiceOffHookVolume);
                app.engine.setVoiceOffHookVolume(voiceOffHookVolume);
                if(voiceOffHookVolume == 0){
                    voiceOffHook = 0;
                    scaleVoiceOffHock.setTextColor(getResources().getColor(R.color.dark_gray));
                }else{
                    voiceOffHook = 1;
                    if(voiceOffHookVolume > 100){
                        scaleVoiceOffHock.setTextColor(getResources().getColor(R.color.red));
                    }else{
                        scaleVoiceOffHock.setTextColor(getResources().getColor(R.color.dark_gray));
                    }
                }
                setVoiceOffHook();
            } else if (seekBar == seekBarMic) {
                // Mic has no flag, so 0 mutes nothing here; only the engine level and the label
                // colour change before redraw.
                micVolume = progress;
                app.settings.set("Volume.micVolume", micVolume);
                app.engine.setMicVolume(micVolume);
                if(micVolume > 100){
                    scaleMic.setTextColor(getResources().getColor(R.color.red));
                }else{
                    scaleMic.setTextColor(getResources().getColor(R.color.dark_gray));
                }
                redraw();
            } else if (seekBar == seekBarEffect) {
                effectSoundVolume = progress;
                app.settings.set("Volume.effectSoundVolume", effectSoundVolume);
                app.engine.setEffectVolume(effectSoundVolume);
                if(effectSoundVolume == 0){
                    effectSound = 0;
                }else{
                    effectSound = 1;
                }
                setEffectSound();
            } else if (seekBar == seekBarAlert) {
                // Same level-to-flag rule as reconnect, applied to the alert sound.
                alertSoundVolume = progress;
                app.settings.set("Volume.alertSoundVolume", alertSoundVolume);
                app.engine.setAlertVolume(alertSoundVolume);
                if(alertSoundVolume == 0){
                    alertSound = 0;
                }else{
                    alertSound = 1;
                }
                setAlertSound();
            } else if (seekBar == seekBarEcho) {
                // Echo has no flag, so only the level is stored and sent before redraw.
                echoSoundVolume = progress;
                app.settings.set("Volume.echoSoundVolume", echoSoundVolume);
                app.engine.setEchoVolume(echoSoundVolume);
                redraw();
            } else if (seekBar == seekBarInSpeechAlert) {
                // Same level-to-flag rule, applied to the InSpeechAlert system sound.
                inSpeechAlertVolume = progress;
                app.settings.set("Volume.inSpeechAlertVolume", inSpeechAlertVolume);
                app.engine.setSystemSoundVolume(Const.SystemSoundType.InSpeechAlert, inSpeechAlertVolume);
                if(inSpeechAlertVolume == 0){
                    inSpeechAlertSound = 0;
                }else{
                    inSpeechAlertSound= 1;
                }
                setInSpeechAlertSound();
            }
        }

        /**
         * Start and end of a touch need no handling, because all work happens on each progress
         * change.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }


    /**
     * Opens a dialog with a wheel of the ten percent labels. The value changes only when OK is
     * pressed.
     */
    class MyScaleDuplicateClickListener implements View.OnClickListener {
        public void onClick(View v) {

            final Dialog dialog = new Dialog(VolumeSettingActivity.this);
            dialog.setContentView(R.layout.dialog_select_picker);


            final WheelView wheelView = dialog.findViewById(R.id.wheel_view);

            // The wheel shows the display strings; the selected position is turned back into a
            // number through duplicateVolumeCandidates at the same index.
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(duplicateVolumeCandidateDisplays);
            wheelView.setAdapter(adapter);
            wheelView.setCyclic(false);
            wheelView.setTextSize(23);
            wheelView.setItemsVisibleCount(5);

            // Preselects the wheel at the index of the current value, so OK pressed without
            // scrolling keeps the same percent.
            int currentIndex = duplicateVolumeCandidates.indexOf(duplicateVolume);
            wheelView.setCurrentItem(currentIndex);

            final Button okButton = dialog.findViewById(R.id.okButton);
            // Reads the wheel position, maps it to its candidate, persists the value and sends it
            // to the engine through setDuplicateVolume, then closes the dialog.
            okButton.setOnClickListener(v1 -> {
                        duplicateVolume = duplicateVolumeCandidates.get(wheelView.getCurrentItem());
                        setDuplicateVolume();
                        dialog.dismiss();
                    }
            );
            // Cancel and the close icon both dismiss the dialog and leave duplicateVolume
            // unchanged.
            final Button cancelButton = dialog.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(view -> dialog.dismiss());
            final ImageButton imageButton = dialog.findViewById(R.id.closeButton);
            imageButton.setOnClickListener(view -> dialog.dismiss());
            dialog.show();
        }
    }
}
