// Stand-in for the BlueParrott SDK's public headset interface (SDK not on Maven Central); BPHeadsetImpl implements it.
package com.rennotia.blueparrottsdk;

public interface BPHeadset {
    void addListener(IBPHeadsetListener listener);
    void removeListener(IBPHeadsetListener listener);
    void connect(int connectMethod);
    boolean connected();
    void disconnect();
    void enableSDKMode();
    boolean sdkModeEnabled();
    void setAppMode(String partnerAppKey, String partnerAppName, String partnerAppPackageName);
}
