/*
 * Handles a BLE push-to-talk accessory through the PTTDeviceBLE base. The constructor passes the
 * base the headset profile and the service and characteristic UUIDs. Each button notification then
 * arrives in onCharacteristicChanged, which compares the first byte with the last one seen. A
 * change in bit 0 becomes a press or a release of button 0. The static isKnownDevice check decides
 * by name prefix whether a device is handled here.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

public class PTTDeviceNYSNO100 extends PTTDeviceBLE{

    private static final String MY_DEVICE_NAME = "NYSNO-100";

    private static final UUID BUTTON_SERVICE = UUID.fromString("7a8d0f78-2dfe-4789-bc7d-56ef4666db0e");
    /**
     * The battery characteristic is looked up under the same service as the button characteristic.
     */
    private static final UUID BATTERY_SERVICE = BUTTON_SERVICE;

    private static final UUID BUTTON_CHAR = UUID.fromString("38dae440-ce91-49e6-a628-3fd724fae753");
    private static final UUID BATTERY_CHAR = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");

    /**
     * Holds the first byte of the previous notification and starts at 0, so a first value with bit
     * 0 set reports a press.
     */
    private byte lastPushedVal;

    public PTTDeviceNYSNO100(){

        super(BluetoothProfile.HEADSET, BUTTON_SERVICE, BATTERY_SERVICE, BUTTON_CHAR, BATTERY_CHAR);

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
        // Only the first byte is read. For example, 0x00 then 0x03 presses, 0x03 then 0x02
        // releases, and 0x00 then 0x02 only updates lastPushedVal.
        byte stv = characteristic.getValue()[0];

        if(stv != lastPushedVal){
            // bit 0 is the PTT button; react only when it toggles
            if(((stv ^ lastPushedVal) & 1) != 0){
                if((stv & 1) != 0){
                    buttonPressed(0);
                }else{
                    buttonReleased(0);
                }
            }
            lastPushedVal = stv;
        }
    }

    @Override
    public int getNumberOfButtons() {
        return 1;
    }
}
