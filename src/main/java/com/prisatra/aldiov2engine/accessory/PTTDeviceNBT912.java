/*
 * Handles a classic Bluetooth headset that reports its button as text commands over a serial port
 * link, while audio goes over SCO. Starting opens SCO, then the serial link, whose result becomes
 * the start result. Each handled read splits the text on spaces and compares only the first token
 * with the push and release strings.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceNBT912 extends PTTDevice {

    private final static String MY_DEVICE_NAME = "NBT912";

    private final static String COMMAND_ACTION_PUSH = "+PTT=P";
    private final static String COMMAND_ACTION_RELEASE = "+PTT=R";

    /**
     * Reused for every read, so one read sees at most 32 bytes.
     */
    private byte[] buffer = new byte[32];

    public static boolean isKnownDevice(BluetoothDevice device, int profile) {

        if(profile != BluetoothProfile.HEADSET)
            return false;

        String deviceName = device.getName();
        return deviceName != null && deviceName.startsWith(MY_DEVICE_NAME);
    }

    public int startDevice(BluetoothDevice bluetoothDevice) {
        super.startDevice(bluetoothDevice);
        startBluetoothSco();
        return startSppDevice(bluetoothDevice);
    }

    public void stopDevice(boolean switchToFallbackDevice) {
        stopBluetoothSco();
        stopSppDevice();
        super.stopDevice(switchToFallbackDevice);
    }

    /**
     * Pause and resume only toggle SCO audio; the serial link stays open.
     */
    public void pauseDevice()
    {
        stopBluetoothSco();
    }

    public void resumeDevice()
    {
        startBluetoothSco();
    }

    @Override
    public void handleSppCommand(DataInputStream dataInputStream, OutputStream outputStream) throws IOException {

        // A negative length means the stream has ended, and this is passed to the caller as
        // EOFException.
        int length = dataInputStream.read(buffer);
        if (length < 0)
            throw new EOFException();

        // For example, "+PTT=P" presses, while "+PTT=P +PTT=R" in one read only presses, because
        // later tokens are ignored.
        String  str = new String(buffer, 0, length, "UTF-8");
        String[] commands = str.split(" ",0);
        switch (commands[0]) {

            case COMMAND_ACTION_PUSH:
                buttonPressed(0);
                break;

            case COMMAND_ACTION_RELEASE:
                buttonReleased(0);
                break;
        }
    }

    public int getNumberOfButtons() {
        return 1;
    }
}
