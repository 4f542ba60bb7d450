// Stand-in for the BlueParrott SDK's headset listener (SDK not on Maven Central).
package com.rennotia.blueparrottsdk;

public interface IBPHeadsetListener {
    void onConnectProgress(int progressCode);
    void onConnect();
    void onConnectFailure(int reasonCode);
    void onDisconnect();
    void onModeUpdate();
    void onModeUpdateFailure(int reasonCode);
    void onButtonDown(int buttonId);
    void onButtonUp(int buttonId);
    void onTap(int buttonId);
    void onDoubleTap(int buttonId);
    void onLongPress(int buttonId);
    void onProximityChange(int status);
    void onValuesRead();
    void onEnterpriseValuesRead();
}
