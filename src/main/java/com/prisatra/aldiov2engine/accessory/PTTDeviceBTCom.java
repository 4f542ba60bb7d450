/*
 * Recognizes a headset-profile accessory by its exact name and turns its SPP text messages into
 * push and release events for its single PTT button, while SCO carries the audio. startDevice
 * starts SCO and then the SPP link, and returns the SPP result. stopDevice closes both before the
 * base cleanup, and pause and resume toggle only SCO, leaving the SPP link open.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceBTCom extends PTTDevice {

    private static final String MY_DEVICE_NAME = "Savox BTH-101";

    private static final String SAVOX_COMMAND_BUTTON_PTT = "+PTT";
    private static final String SAVOX_COMMAND_ACTION_PUSH = "P";
    private static final String SAVOX_COMMAND_ACTION_RELEASE = "R";

    private byte[] buffer = new byte[32];

    /**
     * This is an exact match, not a prefix, so any suffix is rejected; calling equals on the
     * constant makes a null name simply false.
     */
    public static boolean isKnownDevice(BluetoothDevice device, int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            String deviceName = device.getName();
            return MY_DEVICE_NAME.equals(deviceName);
        }
        return false;
    }

    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);
        startBluetoothSco();
        return startSppDevice(device);
    }

    @Override
    public void stopDevice(boolean clearPairingFlag) {
        stopBluetoothSco();
        stopSppDevice();
        super.stopDevice(clearPairingFlag);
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
    public void handleSppCommand(DataInputStream inputStream, OutputStream outputStream) throws IOException {
        // At most 32 bytes are taken per read into the shared buffer, and a negative count becomes
        // an IOException for the caller.
        int numBytes = inputStream.read(buffer);
        if (numBytes < 0) {
            throw new IOException("End of stream");
        }
        String strBuffer = new String(buffer, 0, numBytes, "UTF-8");
        // Commands arrive as "<button>=<action>", e.g. "+PTT=P"
        String[] words = strBuffer.split("=", 0);
        // "+PTT=P" splits into ["+PTT", "P"] and calls buttonPressed(0). A bare "+PTT" switches on
        // an empty action, and it is ignored like any unrecognised button or action.
        switch (words[0]) {
            case SAVOX_COMMAND_BUTTON_PTT:
                switch (words.length > 1 ? words[1] : "") {
                    case SAVOX_COMMAND_ACTION_PUSH:
                        buttonPressed(0);
                        break;
                    case SAVOX_COMMAND_ACTION_RELEASE:
                        buttonReleased(0);
                        break;
                }
                break;
        }
    }

    @Override
    public int getNumberOfButtons() {
        return 1;
    }
}
