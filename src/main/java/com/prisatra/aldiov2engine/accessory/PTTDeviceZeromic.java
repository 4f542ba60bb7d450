/*
 * Handles a headset that streams its button state over SPP as ASCII digits, '1' while held and '0'
 * when released, with SCO audio managed as on the other SPP devices. Each handleSppCommand call
 * reads up to 1024 bytes and walks them in order. It acts only on a byte that differs from the
 * status in lastReadedStatus, which carries over between calls. Presses and releases go to button
 * 0. isKnownDevice accepts any name that contains the configured text anywhere, not just at the
 * start.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceZeromic extends PTTDevice {



    private static final String MY_DEVICE_NAME = "Zeromic";


    private static final int ZEROMIC_COMMAND_ACTION_PUSH = 0x31;
    private static final int ZEROMIC_COMMAND_ACTION_RELEASE = 0x30;

    /**
     * Because this carries over between reads, repeated '1' bytes give a single press; it starts
     * at 0, which matches neither command.
     */
    private int lastReadedStatus = 0;

    private byte[] buffer = new byte[1024];

    public static boolean isKnownDevice(BluetoothDevice device, int type){

        if( type != BluetoothProfile.HEADSET){
            return false;
        }

        if(device.getName() != null && device.getName().indexOf(MY_DEVICE_NAME)>=0){
            return true;
        }

        return false;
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

        // read blocks until some bytes arrive; a -1 at end of stream makes the loop below run zero
        // times instead of throwing.
        int length = dataInputStream.read(buffer);

        // true while a push may still be reported in this read
        boolean isPressed = true;
        for(int i = 0; i < length; i++){
            // For example, "1110" gives one press and then one release, and a '1' ending one read
            // followed by a '1' starting the next gives only the first press.
            if(buffer[i]!= lastReadedStatus){
                lastReadedStatus = buffer[i];

                switch (lastReadedStatus){
                    case ZEROMIC_COMMAND_ACTION_PUSH:

                        // For example, '1', 'x', '1' in one read gives a single press, because the
                        // unknown byte changes the status without resetting the flag.
                        if( isPressed) {
                            isPressed = false;
                            buttonPressed(0);
                        }
                        break;

                    case ZEROMIC_COMMAND_ACTION_RELEASE:

                        isPressed = true;
                        buttonReleased(0);
                        break;

                    default:
                        break;
                }


            }


        }

    }

    @Override
    public int getNumberOfButtons() {
        return 1;
    }


}
