/*
 * Holds the volume values that Settings reads and writes as "Volume.<field>". Fields are boxed
 * Integers, so a null server value falls through to the local one. Several sounds come as a pair
 * of a value field and a matching ...Volume field, and the JSON names equal the field names.
 */
package com.prisatra.aldio2.settings;

import com.google.gson.annotations.SerializedName;

public class VolumeSetting {
    @SerializedName("reconnectSound")
    public Integer reconnectSound;

    @SerializedName("reconnectSoundVolume")
    public Integer reconnectSoundVolume;

    @SerializedName("reactionSound")
    public Integer reactionSound;

    @SerializedName("reactionSoundVolume")
    public Integer reactionSoundVolume;

    @SerializedName("receiveBeep")
    public Integer receiveBeep;

    @SerializedName("receiveBeepVolume")
    public Integer receiveBeepVolume;

    @SerializedName("voice")
    public Integer voice;

    @SerializedName("voiceVolume")
    public Integer voiceVolume;

    @SerializedName("duplicateVolume")
    public Integer duplicateVolume;

    @SerializedName("micVolume")
    public Integer micVolume;

    @SerializedName("voiceOffHook")
    public Integer voiceOffHook;

    @SerializedName("voiceOffHookVolume")
    public Integer voiceOffHookVolume;

    @SerializedName("masterSound")
    public Integer masterSound;

    @SerializedName("effectSound")
    public Integer effectSound;

    @SerializedName("effectSoundVolume")
    public Integer effectSoundVolume;

    @SerializedName("alertSound")
    public Integer alertSound;

    @SerializedName("alertSoundVolume")
    public Integer alertSoundVolume;

    @SerializedName("echoSoundVolume")
    public Integer echoSoundVolume;

    @SerializedName("lockedVolume")
    public Integer lockedVolume;

    @SerializedName("inSpeechAlertSound")
    public Integer inSpeechAlertSound;

    @SerializedName("inSpeechAlertVolume")
    public Integer inSpeechAlertVolume;


    /**
     * Fills every field. The reconnect, reaction, voice, effect and alert pairs start at 1 and
     * 100, while the receiveBeep, voiceOffHook and inSpeechAlert pairs start at 0 and 0.
     * lockedVolume is the only negative default, at -1.
     */
    public void setDefault() {
        reconnectSound = 1;
        reconnectSoundVolume = 100;
        reactionSound = 1;
        reactionSoundVolume = 100;
        receiveBeep = 0;
        receiveBeepVolume = 0;
        voice = 1;
        voiceVolume = 100;
        duplicateVolume = 100;
        voiceOffHook = 0;
        voiceOffHookVolume = 0;
        micVolume = 100;
        masterSound = 1;
        effectSound = 1;
        effectSoundVolume = 100;
        alertSound = 1;
        alertSoundVolume = 100;
        echoSoundVolume = 100;
        lockedVolume = -1;
        inSpeechAlertSound = 0;
        inSpeechAlertVolume = 0;
    }
}
