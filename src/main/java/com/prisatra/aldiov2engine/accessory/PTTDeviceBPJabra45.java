/*
 * Supports a headset-profile PTT accessory with one button, identified by a fixed name prefix,
 * using SCO audio and startBPHeadsetDevice. startDevice starts the base first, then SCO and the
 * headset handling, and returns 0. stopDevice undoes both before the base cleanup, and pause and
 * resume only toggle SCO.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

public class PTTDeviceBPJabra45 extends PTTDevice {

    private static final String MY_DEVICE_NAME = "Jabra Perform 45";

    private byte[] buffer = new byte[32];

    /**
     * The bare prefix already counts as a match here; a null name, a failed lookup or any other
     * profile yields false.
     */
    public static boolean isKnownDevice(BluetoothDevice device, int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            // device.getName() can throw SecurityException
            try {
                String deviceName = device.getName();
                return deviceName != null && deviceName.startsWith(MY_DEVICE_NAME);
            } catch (SecurityException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);
        startBluetoothSco();
        startBPHeadsetDevice();
        return 0;
    }

    @Override
    public void pauseDevice() {
        stopBluetoothSco();
    }

    @Override
    public void resumeDevice() {
        startBluetoothSco();
    }

    @Override
    public void stopDevice(boolean clearPairingFlag) {
        stopBluetoothSco();
        stopBPHeadsetDevice();
        super.stopDevice(clearPairingFlag);
    }

    @Override
    public int getNumberOfButtons() {
        return 1;
    }
}
