/*
 * Bundles the six settings sections into one root object that Gson serializes with each section
 * under its key, such as "Common" or "Talk". The field initializers create every section at
 * construction, so the references are non-null before setDefault runs.
 */
package com.prisatra.aldio2.settings;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class Setting {
    @SerializedName("Common")                       public CommonSetting     commonSetting = new CommonSetting();       // Common settings
    @SerializedName("Talk")                         public TalkSetting       talkSetting = new TalkSetting();           // Talk settings
    @SerializedName("Chat")                         public ChatSetting       chatSetting = new ChatSetting();           // Chat settings
    @SerializedName("Video")                        public VideoSetting      videoSetting = new VideoSetting();         // Video settings
    @SerializedName("Volume")                       public VolumeSetting     volumeSetting = new VolumeSetting();       // Volume settings
    @SerializedName("Notification")                 public NotificationSetting notificationSetting = new NotificationSetting(); // Notification settings

    /**
     * Resets the sections in a fixed order, common first. Only CommonSetting takes the Context, so
     * a null Context throws there and leaves the other five sections unchanged.
     */
    public void setDefault(Context context) {
        commonSetting.setDefault(context);
        talkSetting.setDefault();
        chatSetting.setDefault();
        videoSetting.setDefault();
        volumeSetting.setDefault();
        notificationSetting.setDefault();
    }
}
