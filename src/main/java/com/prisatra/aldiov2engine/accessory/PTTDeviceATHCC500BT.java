/*
 * Driver for a headset-profile device with an extra GATT button characteristic; bit 0 of the first
 * byte of each notification is the button state, and a change raises a press or release for button
 * 0.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

public class PTTDeviceATHCC500BT extends PTTDeviceDual {

    private static final String MY_DEVICE_NAME = "ATH-CC500BT";
    private static final UUID SERVICE = UUID.fromString("b283d606-04fd-11ee-be56-0242ac120002");

    private static final UUID BUTTON_CHAR = UUID.fromString("b283dc64-04fd-11ee-be56-0242ac120002");

    private int lastPushedVal = 0;

    public PTTDeviceATHCC500BT() {
        // No battery service or characteristic is passed, and autoConnect is turned on for the
        // GATT link.
        super(BluetoothProfile.HEADSET, SERVICE, null, BUTTON_CHAR, null);
        autoConnect = true;
    }

    public static boolean isKnownDevice(BluetoothDevice device, int deviceClass) {
        if (deviceClass!= BluetoothProfile.HEADSET)
            return false;
        return device.getName() != null && device.getName().startsWith(MY_DEVICE_NAME);
    }

    @Override
    protected void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte val = characteristic.getValue()[0];
        // Values with the top bit set are discarded before the comparison with the last state.
        if ((val & 0x80) != 0)  return;  //  un-used data
        int newVal = val;
        if (newVal == lastPushedVal)
            return;

        // Only bit 0 is acted on, but lastPushedVal stores the whole byte, so a change in other
        // bits alone is recorded without an event.
        if (((newVal ^ lastPushedVal) & 1) != 0) {  //  button changed
            if ((newVal & 1) != 0)
                buttonPressed(0);
            else
                buttonReleased(0);
        }
        lastPushedVal = newVal;
    }

    @Override
    public int getNumberOfButtons() {
        return 1;
    }
}
