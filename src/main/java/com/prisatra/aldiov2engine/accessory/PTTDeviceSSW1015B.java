/*
 * Handles a BLE push-to-talk accessory through the PTTDeviceBLE base, which gets the headset
 * profile and separate button and battery services and characteristics. onCharacteristicChanged
 * reads the first byte of each button notification and compares it with the previous one. A change
 * to a nonzero value with bit 0 set presses button 0. A change to zero releases it only if bit 0
 * was set before. getNumberOfButtons reports four, but only button 0 is raised here.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

public class PTTDeviceSSW1015B extends PTTDeviceBLE{

    private static final String MY_DEVICE_NAME = "MASK";

    private static final int ACTION_PTT_PUSH = 0x01;


    private static final UUID BUTTON_SERVICE = UUID.fromString("00001ce1-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    private static final UUID BUTTON_CHAR = UUID.fromString("00002ee1-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_CHAR = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * The previous first byte, kept as an int; it is set to 0 in the constructor, so the first
     * nonzero value counts as a change.
     */
    private int lastPushedVal;


    public PTTDeviceSSW1015B(){

        super(BluetoothProfile.HEADSET, BUTTON_SERVICE, BATTERY_SERVICE, BUTTON_CHAR, BATTERY_CHAR);

        lastPushedVal = 0;

    }



    public static boolean isKnownDevice(BluetoothDevice device, int type){

        if( type != BluetoothProfile.HEADSET){
            return false;
        }

        if(device.getName() != null && device.getName().startsWith(MY_DEVICE_NAME)){
            return true;
        }

        return false;
    }



    @Override
    protected void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte stv = characteristic.getValue()[0];

        if(lastPushedVal != stv){
            // For example, 0x00 then 0x01 presses, and 0x01 then 0x03 calls buttonPressed again.
            // 0x03 then 0x00 releases, while 0x02 then 0x00 raises nothing.
            if(stv != 0){
                if((stv & ACTION_PTT_PUSH) != 0){

                    buttonPressed(0);
                }
            } else{
                if ((lastPushedVal & ACTION_PTT_PUSH) != 0){

                    buttonReleased(0);
                }
            }
            lastPushedVal = stv;
        }
    }

    @Override
    public int getNumberOfButtons() {
        return 4;
    }
}
