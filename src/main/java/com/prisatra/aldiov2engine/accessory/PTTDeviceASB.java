/*
 * Driver for a BLE-only button unit whose button characteristic reports a bitmask; each
 * notification is compared with the previous mask, and a press or release is raised for every bit
 * that changed.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

public class PTTDeviceASB extends PTTDeviceBLE {
    private static final String MY_DEVICE_NAME = "ASB";

    private static final UUID AINA_SERVICE = UUID.fromString("127face1-cb21-11e5-93d0-0002a5d5c51b");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    private static final UUID BUTTON_CHAR = UUID.fromString("127fbeef-cb21-11e5-93d0-0002a5d5c51b");
    private static final UUID BATTERY_CHAR = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * Starts at 0, meaning all buttons are up.
     */
    private byte lastPushedVal;

    public PTTDeviceASB() {
        super(BluetoothProfile.GATT, AINA_SERVICE, BATTERY_SERVICE, BUTTON_CHAR, BATTERY_CHAR);
    }

    public static boolean isKnownDevice(BluetoothDevice device, int deviceClass) {
        if (deviceClass!= BluetoothProfile.GATT)
            return false;
        return device.getName() != null && device.getName().startsWith(MY_DEVICE_NAME);
    }

    @Override
    protected void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only the first byte counts, and values with the top bit set are discarded.
        byte pushedVal = characteristic.getValue()[0];
        if ((pushedVal & 0x80) != 0)  return;  //  un-used data
        if (pushedVal == lastPushedVal)
            return;

        // Example: last 0x01 and new 0x04 give XOR 0x05, so button 0 is released and button index
        // 1 is pressed. Bit 0x2 maps to index 2 and bit 0x4 to index 1.
        if (((pushedVal ^ lastPushedVal) & 1) != 0) {  //  button 1 changed
            if ((pushedVal & 1) != 0)
                buttonPressed(0);
            else
                buttonReleased(0);
        }
        if (((pushedVal ^ lastPushedVal) & 0x2) != 0) {  //  button 3 changed
            if ((pushedVal & 0x2) != 0)
                buttonPressed(2);
            else
                buttonReleased(2);
        }
        if (((pushedVal ^ lastPushedVal) & 0x4) != 0) {  //  button 2 changed
            if ((pushedVal & 0x4) != 0)
                buttonPressed(1);
            else
                buttonReleased(1);
        }
        lastPushedVal = pushedVal;
    }

    @Override
    public int getNumberOfButtons() {
        return 3;
    }
}
