/*
 * Holds the notification section of the settings as boxed Integer fields that Gson maps to and
 * from JSON by their @SerializedName keys.
 */
package com.prisatra.aldio2.settings;

import com.google.gson.annotations.SerializedName;

public class NotificationSetting {
    // Setting/Notification
    @SerializedName("onNewTalker")                  public Integer         onNewTalker;
    @SerializedName("vibeOnNewTalker")              public Integer         vibeOnNewTalker;
    @SerializedName("vibeTypeOnNewTalker")          public Integer         vibeTypeOnNewTalker;
    @SerializedName("onNewMessage")                 public Integer         onNewMessage;
    @SerializedName("vibeOnNewMessage")             public Integer         vibeOnNewMessage;
    @SerializedName("vibeTypeOnNewMessage")         public Integer         vibeTypeOnNewMessage;
    @SerializedName("notifyInForeground")           public Integer         notifyInForeground;
    @SerializedName("voiceNotification")            public Integer         voiceNotification;
    @SerializedName("talkAutoEnd")                  public Integer         talkAutoEnd;

    /**
     * Assigns all nine fields, so a freshly defaulted object has nothing null. Every field
     * defaults to 0 except talkAutoEnd, which defaults to 1. Unlike CommonSetting, this method
     * needs no Context.
     */
    public void setDefault() {
        // Setting/Notification
        onNewTalker = 0;
        vibeOnNewTalker = 0;
        vibeTypeOnNewTalker = 0;
        onNewMessage = 0;
        vibeOnNewMessage = 0;
        vibeTypeOnNewMessage = 0;
        notifyInForeground = 0;
        voiceNotification = 0;
        talkAutoEnd = 1;
    }
}
