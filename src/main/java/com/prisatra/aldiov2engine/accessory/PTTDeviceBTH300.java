/*
 * Drives a one-button push-to-talk accessory reached over a headset link. It accepts a device only
 * by exact name and opens the audio (SCO) channel and the serial (SPP) channel together. Each
 * chunk of text read from SPP becomes a press or release of button 0. Pause and resume switch only
 * the audio channel, so the serial link stays open between them.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceBTH300 extends PTTDevice {

    private static final String MY_DEVICE_NAME = "BTH-PTT";

    /**
     * Reused for every read, so one read hands at most 32 bytes to the parser.
     */
    private byte[] buffer;

    // 以下定义+PTT收到的命令和值
    //命令
    private static final String COMMAND_BUTTON_PTT = "+PTT";
    //按下PTT
    private static final String COMMAND_ACTION_PUSH = "P";
    //释放PTT
    private static final String COMMAND_ACTION_RELEASE = "R";

    public PTTDeviceBTH300() {
        super();
        this.buffer = new byte[32];
    }

    /**
     * 判断当前蓝牙设备是否是可识别的设备
     *
     * @param d
     * @param deviceType
     * @return
     */
    public static boolean isKnownDevice(BluetoothDevice d, int deviceType) {

        if (deviceType != BluetoothProfile.HEADSET) {
            //this implementation expects only spp devices
            return false;
        }
        // Calling equals on the constant means a device whose name is null never matches, with no
        // exception.
        return MY_DEVICE_NAME.equals(d.getName());
    }

    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);
        startBluetoothSco();
        // The base class is started first, and the value returned is the serial link's start
        // result.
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
        // Teardown runs in the reverse order of startDevice, so the base class is stopped last.
        stopBluetoothSco();
        stopSppDevice();
        super.stopDevice(permenantly);
    }

    // 收到蓝牙的数据时会调用此方法，根据发送的键值确定是否按下或抬起PTT
    @Override
    public void handleSppCommand(DataInputStream dis, OutputStream os) throws IOException {
        int len;
        len = dis.read(buffer);
        // read returns -1 at end of stream. Throwing here keeps a negative length away from the
        // String constructor, which would reject it.
        if (len < 0) {
            throw new EOFException("SPP stream closed");
        }
        String cmd = new String(buffer, 0, len, "UTF-8");
        // With limit 0, trailing empty parts are dropped. "+PTT=P" gives ["+PTT","P"], "+PTT="
        // gives only ["+PTT"], and a zero-byte read gives [""], which falls to default.
        String[] cmds = cmd.split("=", 0);

        switch (cmds[0]) {

            // 如果是+PTT
            case COMMAND_BUTTON_PTT:
                // A missing value maps to "", which matches neither case, so no event fires.
                switch (cmds.length > 1 ? cmds[1] : "") {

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
        // Agrees with the single index 0 passed to every press and release.
        return 1;
    }
}
