/*
 * Handles a headset that sends its button reports over SPP as fixed six-byte records, with SCO
 * audio managed the same way as on the other SPP devices. Each handleSppCommand call blocks until
 * one record is complete, then takes the action from the low four bits of its last byte. An action
 * of 0 presses button 0, 2 releases it, and any other value is ignored. isKnownDevice accepts
 * either of two name prefixes.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceSCP960Plus extends PTTDevice {



    private static final String MY_DEVICE_NAME = "SCP-960Plus";
    private static final String MY_DEVICE_NAME2 = "SCP960P";

    private static final int COMMAND_ACTION_PUSH = 0;
    private static final int COMMAND_ACTION_RELEASE = 2;



    public static boolean isKnownDevice(BluetoothDevice device, int type){

        if( type != BluetoothProfile.HEADSET){
            return false;
        }

        // Checking for null once here keeps both startsWith calls below from seeing a null name.
        if(device.getName() == null){
            return false;
        }

        boolean ret = false;
        if(device.getName().startsWith(MY_DEVICE_NAME)){
            ret = true;
        }

        // The result is OR-ed in, so a name that matches either prefix is accepted.
        ret |= device.getName().startsWith(MY_DEVICE_NAME2);

        return ret;
    }



    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);

        startBluetoothSco();

        return startSppDevice(device);
    }
    

    @Override
    public void stopDevice(boolean forceStop) {

        stopBluetoothSco();
        stopSppDevice();

        super.stopDevice(forceStop);
    }




    @Override
    public void pauseDevice() {
        stopBluetoothSco();

    }



    @Override
    public void resumeDevice() {

        startBluetoothSco();
    }



    @Override
    public void handleSppCommand(DataInputStream dataInputStream, OutputStream outputStream) throws IOException {

        // Sized to one record, so readFully waits for exactly six bytes and throws EOFException if
        // the stream ends first.
        byte[] readBuffer = new byte[6];
        int readInt;

        // One full 6-byte report per call.
        dataInputStream.readFully(readBuffer);

        // the action is in the low nibble of the last byte
        readInt = (readBuffer[5] & 0x0F) ;

        // For example, a last byte of 0x12 gives 2 and a release, and 0x10 gives 0 and a press;
        // the high four bits are ignored.
        switch (readInt){
            case COMMAND_ACTION_PUSH:

                buttonPressed(0);
                break;

            case COMMAND_ACTION_RELEASE:

                buttonReleased(0);
                break;

            default:
                break;
        }

    }

    @Override
    public int getNumberOfButtons() {
        return 1;
    }


}
