/*
 * Accepts headset-profile devices whose name starts with any entry in deviceList. Those devices go
 * through the base PTTDevice lifecycle without opening SCO audio or an SPP link, and pause and
 * resume do nothing.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

public class PTTDeviceNoSpeakers extends PTTDevice{


    /**
     * Name prefixes checked by isKnownDevice; adding an entry makes this class handle more
     * devices.
     */
    private static final String[] deviceList = {
            "Galaxy Watch Active2"
    };

    public static boolean isKnownDevice(BluetoothDevice device, int type){

        if(type != BluetoothProfile.HEADSET){
            return false;
        }

        for(String name: deviceList){

            if(device.getName() != null && device.getName().startsWith(name)){
                return true;
            }
        }
        return false;

    }

    BluetoothDevice device;


    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);
        // The device is kept after the base start, and startDevice reports 0 whatever the base
        // call returned.
        this.device = device;
        return 0;
    }

    @Override
    public void stopDevice(boolean forceStop) {

        super.stopDevice(forceStop);
    }

    @Override
    public void pauseDevice() {
    }

    @Override
    public void resumeDevice() {
    }
}
