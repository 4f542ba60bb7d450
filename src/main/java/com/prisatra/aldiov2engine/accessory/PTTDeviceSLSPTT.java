/*
 * Handles a headset that reports its button as keyword=value text over SPP while SCO carries
 * audio. startDevice opens SCO and then the SPP link, stopDevice closes both before the base stop,
 * and pause and resume only toggle SCO. Each handleSppCommand call reads up to 32 bytes and splits
 * them at '='. Only when the first part is the PTT keyword does it look at the value, mapping the
 * two action letters to a press or a release of button 0.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceSLSPTT extends PTTDevice {


    private static final String MY_DEVICE_NAME = "SLS-PTT";

    private static final String SLSPTT_COMMAND_ACTION_PUSH = "P";
    private static final String SLSPTT_COMMAND_ACTION_RELEASE = "R";
    private static final String SLSPTT_COMMAND_BUTTON_PTT = "+PTT";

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
            // Without this check, a -1 count would make the String constructor below throw an
            // index exception.
            throw new IOException("SPP stream closed");
        }
        String received = new String(buffer, 0, length, "UTF-8");
        // For example, "+PTT=R" gives ["+PTT", "R"] and a release. "+PTT=P=X" gives three parts
        // and still presses, since only the first two are read.
        String[] params = received.split("=", 0);

        switch (params[0]){
            case SLSPTT_COMMAND_BUTTON_PTT:
                // A missing value becomes the empty string, so a lone "+PTT" falls to default
                // instead of reading past the array.
                switch (params.length > 1 ? params[1] : ""){
                    case SLSPTT_COMMAND_ACTION_PUSH:

                        buttonPressed(0);
                        break;

                    case SLSPTT_COMMAND_ACTION_RELEASE:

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
