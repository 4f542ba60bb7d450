/*
 * Binds the views of the activity_setting_volume layout to typed fields, so calling code can reach
 * each control without looking it up again. A caller either inflates the layout through one of the
 * two inflate methods, which both end in bind, or passes an already inflated root straight to
 * bind. bind looks up every child view by resource id, stops at the first one it cannot find and
 * throws, and otherwise hands them all to the private constructor. The constructor stores each
 * view in a public final field and keeps the root for getRoot, so a binding holds the same
 * references for its whole life.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

/**
 * The type Activity setting volume binding.
 */
public final class ActivitySettingVolumeBinding implements ViewBinding {
    /**
     * Root of the inflated layout, exposed only through getRoot; bind fills it by casting the view
     * it receives to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public field below holds a view that bind found by id under the root. All are final and
     * set once in the constructor, so code can use them directly without null checks.
     */
    @NonNull
    public final AppCompatImageButton alertSound;

    @NonNull
    public final AppCompatImageButton backButton;

    @NonNull
    public final AppCompatImageButton echoSound;

    @NonNull
    public final AppCompatImageButton effectSound;

    /**
     * The declared field type fixes what bind expects at this id: if the layout put a view of
     * another class there, the assignment in bind would fail with a ClassCastException rather than
     * returning null.
     */
    @NonNull
    public final FrameLayout frameLayoutVoiceVolumeOffHook;

    @NonNull
    public final AppCompatImageButton inSpeechAlertSound;

    @NonNull
    public final LinearLayout linerLayoutVoiceVolumeOffHook;

    /**
     * The binding only holds references and registers no listeners, so reading or reacting to a
     * switch's checked state is left to the code that owns the binding.
     */
    @NonNull
    public final Switch lockVolumeSwitch;

    @NonNull
    public final Switch masterSoundSwitch;

    @NonNull
    public final AppCompatImageButton mic;

    @NonNull
    public final AppCompatImageButton reactionSound;

    @NonNull
    public final AppCompatImageButton receiveBeep;

    @NonNull
    public final AppCompatImageButton reconnectSound;

    /**
     * TextView fields take their names from ids such as scale_alert, with each underscore dropped
     * and the next letter capitalised, so scale_alert becomes scaleAlert.
     */
    @NonNull
    public final TextView rootSettingTitle;

    @NonNull
    public final TextView scaleAlert;

    @NonNull
    public final TextView scaleDuplicateVolume;

    @NonNull
    public final TextView scaleEcho;

    @NonNull
    public final TextView scaleEffect;

    @NonNull
    public final TextView scaleInSpeechAlert;

    @NonNull
    public final TextView scaleMic;

    @NonNull
    public final TextView scaleReaction;

    @NonNull
    public final TextView scaleReceiveBeep;

    @NonNull
    public final TextView scaleReconnect;

    @NonNull
    public final TextView scaleVoice;

    @NonNull
    public final TextView scaleVoiceOffHock;

    /**
     * SeekBar fields, each matched to an id starting with seekBar; bind only looks them up, so
     * their range and progress come from the layout or from the calling code.
     */
    @NonNull
    public final SeekBar seekBarAlert;

    @NonNull
    public final SeekBar seekBarEcho;

    @NonNull
    public final SeekBar seekBarEffect;

    @NonNull
    public final SeekBar seekBarInSpeechAlert;

    @NonNull
    public final SeekBar seekBarMic;

    @NonNull
    public final SeekBar seekBarReaction;

    @NonNull
    public final SeekBar seekBarReceive;

    @NonNull
    public final SeekBar seekBarReconnect;

    @NonNull
    public final SeekBar seekBarVoice;

    @NonNull
    public final SeekBar seekBarVoiceOffHook;

    @NonNull
    public final TextView titleDuplicateVolume;

    @NonNull
    public final TextView titleLockVolume;

    @NonNull
    public final TextView titleMasterSound;

    @NonNull
    public final AppCompatImageButton voice;

    @NonNull
    public final AppCompatImageButton voiceOffHook;

    /**
     * Private, so bind is the only way to build a binding. Many parameters share a type, so the
     * argument order in bind must match this list exactly; swapping two of the same type would
     * still compile but bind the wrong views.
     */
    private ActivitySettingVolumeBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageButton alertSound,
                                         @NonNull AppCompatImageButton backButton,
                                         @NonNull AppCompatImageButton echoSound,
                                         @NonNull AppCompatImageButton effectSound,
                                         @NonNull FrameLayout frameLayoutVoiceVolumeOffHook,
                                         @NonNull AppCompatImageButton inSpeechAlertSound,
                                         @NonNull LinearLayout linerLayoutVoiceVolumeOffHook,
                                         @NonNull Switch lockVolumeSwitch, @NonNull Switch masterSoundSwitch,
                                         @NonNull AppCompatImageButton mic,
                                         @NonNull AppCompatImageButton reactionSound,
                                         @NonNull AppCompatImageButton receiveBeep,
                                         @NonNull AppCompatImageButton reconnectSound,
                                         @NonNull TextView rootSettingTitle, @NonNull TextView scaleAlert,
                                         @NonNull TextView scaleDuplicateVolume, @NonNull TextView scaleEcho,
                                         @NonNull TextView scaleEffect, @NonNull TextView scaleInSpeechAlert,
                                         @NonNull TextView scaleMic, @NonNull TextView scaleReaction,
                                         @NonNull TextView scaleReceiveBeep, @NonNull TextView scaleReconnect,
                                         @NonNull TextView scaleVoice, @NonNull TextView scaleVoiceOffHock,
                                         @NonNull SeekBar seekBarAlert, @NonNull SeekBar seekBarEcho,
                                         @NonNull SeekBar seekBarEffect, @NonNull SeekBar seekBarInSpeechAlert,
                                         @NonNull SeekBar seekBarMic, @NonNull SeekBar seekBarReaction,
                                         @NonNull SeekBar seekBarReceive, @NonNull SeekBar seekBarReconnect,
                                         @NonNull SeekBar seekBarVoice, @NonNull SeekBar seekBarVoiceOffHook,
                                         @NonNull TextView titleDuplicateVolume, @NonNull TextView titleLockVolume,
                                         @NonNull TextView titleMasterSound, @NonNull AppCompatImageButton voice,
                                         @NonNull AppCompatImageButton voiceOffHook) {
        // Kept for getRoot; the other assignments copy each looked-up view into its field one to
        // one.
        this.rootView = rootView;
        this.alertSound = alertSound;
        this.backButton = backButton;
        this.echoSound = echoSound;
        this.effectSound = effectSound;
        this.frameLayoutVoiceVolumeOffHook = frameLayoutVoiceVolumeOffHook;
        this.inSpeechAlertSound = inSpeechAlertSound;
        this.linerLayoutVoiceVolumeOffHook = linerLayoutVoiceVolumeOffHook;
        this.lockVolumeSwitch = lockVolumeSwitch;
        this.masterSoundSwitch = masterSoundSwitch;
        this.mic = mic;
        this.reactionSound = reactionSound;
        this.receiveBeep = receiveBeep;
        this.reconnectSound = reconnectSound;
        this.rootSettingTitle = rootSettingTitle;
        this.scaleAlert = scaleAlert;
        this.scaleDuplicateVolume = scaleDuplicateVolume;
        this.scaleEcho = scaleEcho;
        this.scaleEffect = scaleEffect;
        this.scaleInSpeechAlert = scaleInSpeechAlert;
        this.scaleMic = scaleMic;
        this.scaleReaction = scaleReaction;
        this.scaleReceiveBeep = scaleReceiveBeep;
        this.scaleReconnect = scaleReconnect;
        this.scaleVoice = scaleVoice;
        this.scaleVoiceOffHock = scaleVoiceOffHock;
        this.seekBarAlert = seekBarAlert;
        this.seekBarEcho = seekBarEcho;
        this.seekBarEffect = seekBarEffect;
        this.seekBarInSpeechAlert = seekBarInSpeechAlert;
        this.seekBarMic = seekBarMic;
        this.seekBarReaction = seekBarReaction;
        this.seekBarReceive = seekBarReceive;
        this.seekBarReconnect = seekBarReconnect;
        this.seekBarVoice = seekBarVoice;
        this.seekBarVoiceOffHook = seekBarVoiceOffHook;
        this.titleDuplicateVolume = titleDuplicateVolume;
        this.titleLockVolume = titleLockVolume;
        this.titleMasterSound = titleMasterSound;
        this.voice = voice;
        this.voiceOffHook = voiceOffHook;
    }

    /**
     * Narrows the View return type of ViewBinding to LinearLayout, so callers get the root's real
     * class without a cast.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent and no attaching, so the inflated root is returned on its own, for
     * example for setContentView.
     */
    @NonNull
    public static ActivitySettingVolumeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With a parent, the inflater uses it to build the root's layout parameters. When
     * attachToParent is true the parent must not be null, since parent.addView is then called on
     * it and would throw NullPointerException.
     */
    @NonNull
    public static ActivitySettingVolumeBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false here: with true the inflater would return the parent rather than the
        // layout root, and bind would then be handed the wrong view.
        View root = inflater.inflate(R.layout.activity_setting_volume, parent, false);
        if (attachToParent) {
            // Attaching by hand after inflating keeps root pointing at the layout's own root while
            // still adding it to the parent when asked.
            parent.addView(root);
        }
        // Lookup runs on the inflated root's own subtree, so attaching it to a parent first does
        // not change what bind finds.
        return bind(root);
    }

    /**
     * Finds all 40 child views under rootView by id, in a fixed order, and builds the binding from
     * them. rootView itself must be a LinearLayout; that cast happens only after every lookup
     * succeeds.
     */
    @NonNull
    public static ActivitySettingVolumeBinding bind(@NonNull View rootView) {
        // Every view is required; the first one not found is reported by its resource name.
        int id;
        // Labelled block: the block ends in a return, so the code after it runs only when a failed
        // lookup breaks out.
        missingId: {
            // id is set before each lookup, so after a break it still names the view that failed.
            // For example, if alertSound and backButton are found but echoSound is not, id is
            // R.id.echoSound and the message names that resource.
            id = R.id.alertSound;
            // findChildViewById searches below rootView and returns null when nothing there has
            // the id; that null is the only failure signal checked here.
            AppCompatImageButton alertSound = ViewBindings.findChildViewById(rootView, R.id.alertSound);
            if (alertSound == null) {
                break missingId;
            }
            id = R.id.backButton;
            AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, R.id.backButton);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.echoSound;
            AppCompatImageButton echoSound = ViewBindings.findChildViewById(rootView, R.id.echoSound);
            if (echoSound == null) {
                break missingId;
            }
            id = R.id.effectSound;
            AppCompatImageButton effectSound = ViewBindings.findChildViewById(rootView, R.id.effectSound);
            if (effectSound == null) {
                break missingId;
            }
            // Container views are looked up the same way as controls; they count as required too.
            id = R.id.frameLayoutVoiceVolumeOffHook;
            FrameLayout frameLayoutVoiceVolumeOffHook = ViewBindings.findChildViewById(rootView, R.id.frameLayoutVoiceVolumeOffHook);
            if (frameLayoutVoiceVolumeOffHook == null) {
                break missingId;
            }
            id = R.id.inSpeechAlertSound;
            AppCompatImageButton inSpeechAlertSound = ViewBindings.findChildViewById(rootView, R.id.inSpeechAlertSound);
            if (inSpeechAlertSound == null) {
                break missingId;
            }
            id = R.id.linerLayoutVoiceVolumeOffHook;
            LinearLayout linerLayoutVoiceVolumeOffHook = ViewBindings.findChildViewById(rootView, R.id.linerLayoutVoiceVolumeOffHook);
            if (linerLayoutVoiceVolumeOffHook == null) {
                break missingId;
            }
            id = R.id.lockVolumeSwitch;
            Switch lockVolumeSwitch = ViewBindings.findChildViewById(rootView, R.id.lockVolumeSwitch);
            if (lockVolumeSwitch == null) {
                break missingId;
            }
            id = R.id.masterSoundSwitch;
            Switch masterSoundSwitch = ViewBindings.findChildViewById(rootView, R.id.masterSoundSwitch);
            if (masterSoundSwitch == null) {
                break missingId;
            }
            id = R.id.mic;
            AppCompatImageButton mic = ViewBindings.findChildViewById(rootView, R.id.mic);
            if (mic == null) {
                break missingId;
            }
            id = R.id.reactionSound;
            AppCompatImageButton reactionSound = ViewBindings.findChildViewById(rootView, R.id.reactionSound);
            if (reactionSound == null) {
                break missingId;
            }
            id = R.id.receiveBeep;
            AppCompatImageButton receiveBeep = ViewBindings.findChildViewById(rootView, R.id.receiveBeep);
            if (receiveBeep == null) {
                break missingId;
            }
            id = R.id.reconnectSound;
            AppCompatImageButton reconnectSound = ViewBindings.findChildViewById(rootView, R.id.reconnectSound);
            if (reconnectSound == null) {
                break missingId;
            }
            id = R.id.rootSettingTitle;
            TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, R.id.rootSettingTitle);
            if (rootSettingTitle == null) {
                break missingId;
            }
            // From here on several resource ids use underscores, while the local variables and
            // fields use camelCase names.
            id = R.id.scale_alert;
            TextView scaleAlert = ViewBindings.findChildViewById(rootView, R.id.scale_alert);
            if (scaleAlert == null) {
                break missingId;
            }
            id = R.id.scale_duplicateVolume;
            TextView scaleDuplicateVolume = ViewBindings.findChildViewById(rootView, R.id.scale_duplicateVolume);
            if (scaleDuplicateVolume == null) {
                break missingId;
            }
            id = R.id.scale_echo;
            TextView scaleEcho = ViewBindings.findChildViewById(rootView, R.id.scale_echo);
            if (scaleEcho == null) {
                break missingId;
            }
            id = R.id.scale_effect;
            TextView scaleEffect = ViewBindings.findChildViewById(rootView, R.id.scale_effect);
            if (scaleEffect == null) {
                break missingId;
            }
            id = R.id.scale_in_speech_alert;
            TextView scaleInSpeechAlert = ViewBindings.findChildViewById(rootView, R.id.scale_in_speech_alert);
            if (scaleInSpeechAlert == null) {
                break missingId;
            }
            id = R.id.scale_mic;
            TextView scaleMic = ViewBindings.findChildViewById(rootView, R.id.scale_mic);
            if (scaleMic == null) {
                break missingId;
            }
            id = R.id.scale_reaction;
            TextView scaleReaction = ViewBindings.findChildViewById(rootView, R.id.scale_reaction);
            if (scaleReaction == null) {
                break missingId;
            }
            id = R.id.scale_receiveBeep;
            TextView scaleReceiveBeep = ViewBindings.findChildViewById(rootView, R.id.scale_receiveBeep);
            if (scaleReceiveBeep == null) {
                break missingId;
            }
            id = R.id.scale_reconnect;
            TextView scaleReconnect = ViewBindings.findChildViewById(rootView, R.id.scale_reconnect);
            if (scaleReconnect == null) {
                break missingId;
            }
            id = R.id.scale_voice;
            TextView scaleVoice = ViewBindings.findChildViewById(rootView, R.id.scale_voice);
            if (scaleVoice == null) {
                break missingId;
            }
            // Resource id and field both use the spelling OffHock, unlike the OffHook used by the
            // ids around it; they must stay in step with the layout as they are.
            id = R.id.scale_voiceOffHock;
            TextView scaleVoiceOffHock = ViewBindings.findChildViewById(rootView, R.id.scale_voiceOffHock);
            if (scaleVoiceOffHock == null) {
                break missingId;
            }
            // Later views are checked only if every earlier one was found, so a layout missing
            // several views reports just the first of them in this order.
            id = R.id.seekBarAlert;
            SeekBar seekBarAlert = ViewBindings.findChildViewById(rootView, R.id.seekBarAlert);
            if (seekBarAlert == null) {
                break missingId;
            }
            id = R.id.seekBarEcho;
            SeekBar seekBarEcho = ViewBindings.findChildViewById(rootView, R.id.seekBarEcho);
            if (seekBarEcho == null) {
                break missingId;
            }
            id = R.id.seekBarEffect;
            SeekBar seekBarEffect = ViewBindings.findChildViewById(rootView, R.id.seekBarEffect);
            if (seekBarEffect == null) {
                break missingId;
            }
            id = R.id.seekBarInSpeechAlert;
            SeekBar seekBarInSpeechAlert = ViewBindings.findChildViewById(rootView, R.id.seekBarInSpeechAlert);
            if (seekBarInSpeechAlert == null) {
                break missingId;
            }
            id = R.id.seekBarMic;
            SeekBar seekBarMic = ViewBindings.findChildViewById(rootView, R.id.seekBarMic);
            if (seekBarMic == null) {
                break missingId;
            }
            id = R.id.seekBarReaction;
            SeekBar seekBarReaction = ViewBindings.findChildViewById(rootView, R.id.seekBarReaction);
            if (seekBarReaction == null) {
                break missingId;
            }
            id = R.id.seekBarReceive;
            SeekBar seekBarReceive = ViewBindings.findChildViewById(rootView, R.id.seekBarReceive);
            if (seekBarReceive == null) {
                break missingId;
            }
            id = R.id.seekBarReconnect;
            SeekBar seekBarReconnect = ViewBindings.findChildViewById(rootView, R.id.seekBarReconnect);
            if (seekBarReconnect == null) {
                break missingId;
            }
            id = R.id.seekBarVoice;
            SeekBar seekBarVoice = ViewBindings.findChildViewById(rootView, R.id.seekBarVoice);
            if (seekBarVoice == null) {
                break missingId;
            }
            id = R.id.seekBarVoiceOffHook;
            SeekBar seekBarVoiceOffHook = ViewBindings.findChildViewById(rootView, R.id.seekBarVoiceOffHook);
            if (seekBarVoiceOffHook == null) {
                break missingId;
            }
            id = R.id.titleDuplicateVolume;
            TextView titleDuplicateVolume = ViewBindings.findChildViewById(rootView, R.id.titleDuplicateVolume);
            if (titleDuplicateVolume == null) {
                break missingId;
            }
            id = R.id.titleLockVolume;
            TextView titleLockVolume = ViewBindings.findChildViewById(rootView, R.id.titleLockVolume);
            if (titleLockVolume == null) {
                break missingId;
            }
            id = R.id.titleMasterSound;
            TextView titleMasterSound = ViewBindings.findChildViewById(rootView, R.id.titleMasterSound);
            if (titleMasterSound == null) {
                break missingId;
            }
            id = R.id.voice;
            AppCompatImageButton voice = ViewBindings.findChildViewById(rootView, R.id.voice);
            if (voice == null) {
                break missingId;
            }
            // Last lookup; reaching the return below means every required view was present.
            id = R.id.voiceOffHook;
            AppCompatImageButton voiceOffHook = ViewBindings.findChildViewById(rootView, R.id.voiceOffHook);
            if (voiceOffHook == null) {
                break missingId;
            }

            // The cast to LinearLayout throws ClassCastException if the root is some other view
            // type, even though every child was found.
            return new ActivitySettingVolumeBinding((LinearLayout) rootView, alertSound, backButton, echoSound, effectSound,
                    frameLayoutVoiceVolumeOffHook, inSpeechAlertSound, linerLayoutVoiceVolumeOffHook, lockVolumeSwitch,
                    masterSoundSwitch, mic, reactionSound, receiveBeep, reconnectSound, rootSettingTitle,
                    scaleAlert, scaleDuplicateVolume, scaleEcho, scaleEffect,
                    scaleInSpeechAlert, scaleMic, scaleReaction, scaleReceiveBeep, scaleReconnect,
                    scaleVoice, scaleVoiceOffHock, seekBarAlert, seekBarEcho,
                    seekBarEffect, seekBarInSpeechAlert, seekBarMic, seekBarReaction, seekBarReceive, seekBarReconnect,
                    seekBarVoice, seekBarVoiceOffHook, titleDuplicateVolume, titleLockVolume, titleMasterSound,
                    voice, voiceOffHook);
        }
        // Reached only through a break. getResourceName turns the numeric id into its
        // package:type/entry name, so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix followed by that resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
