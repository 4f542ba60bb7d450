// Stand-in for the BlueParrott SDK's full headset interface (SDK not on Maven Central); BPHeadsetImpl implements it.
package com.rennotia.blueparrottsdk;

import java.util.HashMap;

interface BPHeadsetInt extends BPHeadset {
    void connect();
    void addStatNew(String type, HashMap<String, String> extraParams);
    boolean enterpriseValuesRead();
    boolean valuesRead();
    String getAppKey();
    String getAppName();
    int getConnectedState();
    String getDeviceName();
    String getFirmwareVersion();
    String getHeadsetModel();
    String getHeadsetPBVersion();
    String getMacAddress();
    String getModeCaption();
    String getSelectedDescription();
    String getSpeedDialNumber();
    void setBondableOverBREDR(boolean bondable);
    void setCustomMode(int mode);
    void setLaunchAppMode();
}
