// Stand-in for the UVCCamera library's USB monitor (not on Maven Central): only its control-block type is used here.
package com.serenegiant.usb;

public class USBMonitor {
    /** A USB device the app has been allowed to open. */
    public static class UsbControlBlock {
    }
}
