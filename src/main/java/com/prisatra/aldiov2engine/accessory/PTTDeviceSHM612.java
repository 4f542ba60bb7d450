/*
 * Drives a headset that reports its push-to-talk button as text over SPP, alongside SCO audio.
 * startDevice starts SCO and then the SPP link, and its result comes from the SPP start.
 * stopDevice stops both before the base stop, and pause and resume touch SCO only.
 * handleSppCommand reads one chunk per call and compares the text before the first space with the
 * push and release commands for button 0.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceSHM612 extends PTTDevice {


    private static final String MY_DEVICE_NAME = "SHM-612";

    private static final String COMMAND_ACTION_PUSH = "+PTT=P";
    private static final String COMMAND_ACTION_RELEASE = "+PTT=R";

    /**
     * Reused for every read; a message longer than 32 bytes is split across calls.
     */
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



    @Override
    public void handleSppCommand(DataInputStream dataInputStream, OutputStream outputStream) throws IOException {

        int length = dataInputStream.read(buffer);
        if (length < 0) {
            // A negative count means end of stream; it is reported as an IOException rather than
            // reaching the String constructor.
            throw new IOException("End of stream");
        }
        String received = new String(buffer, 0, length, "UTF-8");
        // For example, "+PTT=R x" gives ["+PTT=R", "x"] and a release. A command cut between two
        // reads matches neither case and has no effect.
        String[] params = received.split(" ", 0);

        switch (params[0]){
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
