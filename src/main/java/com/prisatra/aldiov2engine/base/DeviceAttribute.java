/*
 * Plain holder for device and app details sent with the device: OS type and version, app version,
 * carrier, mobile country and network codes, country, network type, model and a user settings
 * string. pushToken is a public field the constructor does not set, so it stays null until
 * assigned directly.
 */
package com.prisatra.aldiov2engine.base;

public class DeviceAttribute {
    public String pushToken;
    public int osType;
    public String osVersion;
    public String appVersion;
    public String carrierName;
    public String mobileCountryCode;
    public String mobileNetworkCode;
    public String countryCode;
    public int networkType;
    public String modelName;
    public String userSettings;

    public DeviceAttribute(
            int osType,
            String osVersion,
            String appVersion,
            String carrierName,
            String mobileCountryCode,
            String mobileNetworkCode,
            String countryCode,
            int networkType,
            String modelName,
            String userSettings
    ) {
        this.osType = osType;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.carrierName = carrierName;
        this.mobileCountryCode = mobileCountryCode;
        this.mobileNetworkCode = mobileNetworkCode;
        this.countryCode = countryCode;
        this.networkType = networkType;
        this.modelName = modelName;
        this.userSettings = userSettings;
    }
}
