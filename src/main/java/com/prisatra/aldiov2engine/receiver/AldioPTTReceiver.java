package com.prisatra.aldiov2engine.receiver;

import android.content.BroadcastReceiver;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

/**
 * Base of the receivers that turn a device's own PTT keys (body buttons) into button actions. A
 * body button press goes to the engine as the multi-function-button action of that index, with
 * param 0 for press and 1 for release, as PTTDevice does for accessory buttons.
 */
public abstract class AldioPTTReceiver extends BroadcastReceiver {

    protected AccessoryManager accessoryManager;

    public AldioPTTReceiver(AccessoryManager accessoryManager) {
        this.accessoryManager = accessoryManager;
    }

    public abstract void register();

    protected void bodyButtonPressed(int buttonIndex) {
        accessoryManager.requestMFBAction(buttonIndex, 0);
    }

    protected void bodyButtonReleased(int buttonIndex) {
        accessoryManager.requestMFBAction(buttonIndex, 1);
    }
}
