package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * Bluetooth accessory by CSEM with four buttons reported as bits of one characteristic
 */

public class PTTDeviceCSEM200BT extends PTTDeviceDual {

    private static final String MY_DEVICE_NAME = "SSW";

    private int lastPushedVal;

    /**
     * Each bit maps to a button index: 1 to 0, 2 to 1, 4 to 2, and 8 to 3.
     */
    private static final int ACTION_PTT_PUSH = 1;
    private static final int ACTION_FN1_PUSH = 2;
    private static final int ACTION_FN2_PUSH = 4;
    private static final int ACTION_FN3_PUSH = 8;
    /**
     * These are 16-bit UUIDs written in full with the Bluetooth base UUID, like SERVICE and
     * BUTTON_CHAR.
     */
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"); // battery service
    private static final UUID SERVICE = UUID.fromString("000019e1-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_CHAR = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"); // battery char
    private static final UUID BUTTON_CHAR = UUID.fromString("00002ae1-0000-1000-8000-00805f9b34fb");

    public PTTDeviceCSEM200BT() {
        super(BluetoothProfile.HEADSET, SERVICE,BATTERY_SERVICE,BUTTON_CHAR, BATTERY_CHAR);
        lastPushedVal=0;    //assumes we start with all butons released
    }


    /**
     * Use a fixed name prefix to identify CSEM bluetooth accessory
     * @param d
     * @return
     */
    public static boolean isKnownDevice(BluetoothDevice d, int type) {
        switch (type){

            case BluetoothProfile.HEADSET:
                return d.getName() != null && d.getName().startsWith( MY_DEVICE_NAME );
            default:
                return false;
        }
    }


    /**
     * called from super class on arrival of a button notification
     *
     * bits in push_val represents the state of each button (depressed or not)
     * @param gatt
     * @param characteristic
     */

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic){
        // Only the first byte is used. It is a signed byte compared with the int lastPushedVal, so
        // a value of 0x80 or more never equals a stored positive value.
        byte push_val=characteristic.getValue()[0];
        if(lastPushedVal!=push_val) {
            {

                //some buttons were released
                if ((lastPushedVal & ~push_val) != 0) {
                    // A release is reported for each bit set in the previous value and cleared in
                    // the new one. Going from 0x03 to 0x01 reports a release for button 1.
                    if ((lastPushedVal & ~push_val & ACTION_PTT_PUSH) != 0) {
                        buttonReleased(0);
                    }

                    if ((lastPushedVal & ~push_val & ACTION_FN1_PUSH) != 0) {
                        buttonReleased(1);
                    }

                    if ((lastPushedVal & ~push_val & ACTION_FN2_PUSH) != 0) {
                        buttonReleased(2);
                    }

                    if ((lastPushedVal & ~push_val & ACTION_FN3_PUSH) != 0) {
                        buttonReleased(3);
                    }
                }
                if ((push_val & ~lastPushedVal) != 0) {
                    // A press is reported only for bits newly set. Going from 0x01 to 0x03 calls
                    // buttonPressed(1) only.
                    if ((push_val & ~lastPushedVal & ACTION_PTT_PUSH) != 0) {
                        buttonPressed(0);
                    }

                    if ((push_val & ~lastPushedVal & ACTION_FN1_PUSH) != 0) {
                        buttonPressed(1);
                    }

                    if ((push_val & ~lastPushedVal & ACTION_FN2_PUSH) != 0) {
                        buttonPressed(2);
                    }

                    if ((push_val & ~lastPushedVal & ACTION_FN3_PUSH) != 0) {
                        buttonPressed(3);
                    }
                }
                // Saved only when the value changed, so repeated notifications are ignored.
                lastPushedVal=push_val;
            }
        }
    }

    @Override
    public int getNumberOfButtons() {
        return 4;
    }

}
