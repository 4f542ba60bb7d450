/*
 * Drives a one-button push-to-talk microphone whose name starts with a fixed prefix, accepted only
 * for device type 1. Starting it opens SCO audio and then the SPP serial link after the base
 * class, and stopping reverses that order. Each read is split on spaces, and its first token must
 * be a whole press or release command. Pause and resume only toggle SCO.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceDellKing extends PTTDevice {

	//DellKing devices advertise with a name beginning with this string
    private static final String MY_DEVICE_NAME = "DellKing PTT Mic";

    /**
     * Reused across reads, so one read parses at most 32 bytes.
     */
    private byte[] buffer;

	// DellKing commands
	private static final String COMMAND_ACTION_PUSH   = "+PTT=P";
	private static final String COMMAND_ACTION_RELEASE = "+PTT=R";

    public PTTDeviceDellKing(){
        this.buffer = new  byte[32];
    }


    /**
     * Use a fixed name prefix to identify this DellKing bluetooth accessory
     * @param d
     * @return
     */
    public static boolean isKnownDevice(BluetoothDevice d,int deviceType) {
        switch (deviceType){
            case 1:
                // Checks for null first because startsWith needs a name. Any name with the prefix
                // plus a suffix matches.
                return d.getName() != null && d.getName().startsWith(MY_DEVICE_NAME);
            default:
                return false;
        }
    }

    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);
        startBluetoothSco();
        // The serial link's start result is what the caller gets.
        return startSppDevice(device);
    }

    @Override
    public void stopDevice(boolean permenantly){
        // Audio and serial are closed before the base class stops.
        stopBluetoothSco();
        stopSppDevice();
        super.stopDevice(permenantly);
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
    public void handleSppCommand(DataInputStream dis,OutputStream os) throws IOException {
        int len=dis.read(buffer);
        // At end of stream read returns -1, which is turned into an IOException before it can
        // reach the String constructor.
        if (len < 0) {
            throw new IOException("SPP stream closed");
        }
        // Splitting on spaces keeps only the first token for matching. "+PTT=P extra" yields
        // "+PTT=P" and counts as a press.
        String[] cmd=(new String(buffer,0,len,"UTF-8")).split(" ", 0);

        // The whole token must equal a full command, so "+PTT" or "+PTT=X" fall to default with no
        // event.
        switch(cmd[0]){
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
        // Agrees with the single index 0 used above.
        return 1;
    }
}
