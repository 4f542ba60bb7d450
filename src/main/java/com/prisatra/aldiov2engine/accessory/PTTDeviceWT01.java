/*
 * Handles a headset that sends AT-style button text over SPP while SCO carries audio.
 * handleSppCommand reads up to 32 bytes and splits them at spaces. The first token must be the
 * button keyword, and the second, including its carriage return, selects a press or a release of
 * button 0. pttEvent takes notification ids instead and calls the engine's hold-to-talk start and
 * stop directly, not the button callbacks.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceWT01 extends PTTDevice {

    private static final String MY_DEVICE_NAME = "WT01-";

    private static final String COMMAND_BUTTON_PTT = "AT-B";

    /**
     * The carriage return stays part of the token because the text is split only at spaces; "AT-B
     * BLNG\r" yields "BLNG\r".
     */
    private static final String  COMMAND_ACTION_PUSH = "BLNG\r";
    private static final String  COMMAND_ACTION_RELEASE = "BLRL\r";

    private byte[] buffer = new byte[32];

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


    /**
     * Id 1 starts and id 2 stops hold-to-talk, each with a debug log line; any other id does
     * nothing.
     */
    public void pttEvent(int notificationID){
        switch(notificationID){
            case 1: // push
                Log.d("sample","PTTDeviceWT01 ACTION_PUSH");
                accessoryManager.engine.startPttDevHoldTalk();
                break;

            case 2: // release
                Log.d("sample","PTTDeviceWT01 ACTION_RELEASE");
                accessoryManager.engine.stopPttDevHoldTalk();
                break;

            default:
                break;
        }
    }



    @Override
    public void handleSppCommand(DataInputStream dataInputStream, OutputStream outputStream) throws IOException {

        int length = dataInputStream.read(buffer);
        if (length < 0) {
            // Without this check, a -1 count would make the String constructor below throw an
            // index exception.
            throw new IOException("SPP stream closed");
        }
        String received = new String(buffer, 0, length, "UTF-8");
        // For example, "AT-B BLRL\r" gives ["AT-B", "BLRL\r"] and a release; any further
        // space-separated words are ignored.
        String[] params = received.split(" ", 0);

        switch (params[0]){
            case COMMAND_BUTTON_PTT:
                // A lone keyword gives one token, so the inner switch sees the empty string and
                // does nothing.
                switch (params.length > 1 ? params[1] : ""){
                    case COMMAND_ACTION_PUSH:

                        buttonPressed(0);
                        break;

                    case COMMAND_ACTION_RELEASE:

                        buttonReleased(0);
                        break;

                    default:
                        break;
                }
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
