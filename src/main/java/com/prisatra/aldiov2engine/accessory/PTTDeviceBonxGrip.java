package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

// Bonx Grip accessory, connected over SPP and identified by its mac address prefix

public class PTTDeviceBonxGrip extends PTTDevice {

    /**
     * Last reported button state; repeated messages with the same state raise no event.
     */
    private boolean lastState;
    private byte[] buffer;

    /**
     * Masks to 0xFF, stored as byte -1, so it compares equal to 0xFF bytes read from the stream.
     */
    private static final byte START_CODE = (byte) (0xffff & 0xff);
    private static final byte keepAlive = 6;
    private static final byte pressed = 7;

    /**
     * Three octets, so any address beginning 00:13:EF matches.
     */
    private static final String MY_DEVICE_NAME = "00:13:EF";

    public PTTDeviceBonxGrip() {
        super();
        lastState = false;
        buffer = new byte[32];
    }


    /**
     * Use a fixed mac address prefix to identify any Grip Bonx accessory 
     */
    public static boolean isKnownDevice(BluetoothDevice d, int deviceType) {

        switch (deviceType) {

            case BluetoothProfile.HEADSET:
                return d.getAddress().startsWith(MY_DEVICE_NAME);
            default:
                //this implementation expects only spp devices
                return false;
        }
    }

    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);
        startBluetoothSco();
        return startSppDevice(device);
    }

    @Override
    public void stopDevice(boolean permenantly) {
        stopBluetoothSco();
        stopSppDevice();
        super.stopDevice(permenantly);
    }

    @Override
    public void pauseDevice() {
        stopBluetoothSco();
    }

    @Override
    public void resumeDevice() {
        startBluetoothSco();
    }

    // The byte following the start code tells the button state;
    // a keep-alive leaves the state unchanged
    @Override
    public void handleSppCommand(DataInputStream dis, OutputStream os) throws IOException {
        boolean wasStart = false;
        boolean gotState = false;
        boolean newState = true;

        // Only the bytes returned by this read are scanned below.
        int count = dis.read(buffer);
        if (count < 0) {
            throw new IOException("SPP stream closed");
        }

        for (int i = 0; i < count; i++) {
            if (!wasStart) {
                // Scanning stops at the byte after the first start code; earlier bytes are
                // ignored.
                if (buffer[i] == START_CODE) {
                    wasStart = true;
                }
            } else {
                gotState = true;
                switch (buffer[i]) {

                    // Code 7 keeps newState true, so this is a press.
                    case pressed:
                        break;
                    // Keep-alive 6 returns early, so no event is raised and lastState stays the
                    // same.
                    case keepAlive:
                        return;
                    // Any other value after the start code is taken as a release.
                    default:
                        newState = false;
                        break;
                }
                break;
            }
        }

        // With no state byte after a start code, no event is raised.
        if (!gotState)
            return;
        if (newState != lastState) {
            if (newState)
                buttonPressed(0);
            else
                buttonReleased(0);
            lastState = newState;
        }
    }

    @Override
    public int getNumberOfButtons() {
        return 1;
    }
}
