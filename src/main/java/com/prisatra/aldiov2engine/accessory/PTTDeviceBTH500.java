/*
 * Handles a one-button push-to-talk accessory found on the headset profile by its exact name.
 * Starting it opens the SCO audio channel and then the SPP serial link. Text read from SPP is
 * parsed as "+PTT=<value>" into a press or release of button 0. Pause and resume only stop and
 * restart SCO.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceBTH500 extends PTTDevice {

    private static final String MY_DEVICE_NAME= "APTT";

    /**
     * Shared by every read, which caps a single parse at 32 bytes.
     */
    private byte[] buffer;

    // 以下定义+PTT收到的命令和值
    //命令
    private static final String COMMAND_BUTTON_PTT= "+PTT";
    //按下PTT
    private static final String COMMAND_ACTION_PUSH = "P";
    //释放PTT
    private static final String COMMAND_ACTION_RELEASE = "R";

    public PTTDeviceBTH500() {
        super();
        buffer = new byte[32];
    }

    /**
     * 判断当前蓝牙设备是否是可识别的设备
     * @param d
     * @param deviceType
     * @return
     */
    public static boolean isKnownDevice(BluetoothDevice d, int deviceType) {

        switch (deviceType) {

            case BluetoothProfile.HEADSET:
                // equals on the constant returns false for a null name instead of throwing.
                return MY_DEVICE_NAME.equals(d.getName());
            default:
                //this implementation expects only spp devices
                return false;
        }
    }

    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);
        startBluetoothSco();
        // The start result is whatever opening the serial link returns, after the base class and
        // audio are started.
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
    public void stopDevice(boolean permenantly) {
        // Audio and serial are stopped before the base class, mirroring the start order.
        stopBluetoothSco();
        stopSppDevice();
        super.stopDevice(permenantly);
    }

    // 收到蓝牙的数据时会调用此方法，根据发送的键值确定是否按下或抬起PTT
    @Override
    public void handleSppCommand(DataInputStream dis, OutputStream os) throws IOException {

        int len;
        len = dis.read(buffer);
        // A -1 from read means the stream ended, so an IOException is thrown rather than building
        // a string with negative length.
        if (len < 0) {
            throw new IOException("SPP stream closed");
        }
        String cmd = new String(buffer, 0, len,"UTF-8");
        // Limit 0 drops trailing empty strings: "+PTT=R" gives ["+PTT","R"], while "+PTT=" gives
        // ["+PTT"].
        String[] cmds = cmd.split("=", 0);

        switch (cmds[0]) {

            // 如果是+PTT
            case COMMAND_BUTTON_PTT:
                // Guards the cmds[1] access below. A bare "+PTT" or "+PTT=" stops here with no
                // event.
                if (cmds.length < 2) {
                    break;
                }
                switch (cmds[1]) {

                    // 如果+PTT值为P，代表按下PTT
                    case COMMAND_ACTION_PUSH:
                        buttonPressed(0);
                        break;

                    // 如果+PTT值为R，代表抬起PTT
                    case COMMAND_ACTION_RELEASE:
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
        // Only index 0 is ever reported.
        return 1;
    }

}
