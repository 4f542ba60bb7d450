/*
 * Speaks a framed binary protocol with a headset over SPP while SCO carries audio.
 * handleSppCommand scans for the start byte, then reads a one-byte type and a two-byte id. Request
 * and notify frames also carry a two-byte length and a payload, and go to handleRequest or
 * handleNotify. Requests are answered on the output stream with fixed reply frames. Both the
 * transmit-start request and the idle notification tap button 0, while frames of any other type
 * end the call after their id.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceSCP960 extends PTTDevice {


    private static final String MY_DEVICE_NAME = "SCP960";


    /**
     * Start and end markers of a frame; incoming frames are found by STX, and each outgoing reply
     * ends with ETX.
     */
    private static final int STX = 0x3c;
    private static final int ETX = 0x3e;

    private static final int REQUEST = 0x00;
    private static final int REPLY = 0x01;
    private static final int NOTIFY = 0x02;

    private static final int PTT_REQ_NOOP = 0x0001;
    private static final int PTT_REQ_TX_START = 0x0002;
    private static final int PTT_REQ_PTT_STATE = 0x0006;


    private static final int PTT_NOTI_BATT_LOW = 0x0004;
    private static final int PTT_NOTI_CHARGE = 0x0005;
    private static final int PTT_NOTI_IDLE = 0x0007;
    private static final int PTT_NOTI_INFO = 0x0009;

    private static final int PTT_NO_USER_CONNECT = 0x90;
    private static final int PTT_USER_CONNECT = 0x91;
    private static final int PTT_ACTIVE_TX = 0x92;
    private static final int PTT_ACTIVE_RX = 0x93;





    /**
     * Each reply is seven bytes: STX, the REPLY type, the request id as two big-endian bytes, two
     * further bytes and ETX. For example, a request with id 0x0002 gets back 0x00 and 0x02 after
     * the type.
     */
    private static final byte[] RES_NOOP = {STX, REPLY, 0, PTT_REQ_NOOP, 0, (byte)0xc8, ETX};
    private static final byte[] RES_TX_START = {STX, REPLY, 0, PTT_REQ_TX_START, 0, (byte)0xc8, ETX};
    /**
     * handleRequest overwrites byte 5 with PTT_USER_CONNECT before each send, so the value set
     * here is replaced on first use.
     */
    private static final byte[] RES_PTT_STATE = {STX, REPLY, 0, PTT_REQ_PTT_STATE, 1, (byte)PTT_NO_USER_CONNECT, ETX};

    public static boolean isKnownDevice(BluetoothDevice device, int type){

        if( type != BluetoothProfile.HEADSET){
            return false;
        }

        // Unlike the prefix checks of the other devices, the name must match exactly, and equals
        // also returns false for a null name.
        if(MY_DEVICE_NAME.equals(device.getName())){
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

        // Payloads longer than 32 bytes are cut to fit, and the rest is skipped so the stream
        // stays aligned with the next frame.
        byte[] readBuffer = new byte[32];
        byte readInt;

        // skip until the start of a frame
        while(true) {
            // readByte blocks until a byte arrives and throws EOFException at end of stream, which
            // ends the scan.
            readInt = dataInputStream.readByte();
            if(readInt == STX){
                break;
            }
        }

        byte type;
        short id;
        short len;

        type = dataInputStream.readByte();
        // readShort reads two bytes big-endian; for example, 0x00 then 0x06 gives id 6, the state
        // request.
        id = dataInputStream.readShort();

        if((type == REQUEST) || (type == NOTIFY)) {
            len = dataInputStream.readShort();

            if (len > 0) {
                // For example, a len of 40 reads 32 bytes, skips 8 and passes 32 on. A negative
                // len skips the payload read and is passed on unchanged.
                int toRead = Math.min(len, readBuffer.length);
                dataInputStream.readFully(readBuffer, 0, toRead);
                if (len > toRead) {
                    dataInputStream.skipBytes(len - toRead);
                }
                len = (short) toRead;
            }

            if (type == REQUEST) {
                handleRequest(id, readBuffer, len, outputStream);
            } else {
                handleNotify(id, readBuffer, len);
            }
        }

    }

    /**
     * Unknown ids get no reply, and the data and len arguments are not used by any case.
     */
    public void handleRequest(int id, byte[] data, int len, OutputStream out) throws IOException{

        switch (id){
            case PTT_REQ_NOOP:
                out.write(RES_NOOP);
                break;

            case PTT_REQ_TX_START:
                // The tap happens before the reply is written, so it takes effect even if the
                // write throws.
                buttonTapped(0);
                out.write(RES_TX_START);
                break;

            case PTT_REQ_PTT_STATE:
                RES_PTT_STATE[5] = (byte)PTT_USER_CONNECT;
                out.write(RES_PTT_STATE);

                break;


        }

    }


    /**
     * Only the idle notification has an effect; the other listed ids and any unknown id are
     * ignored.
     */
    public void handleNotify(int id, byte[] data, int len){

        switch(id){
            case PTT_NOTI_BATT_LOW:
                break;

            case PTT_NOTI_CHARGE:
                break;

            case PTT_NOTI_IDLE:
                buttonTapped(0);

                break;

            case PTT_NOTI_INFO:
                break;
        }

    }

    @Override
    public int getNumberOfButtons() {
        return 1;
    }



}
