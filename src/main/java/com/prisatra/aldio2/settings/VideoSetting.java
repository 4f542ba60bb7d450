/*
 * Holds the video values reached as "Video.<field>". Fields are boxed so null means unset, and
 * setDefault fills all four.
 */
package com.prisatra.aldio2.settings;

import com.google.gson.annotations.SerializedName;

public class VideoSetting {
    @SerializedName("resolution")
    public Integer resolution;

    @SerializedName("videoLanguage")
    public Integer videoLanguage;

    @SerializedName("external")
    public Integer external;

    @SerializedName("externalCameraType")
    public Integer externalCameraType;


    public void setDefault() {
        resolution = 1;
        videoLanguage = 1;
        external = 0;
        externalCameraType = 0;
    }
}
