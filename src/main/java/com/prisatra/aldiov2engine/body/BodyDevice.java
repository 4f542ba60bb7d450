/*
 * Base device profile that matches no phone model, reports one button, and keeps the BodyManager
 * that built it for subclasses.
 */
package com.prisatra.aldiov2engine.body;

public class BodyDevice {


    protected BodyManager bodyManager;

    public BodyDevice(BodyManager bodyManager) {
        this.bodyManager = bodyManager;
    }

    public static boolean isKnownDevice(){
        return false;
    }

    public int getNumberOfButtons(){
        return 1;
    }
}
