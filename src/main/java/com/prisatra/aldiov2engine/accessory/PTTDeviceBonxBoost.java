package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

// Bonx Boost accessory, connected over SPP and identified by its mac address prefix

public class PTTDeviceBonxBoost extends PTTDevice {

    /**
     * The last reported state; events fire only when a new state differs from it.
     */
    private boolean lastState;
    private byte[] buffer;

    /**
     * 0xffff & 0xff is 0xFF, which as a byte is -1; this is the value compared with the signed
     * buffer bytes.
     */
    private static final byte START_CODE = (byte) (0xffff & 0xff);
    private static final byte keepAlive = 1;
    private static final byte pressed = 7;

    /**
     * This holds all six octets, so startsWith matches only this one address.
     */
    private static final String MY_DEVICE_NAME = "88:D1:99:02:01:B7";

    public PTTDeviceBonxBoost() {
        super();
        lastState = false;
        buffer = new byte[32];
    }


    /**
     * Use a fixed mac address prefix to identify any Boost Bonx accessory 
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
                // Bytes before the first start code are skipped.
                if (buffer[i] == START_CODE) {
                    wasStart = true;
                }
            } else {
                gotState = true;
                switch (buffer[i]) {

                    // The pressed code keeps newState true.
                    case pressed:
                        break;
                    case keepAlive:
                        // A keep-alive returns before the state comparison, so no event is raised.
                        return;
                    // Any other byte after the start code counts as released.
                    default:
                        newState = false;
                        break;
                }
                // Only the first byte after the first start code is examined.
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
