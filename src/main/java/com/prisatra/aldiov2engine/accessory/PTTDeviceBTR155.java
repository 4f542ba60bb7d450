/*
 * Supports a one-button push-to-talk accessory found on the headset profile by exact name.
 * startDevice brings up the base class, then SCO audio, then the SPP serial link, and stopDevice
 * undoes these in reverse. Each SPP read is decoded as "+PTT=P" or "+PTT=R" into a press or
 * release of button 0. Pause and resume touch only SCO.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PTTDeviceBTR155 extends PTTDevice {

    /**
     * One fixed 32-byte array reused across reads, so each read parses at most 32 bytes.
     */
    private byte[] buffer;

    //+PTT 键 协议
    private static final String MY_DEVICE_NAME = "Savox BTR-155";

    // 以下定义+PTT收到的命令和值
    //命令
    private static final String SAVOX_COMMAND_BUTTON_PTT   = "+PTT";
    //按下PTT
    private static final String SAVOX_COMMAND_ACTION_PUSH = "P";
    //释放PTT
    private static final String SAVOX_COMMAND_ACTION_RELEASE = "R";

    public PTTDeviceBTR155() {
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
                // Comparing from the constant side makes a null device name a non-match rather
                // than an exception.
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
        // Returns the serial link's start result. The base class and audio are already started by
        // this point.
        return startSppDevice(device);
    }

    @Override
    public void stopDevice(boolean permenantly) {
        // Audio and serial are closed first, and the base class is stopped last.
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
        // End of stream (-1) is turned into an IOException, since a negative length cannot be
        // passed to the String constructor.
        if (len < 0) {
            throw new IOException("SPP stream closed");
        }
        String cmd = new String(buffer, 0, len,"UTF-8");
        // Limit 0 removes trailing empty parts, so "+PTT=" yields ["+PTT"] and an empty read
        // yields [""], which hits default.
        String[] cmds = cmd.split("=", 0);

        switch (cmds[0]) {

            // 如果是+PTT
            case SAVOX_COMMAND_BUTTON_PTT:
                // When no value follows "=", "" is used. It matches neither P nor R, so nothing is
                // reported.
                switch (cmds.length > 1 ? cmds[1] : "") {

                    // 如果+PTT值为P，代表按下PTT
                    case SAVOX_COMMAND_ACTION_PUSH:
                        buttonPressed(0);
                        break;

                    // 如果+PTT值为R，代表抬起PTT
                    case SAVOX_COMMAND_ACTION_RELEASE:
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
        // Consistent with events using only index 0.
        return 1;
    }

}
