/*
 * Holds the talk values that Settings reads and writes by name as "Talk.<field>". Every field is a
 * boxed Integer, so null can mean unset, which lets server values fall through to local ones. The
 * serialized names match the field names, so stored and server JSON map straight onto these
 * fields.
 */
package com.prisatra.aldio2.settings;

import com.google.gson.annotations.SerializedName;

public class TalkSetting {
    @SerializedName("buttonMode")
    public Integer buttonMode;

    @SerializedName("bleButtonMode")
    public Integer bleButtonMode;

    @SerializedName("miniTalkButtonMode")
    public Integer miniTalkButtonMode;

    @SerializedName("faceToTalkMode")
    public Integer faceToTalkMode;

    @SerializedName("vox")
    public Integer vox;

    @SerializedName("voxSensitivity")
    public Integer voxSensitivity;

    @SerializedName("echo")
    public Integer echo;

    @SerializedName("talkLanguage")
    public Integer talkLanguage;

    @SerializedName("voxMode")
    public Integer voxMode;

    @SerializedName("voxLevel")
    public Integer voxLevel;

    @SerializedName("fttDetectTime")
    public Integer fttDetectTime;

    @SerializedName("voxDisconnectTime")
    public Integer voxDisconnectTime;

    @SerializedName("backgroundMic")
    public Integer backgroundMic;

    @SerializedName("speechRestriction")
    public Integer speechRestriction;

    /**
     * Fills every field. voxLevel and voxSensitivity share 50, and fttDetectTime and
     * voxDisconnectTime share 1000, through chained assignment.
     */
    public void setDefault() {
        talkLanguage = 1;
        buttonMode = 0;
        bleButtonMode = 0;
        miniTalkButtonMode = 0;
        faceToTalkMode = 0;
        echo = 0;
        vox = 0;
        voxMode = 0;
        voxLevel = voxSensitivity = 50;
        fttDetectTime = voxDisconnectTime = 1000;
        backgroundMic = 0;
        speechRestriction = 0;
    }
}
