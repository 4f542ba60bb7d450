/*
 * Holds the chat section of the app settings as public fields that Gson maps to and from JSON by
 * the key in each @SerializedName. Because the fields are Integer and String objects, each stays
 * null until setDefault or deserialization gives it a value, and setDefault assigns all fifteen of
 * them.
 */
package com.prisatra.aldio2.settings;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

public class ChatSetting {
    @SerializedName("chatLanguage")                 public Integer         chatLanguage;
    @SerializedName("autoSpeak")                    public Integer         autoSpeak;
    @SerializedName("autoSpeakText")                public Integer         autoSpeakText;
    @SerializedName("chatSubscribeMode")            public Integer         chatSubscribeMode;
    @SerializedName("swipeForwardHost")             public String          swipeForwardHost;
    @SerializedName("swipeMode")                    public Integer         swipeMode;
    @SerializedName("cameraPreview")                public Integer         cameraPreview;
    @SerializedName("enableLargePop")               public Integer         enableLargePop;
    @SerializedName("backgroundColor")              public Integer         backgroundColor;
    @SerializedName("textColor")                    public Integer         textColor;
    @SerializedName("blinkText")                    public Integer         blinkText;
    @SerializedName("enableAutoClose")              public Integer         enableAutoClose;
    @SerializedName("closePopupTime")               public Integer         closePopupTime;
    @SerializedName("largePopOption")               public Integer         largePopOption;
    @SerializedName("openLinkMode")                 public Integer         openLinkMode;

    public void setDefault() {
        chatLanguage = 1;
        autoSpeak = 1;
        autoSpeakText  = 1;
        chatSubscribeMode = 1;
        // An empty string rather than null, so callers can measure or compare it without a null
        // check.
        swipeForwardHost = "";
        swipeMode = 0;
        cameraPreview = 0;
        enableLargePop = 0;
        // Colors are stored as packed ARGB ints, so Color.WHITE is 0xFFFFFFFF (-1 as an int) and
        // Color.BLACK is 0xFF000000.
        backgroundColor = Color.WHITE;
        textColor = Color.BLACK;
        blinkText = 0;
        enableAutoClose = 1;
        closePopupTime = 180000;
        largePopOption = 1;
        openLinkMode = 0;
    }
}
