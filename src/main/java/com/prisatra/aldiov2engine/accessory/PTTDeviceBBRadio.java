/*
 * Recognizes a headset-profile accessory by its name prefix and turns its SPP text messages into
 * push and release events for its single PTT button. startDevice starts voice recognition before
 * the SPP link and returns the SPP result. stopDevice tears both down in reverse order before the
 * base class cleans up. Pause and resume toggle only voice recognition, so the SPP link stays open
 * while paused.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceBBRadio extends PTTDevice {

    private static final String MY_DEVICE_NAME = "BRPTT-";

    private static final String COMMAND_BUTTON_PTT = "+PTT";
    private static final String COMMAND_ACTION_PUSH = "P";
    private static final String COMMAND_ACTION_RELEASE = "R";

    private byte[] buffer = new byte[32];

    /**
     * Only the headset profile qualifies, and a null name is rejected instead of throwing.
     */
    public static boolean isKnownDevice(BluetoothDevice device, int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            String deviceName = device.getName();
            return deviceName != null && deviceName.startsWith(MY_DEVICE_NAME);
        }
        return false;
    }

    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);
        startVoiceRecognition();
        return startSppDevice(device);
    }

    @Override
    public void stopDevice(boolean clearPairingFlag) {
        stopVoiceRecognition();
        stopSppDevice();
        super.stopDevice(clearPairingFlag);
    }

    @Override
    public void pauseDevice() {
        stopVoiceRecognition();
    }

    @Override
    public void resumeDevice() {
        startVoiceRecognition();
    }

    @Override
    public void handleSppCommand(DataInputStream input, OutputStream output) throws IOException {
        // A single read takes at most 32 bytes into the shared buffer, and a negative count is
        // turned into an IOException for the caller.
        int numBytes = input.read(buffer);
        if (numBytes < 0) {
            throw new IOException("End of stream");
        }
        String strBuffer = new String(buffer, 0, numBytes, "UTF-8");
        // Commands arrive as "<button>=<action>", e.g. "+PTT=P"
        String[] words = strBuffer.split("=", 0);
        // For "+PTT=R" the split yields ["+PTT", "R"] and buttonReleased(0) runs. A bare "+PTT"
        // has no action part, so the empty string is switched on and nothing fires, the same as
        // for any unknown button or action.
        switch (words[0]) {
            case COMMAND_BUTTON_PTT:
                switch (words.length > 1 ? words[1] : "") {
                    case COMMAND_ACTION_PUSH:
                        buttonPressed(0);
                        break;
                    case COMMAND_ACTION_RELEASE:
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
