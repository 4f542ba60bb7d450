/*
 * Supports a one-button push-to-talk accessory on the headset profile whose name starts with a
 * fixed prefix. Starting it opens SCO audio and the SPP serial link after the base class. Each SPP
 * read is parsed as "+PTT=P" or "+PTT=R" to press or release button 0. Pause and resume toggle
 * only SCO.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceBluRSM extends PTTDevice {

    private static final String MY_DEVICE_NAME= "Blu-RSM";

    /**
     * Reused by every read, limiting a single parse to 32 bytes.
     */
    private byte[] buffer;

    // 以下定义+PTT收到的命令和值
    //命令
    private static final String BLURSM_COMMAND_BUTTON_PTT= "+PTT";
    //按下PTT
    private static final String BLURSM_COMMAND_ACTION_PUSH = "P";
    //释放PTT
    private static final String BLURSM_COMMAND_ACTION_RELEASE = "R";

    public PTTDeviceBluRSM() {
        buffer = new byte[32];
    }

    /**
     * 判断当前蓝牙设备是否是可识别的设备
     * Use only start of name, which is consistent
     * @param d
     * @param deviceType
     * @return
     */
    public static boolean isKnownDevice(BluetoothDevice d, int deviceType) {

        switch (deviceType) {

            case BluetoothProfile.HEADSET:
                // The null check comes first because startsWith cannot be called on a null name.
                // Any name beginning with the prefix, such as "Blu-RSM 7", is accepted.
                return d.getName() != null && d.getName().startsWith(MY_DEVICE_NAME);

            default:
                //this implementation expects only spp devices
                return false;
        }
    }

    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);
        startBluetoothSco();
        // The serial link's start result is returned, after the base class and audio are up.
        return startSppDevice(device);
    }

    @Override
    public void stopDevice(boolean permenantly) {
        // Stops audio and serial before the base class, the reverse of startDevice.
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


    // 收到蓝牙的数据时会调用此方法，根据发送的键值确定是否按下或抬起PTT
    @Override
    public void handleSppCommand(DataInputStream dis, OutputStream os) throws IOException {

        int len;
        len = dis.read(buffer);
        // read returns -1 at end of stream. Throwing keeps that negative length out of the String
        // constructor.
        if (len < 0) {
            throw new IOException("SPP stream closed");
        }
        String cmd = new String(buffer, 0, len,"UTF-8");
        // With limit 0, "+PTT=P" splits to ["+PTT","P"] and "+PTT=" to ["+PTT"]. An empty read
        // gives [""], which goes to default.
        String[] cmds = cmd.split("=", 0);

        switch (cmds[0]) {

            // 如果是+PTT
            case BLURSM_COMMAND_BUTTON_PTT:
                // A missing value becomes "", which matches no case, so no press or release is
                // sent.
                switch (cmds.length > 1 ? cmds[1] : "") {

                    // 如果+PTT值为P，代表按下PTT
                    case BLURSM_COMMAND_ACTION_PUSH:
                        buttonPressed(0);
                        break;

                    // 如果+PTT值为R，代表抬起PTT
                    case BLURSM_COMMAND_ACTION_RELEASE:
                        buttonReleased(0);
                        break;

                }

                break;

            default:
                break;

        }

    }

    @Override
    public int getNumberOfButtons() {
        // Matches the lone index 0 used for events.
        return 1;
    }
}
