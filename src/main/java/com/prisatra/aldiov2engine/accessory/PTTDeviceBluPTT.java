package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * An bluetooth low enerfgy implementation for the Blu-PTT
 * @see PTTDeviceBLE
 * @see PTTDevice
 */

public class PTTDeviceBluPTT extends PTTDeviceBLE {

    /**
     * Matched by prefix, so a name such as "Blu-PTT" followed by more text is also accepted.
     */
    private static final String MY_DEVICE_NAME = "Blu-PTT";
    private static final UUID BLUPTT_SERVICE = UUID.fromString("89A8591D-BB19-485B-9F59-58492BC33E24");
    private static final UUID BUTTON_CHAR = UUID.fromString("894C8042-E841-461C-A5C9-5A73D25DB08E");
    private byte lastPushedVal;

    public PTTDeviceBluPTT(AccessoryManager accessoryManager) {
        super(BluetoothProfile.GATT, BLUPTT_SERVICE, null, BUTTON_CHAR, null);
        autoConnect=true;
    }

    /**
     * Use a fixed name to identify any Blu-PTT accessory
     * @param d
     * @param deviceType
     * @return
     */
    public static boolean isKnownDevice(BluetoothDevice d, int deviceType) {

        switch (deviceType) {
            case BluetoothProfile.GATT:
                // Only device type 7 is accepted here.
                return d.getName() != null && d.getName().startsWith(MY_DEVICE_NAME);
            default:
                //this implementation expects onkly ble devices
                return false;
        }
    }


    /**
     * called from super class on arrival of a button notification
     *
     * only lowest b it represents the button state (pressed/released)
     * any other bit is changing constantly, causing &button_val to change
     *
     * @param gatt
     * @param characteristic
     */
    @Override
    protected void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        // Only the first byte of the notification is read.
        byte button_val = characteristic.getValue()[0];
        // Values with the top bit set are dropped without updating lastPushedVal.
        if(0!=(button_val&0x80))return;
        if (button_val != lastPushedVal) {
            // Only a change of bit 0 fires an event. From 0x02 to 0x03, the XOR is 0x01, so this
            // is a press; from 0x03 to 0x05, the XOR is 0x06, so there is no event.
            if (((button_val ^ lastPushedVal) & 1) != 0)
            {
                if ((button_val & 1) != 0) {
                    buttonPressed(0);
                } else
                    buttonReleased(0);
            }
            // Stored on every accepted change, even when bit 0 did not change, so the next
            // comparison uses the latest value.
            lastPushedVal = button_val;

        }
    }


    @Override
    public int getNumberOfButtons() {
        return 1;
    }

}
