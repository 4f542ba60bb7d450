/*
 * Follows HFP connection changes and keeps AccessoryManager's PTT devices in step with them. On
 * connect it looks up a known device for the headset profile and starts and adds it only from
 * Disconnected or Reconnecting; on disconnect it stops and removes whatever PTT device matches.
 * Both paths update the Bluetooth active flag.
 */
package com.prisatra.aldiov2engine.receiver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.accessory.AccessoryManager;
import com.prisatra.aldiov2engine.accessory.PTTDevice;

/**
 * A headset (HFP) connecting starts its PTT device the way AccessoryManager does for headsets
 * already connected at start; a headset disconnecting stops and removes it.
 */
public class BluetoothHeadsetConnectionStateReceiver extends BroadcastReceiver {

    private final AccessoryManager accessoryManager;

    public BluetoothHeadsetConnectionStateReceiver(AccessoryManager accessoryManager) {
        this.accessoryManager = accessoryManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // While Bluetooth connecting is not allowed the event is dropped, not queued for later.
        if (device == null || !accessoryManager.isBluetoothConnectingAllowed()) {
            return;
        }
        // A missing state extra reads as disconnected, so it takes the removal path.
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        if (state == BluetoothProfile.STATE_CONNECTED) {
            PTTDevice pttDevice = accessoryManager.findKnownPTTDevice(device, BluetoothProfile.HEADSET);
            if (pttDevice == null) {
                return;
            }
            Const.BtConnectionState current = pttDevice.getConnectionState();
            // Any other state is skipped, so a repeated connect event for a device already started
            // does not start or add it again.
            if (current == Const.BtConnectionState.Disconnected || current == Const.BtConnectionState.Reconnecting) {
                pttDevice.startDevice(device);
                accessoryManager.addPTTDevice(pttDevice);
                // -1 means no level is known; any other value is set again for this device after
                // the start.
                int batteryLevel = accessoryManager.getBatteryLevel(pttDevice);
                if (batteryLevel != -1) {
                    accessoryManager.setBatteryLevel(device, batteryLevel);
                }
                accessoryManager.setBluetoothActive(true);
            }
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            PTTDevice pttDevice = accessoryManager.findPTTDevice(device);
            if (pttDevice != null) {
                pttDevice.stopDevice(false);
                accessoryManager.removePTTDevice(pttDevice);
            }
            // The active flag goes false even when no matching PTT device was found.
            accessoryManager.setBluetoothActive(false);
        }
    }
}
