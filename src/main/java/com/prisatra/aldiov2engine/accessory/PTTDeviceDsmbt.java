package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 *
Supports accessories that advertise with name dsmbt
each notification generates two button messages, press and release

 */
public class PTTDeviceDsmbt extends PTTDeviceBLE {

    /**
     * Matched by prefix, so names beginning with "dsmbt" are accepted.
     */
    private static final String MY_DEVICE_NAME = "dsmbt";

    private static final UUID SERVICE = java.util.UUID.fromString("4880c12c-fdcb-4077-8920-a450d7f9b907");
    private static final UUID BUTTON_CHAR = java.util.UUID.fromString("fec26ec4-6d71-4442-9f81-55bc21d658d6");

    public PTTDeviceDsmbt() {
        super(BluetoothProfile.GATT,SERVICE,null,BUTTON_CHAR,null);
        autoConnect=true;
    }


    /**
     * Use a fixed name prefix to identify any DSMBT accessory
     * @param d
     * @return
     */
    public static boolean isKnownDevice(BluetoothDevice d,int type) {

        switch (type) {
            case 7:
                // Only device type 7 is accepted.
                return d.getName() != null && d.getName().startsWith(MY_DEVICE_NAME);
            default:
                return false;
        }
    }


    /**
     * called from super class on arrival of a button notification
     * There is one short press and one long press button
     * they are both generated as press/release
     *
     * message format 1, short/long, 1/0
     *                1, press/release, 1/0
     *  examples 49 00 01 press/release fn[1]
     *           49 01 00 press/ release fn[0]
     *
     * @param gatt
     * @param characteristic
     */
    @Override
    protected void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte [] value = characteristic.getValue();
        // The character '1' is byte 49, the first byte in the documented examples "49 01 00" and
        // "49 00 01".
        if(value[0]=='1')
        {
            //pressed release short
            if(value[1]==1){
                // One notification means a whole click, so press and release are sent back to
                // back.
                buttonPressed(0);
                buttonReleased(0);
                //pressed released long
            }else if(value[2]==1){
                // The long-press byte maps to button 1, which is also pressed and released at
                // once.
                buttonPressed(1);
                buttonReleased(1);
            }
        }

    }


    @Override
    public int getNumberOfButtons() {
        return 2;
    }
}
