// Stand-in for the Velbemex USB camera SDK's camera picker (SDK not published): lists attached USB devices and asks
// permission for the one picked through VelbemexUvcCam's USB monitor.
package jp.co.velbemex.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.usbcameracommon.VelbemexUvcCam;

public class CameraDialog {
    private static volatile boolean showing;

    public static boolean isShowDlg() {
        return showing;
    }

    public static void showDialog(Activity parent) {
        UsbManager usbManager = (UsbManager) parent.getSystemService(Context.USB_SERVICE);
        final List<UsbDevice> devices = new ArrayList<>(usbManager.getDeviceList().values());
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            UsbDevice device = devices.get(i);
            names[i] = device.getProductName() != null ? device.getProductName() : device.getDeviceName();
        }
        showing = true;
        new AlertDialog.Builder(parent)
                .setItems(names, (dialog, which) -> {
                    USBMonitor monitor = VelbemexUvcCam.getUSBMonitor();
                    if (monitor != null)
                        monitor.requestPermission(devices.get(which));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> showing = false)
                .show();
    }
}
