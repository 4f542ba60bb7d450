/*
 * Drives a headset that sends its push-to-talk state as text over SPP while SCO carries audio.
 * handleSppCommand reads one chunk of up to 32 bytes and splits it at '='. When the part before
 * '=' is the PTT keyword, the part after it is mapped to a press or a release of button 0.
 * startDevice opens SCO before the SPP link, and stopDevice closes both before the base stop.
 * Pause and resume only toggle SCO.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceSEV300 extends PTTDevice {


    private static final String MY_DEVICE_NAME = "SE-V300";
    /**
     * Names with this longer prefix also start with MY_DEVICE_NAME, so isKnownDevice has to reject
     * them first.
     */
    private static final String MY_DEVICE_NAME_LE = "SE-V300_LE";

    private static final String COMMAND_ACTION_PUSH = "P";
    private static final String COMMAND_ACTION_RELEASE = "R";
    private static final String COMMAND_BUTTON_PTT = "+PTT";

    private byte[] buffer = new byte[32];

    public static boolean isKnownDevice(BluetoothDevice device, int type){

        if( type != BluetoothProfile.HEADSET){
            return false;
        }

        // For example, a name with the _LE suffix fails here even though it starts with the
        // shorter prefix, and a null name fails without calling startsWith.
        if(device.getName() != null && !device.getName().startsWith(MY_DEVICE_NAME_LE)) {
            if (device.getName().startsWith(MY_DEVICE_NAME)) {
                return true;
            }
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
    public void pauseDevice() {
        stopBluetoothSco();
    }



    @Override
    public void resumeDevice() {
        startBluetoothSco();
    }



    @Override
    public void stopDevice(boolean forceStop) {
        stopBluetoothSco();
        stopSppDevice();

        super.stopDevice(forceStop);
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
        // For example, "+PTT=P" gives ["+PTT", "P"] and a press. A lone "+PTT" yields one part and
        // is skipped by the length check. The value must match exactly, so "P\r" matches neither
        // action.
        String[] params = received.split("=", 0);

        if(params[0].equals(COMMAND_BUTTON_PTT) && params.length > 1) {
            if (params[1].equals(COMMAND_ACTION_PUSH)){
                buttonPressed(0);
            } else if (params[1].equals(COMMAND_ACTION_RELEASE)){
                buttonReleased(0);
            }
        }
    }

    @Override
    public int getNumberOfButtons() {
        return 1;
    }


}
