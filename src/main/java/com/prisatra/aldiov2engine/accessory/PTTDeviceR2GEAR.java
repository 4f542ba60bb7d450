/*
 * Drives a headset that reports its push-to-talk button as text over SPP, with SCO carrying audio.
 * startDevice opens SCO and then the SPP link, and stopDevice closes both before the base stop.
 * Pause and resume only toggle SCO. Each handleSppCommand call reads one chunk, keeps the text
 * before the first space, and maps the push and release commands to button 0.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceR2GEAR extends PTTDevice {


    private static final String MY_DEVICE_NAME = "MK3";

    private static final String COMMAND_ACTION_PUSH = "+PTT=P";
    private static final String COMMAND_ACTION_RELEASE = "+PTT=R";

    /**
     * A read fills at most these 32 bytes, so a longer message is split across calls.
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
        // The SPP start result becomes the result of startDevice.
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
        // Without this check, a -1 count would make the String constructor below throw an index
        // exception.
        if (length < 0) {
            throw new IOException("End of stream");
        }
        String received = new String(buffer, 0, length, "UTF-8");
        // For example, "+PTT=P 1" gives ["+PTT=P", "1"] and a press. A command split over two
        // reads matches neither case and is ignored.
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
