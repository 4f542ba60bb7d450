/*
 * Driver for a single-button headset that sends +PTT=P or +PTT=R as text over a serial port link
 * while audio runs over SCO; the SPP read loop calls handleSppCommand for each read.
 */
package com.prisatra.aldiov2engine.accessory;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceB02 extends PTTDevice {
    private static final String MY_DEVICE_NAME = "B02PTT";
    private static final String COMMAND_ACTION_PUSH = "+PTT=P";
    private static final String COMMAND_ACTION_RELEASE = "+PTT=R";
    private byte[] buffer = new byte[32];

    public static boolean isKnownDevice(BluetoothDevice device, int deviceClass) {
        if (deviceClass!= BluetoothProfile.HEADSET)
            return false;
        return device.getName() != null && device.getName().startsWith(MY_DEVICE_NAME);
    }

    @SuppressLint("MissingPermission")
    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);
        startBluetoothSco();
        // Returns E_ACCESS_ERROR if an SPP link is already starting or up, even though SCO was
        // started.
        return startSppDevice(device);
    }

    @Override
    public void stopDevice(boolean toDisconnect) {
        stopBluetoothSco();
        stopSppDevice();
        super.stopDevice(toDisconnect);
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
        int count = inputStream.read(buffer);
        // End of stream throws, so the read loop in PTTDevice stops and marks the link closed.
        if (count < 0) {
            throw new IOException("End of stream");
        }
        // Only the text before the first space is compared, so "+PTT=P x" still counts as a press;
        // any other text, including an empty read, is ignored.
        String[] commands = (new String(buffer, 0, count, "UTF-8")).split(" ",0);
        switch (commands[0]) {
            case COMMAND_ACTION_PUSH:
                buttonPressed(0);
                break;
            case COMMAND_ACTION_RELEASE:
                buttonReleased(0);
                break;
        }
    }

    @Override
    public int getNumberOfButtons() {
        return 1;
    }
}
