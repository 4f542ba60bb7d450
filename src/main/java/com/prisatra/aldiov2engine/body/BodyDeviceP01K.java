/*
 * Device profile whose static isKnownDevice, which hides the base class's version and is called by
 * reflection from BodyManager, matches only when Build.MODEL equals MY_DEVICE_NAME exactly, and
 * which then reports two buttons.
 */
package com.prisatra.aldiov2engine.body;

import android.os.Build;

public class BodyDeviceP01K extends BodyDevice {

    private static final String MY_DEVICE_NAME = "P-01K";

    public BodyDeviceP01K(BodyManager bodyManager) {
        super(bodyManager);
    }

    public static boolean isKnownDevice(){
        if (Build.MODEL.equals(MY_DEVICE_NAME)){
            return true;
        }
        return false;
    }

    @Override
    public int getNumberOfButtons(){
        return 2;
    }
}
