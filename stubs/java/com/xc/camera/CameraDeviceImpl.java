// Stand-in for the Xacti camera SDK's device holder (SDK partly in the tree, rest not published): the USB camera in use.
package com.xc.camera;

import android.hardware.usb.UsbDevice;

public class CameraDeviceImpl {
    private static volatile UsbDevice connectUsbDevice;

    public static void setConnectUsbDevice(UsbDevice device) {
        connectUsbDevice = device;
    }

    /** Null when no camera is connected. */
    public static UsbDevice getConnectUsbDevice() {
        return connectUsbDevice;
    }
}
