/*
 * Supports a headset-profile PTT accessory with one button, identified by a model-name prefix,
 * using SCO audio and startBPHeadsetDevice. startDevice starts the base first, then SCO and the
 * headset handling, and returns 0. stopDevice undoes both before the base cleanup, and pause and
 * resume only toggle SCO.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

public class PTTDeviceBPB350XT extends PTTDevice {

    private static final String MY_DEVICE_NAME = "B350-XT";

    private byte[] buffer = new byte[32];

    /**
     * For example, "B350-XT 01" is accepted while the bare "B350-XT" is rejected, as is any name
     * under another profile.
     */
    public static boolean isKnownDevice(BluetoothDevice device, int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            String deviceName = device.getName();
            // Only names with a suffix after the model name are accepted
            if (deviceName == null || deviceName.equals("B350-XT")) {
                return false;
            }
            return deviceName.startsWith("B350-XT");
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
