package com.prisatra.aldiov2engine.excamera;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.util.List;

import jp.co.velbemex.usb.DeviceFilter;
import jp.co.velbemex.usb.USBMonitor;

/**
 * The USB monitor the camera managers use from Android 14 on. It holds one USBMonitor for its
 * whole life: register once, destroy once; getDeviceList and requestPermission go to it.
 */
public class USBMonitorWrapper {

    private final USBMonitor usbMonitor;

    public USBMonitorWrapper(Context context, USBMonitor.OnDeviceConnectListener listener) {
        usbMonitor = new USBMonitor(context, listener);
    }

    public void register() {
        usbMonitor.register();
    }

    public List<UsbDevice> getDeviceList(DeviceFilter filter) {
        return usbMonitor.getDeviceList(filter);
    }

    /** True when the permission could not be requested (the listener then gets onCancel). */
    public boolean requestPermission(UsbDevice device) {
        return usbMonitor.requestPermission(device);
    }

    public void destroy() {
        usbMonitor.destroy();
    }
}
