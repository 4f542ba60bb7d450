/*
 * Driver for a headset-profile PTT accessory that reports up to five buttons as text over a serial
 * port link, while audio goes over SCO. Starting opens SCO, then the SPP threads, whose read loop
 * calls handleSppCommand. Each read is split at '=' into a button name and a P or R action. Pause
 * and resume toggle only SCO and leave the serial link open.
 */
package com.prisatra.aldiov2engine.accessory;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceAPTT extends PTTDevice {
    private static final String MY_DEVICE_NAME = "APTT";
    private static final String AINA_COMMAND_ACTION_PUSH = "P";
    private static final String AINA_COMMAND_ACTION_RELEASE = "R";
    private static final String AINA_COMMAND_BUTTON_PTT = "+PTT";
    private static final String AINA_COMMAND_BUTTON_PTTS = "+PTTS";
    private static final String AINA_COMMAND_BUTTON_PTTE = "+PTTE";
    private static final String AINA_COMMAND_BUTTON_PTTB1 = "+PTTB1";
    private static final String AINA_COMMAND_BUTTON_PTTB2 = "+PTTB2";
    /**
     * Each read takes at most 32 bytes, so one call decodes one command.
     */
    private byte[] buffer = new byte[32];

    public static boolean isKnownDevice(BluetoothDevice device, int deviceClass) {
        if (deviceClass!= BluetoothProfile.HEADSET)
            return false;
        String deviceName = device.getName();
        if (deviceName == null)
            return false;
        // Accepts names that start with APTT but are longer, such as APTT-1, and rejects a device
        // named exactly APTT.
        return (!deviceName.equals(MY_DEVICE_NAME)) && (deviceName.startsWith(MY_DEVICE_NAME));
    }

    @SuppressLint("MissingPermission")
    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);
        startBluetoothSco();
        // The result is startSppDevice's, so E_ACCESS_ERROR comes back if a link is already
        // starting or up, even though SCO was started.
        return startSppDevice(device);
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
    public void stopDevice(boolean toDisconnect) {
        stopBluetoothSco();
        stopSppDevice();
        super.stopDevice(toDisconnect);
    }

    @Override
    public void handleSppCommand(DataInputStream inputStream, OutputStream outputStream) throws IOException {
        // read returns -1 at end of stream; the IOException then ends the read loop in PTTDevice.
        int count = inputStream.read(buffer);
        if (count < 0) {
            throw new IOException("SPP stream closed");
        }
        // Example: +PTTS=P splits into +PTTS and P, giving buttonPressed(1). Text without '='
        // yields one part and is ignored, as is an empty read.
        String[] commands = (new String(buffer, 0, count, "UTF-8")).split("=",0);
        if (commands.length < 2)
            return;
        // Button names map to indexes: +PTT 0, +PTTS 1, +PTTE 2, +PTTB1 3, +PTTB2 4. Both parts
        // must match exactly, so any extra characters after P or R leave the command unhandled.
        switch (commands[0]) {
            case AINA_COMMAND_BUTTON_PTT:
                switch (commands[1]) {
                    case AINA_COMMAND_ACTION_PUSH:
                        buttonPressed(0);
                        break;
                    case AINA_COMMAND_ACTION_RELEASE:
                        buttonReleased(0);
                }
                break;
            case AINA_COMMAND_BUTTON_PTTS:
                switch (commands[1]) {
                    case AINA_COMMAND_ACTION_PUSH:
                        buttonPressed(1);
                        break;
                    case AINA_COMMAND_ACTION_RELEASE:
                        buttonReleased(1);
                        break;
                }
                break;
            case AINA_COMMAND_BUTTON_PTTE:
                switch (commands[1]) {
                    case AINA_COMMAND_ACTION_PUSH:
                        buttonPressed(2);
                        break;
                    case AINA_COMMAND_ACTION_RELEASE:
                        buttonReleased(2);
                        break;
                }
                break;
            case AINA_COMMAND_BUTTON_PTTB1:
                switch (commands[1]) {
                    case AINA_COMMAND_ACTION_PUSH:
                        buttonPressed(3);
                        break;
                    case AINA_COMMAND_ACTION_RELEASE:
                        buttonReleased(3);
                        break;
                }
                break;
            case AINA_COMMAND_BUTTON_PTTB2:
                switch (commands[1]) {
                    case AINA_COMMAND_ACTION_PUSH:
                        buttonPressed(4);
                        break;
                    case AINA_COMMAND_ACTION_RELEASE:
                        buttonReleased(4);
                        break;
                }
                break;
        }
    }

    @Override
    public int getNumberOfButtons() {
        return 5;
    }
}
