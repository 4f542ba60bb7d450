/*
 * Takes each battery-level broadcast for a Bluetooth device and hands the device and its level to
 * AccessoryManager.setBatteryLevel; nothing else is kept here.
 */
package com.prisatra.aldiov2engine.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

/**
 * android.bluetooth.device.action.BATTERY_LEVEL_CHANGED: stores the level on the matching PTT
 * device. -1 (unknown) is not stored.
 */
public class BluetoothBatteryLevelReceiver extends BroadcastReceiver {

    public static final String EXTRA_BATTERY_LEVEL = "android.bluetooth.device.extra.BATTERY_LEVEL";

    private final AccessoryManager accessoryManager;

    public BluetoothBatteryLevelReceiver(AccessoryManager accessoryManager) {
        this.accessoryManager = accessoryManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // A broadcast without the extra reads as -1, the same as an unknown level, so both are
        // dropped by the check below.
        int batteryLevel = intent.getIntExtra(EXTRA_BATTERY_LEVEL, -1);
        if (device != null && batteryLevel != -1) {
            accessoryManager.setBatteryLevel(device, batteryLevel);
        }
    }
}
