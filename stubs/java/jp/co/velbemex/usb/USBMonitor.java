// Stand-in for the Velbemex USB camera SDK's USB monitor (SDK not published): reports attach/detach and asks
// UsbManager for permission to a device, then hands the device on as a control block.
package jp.co.velbemex.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "jp.co.velbemex.usb.USB_PERMISSION";
    /** True while the system's permission dialog is up. */
    private static volatile boolean showingPermissionDialog;

    private final Context context;
    private final UsbManager usbManager;
    private final OnDeviceConnectListener listener;
    private final Map<String, UsbControlBlock> controlBlocks = new HashMap<>();
    private boolean registered;

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);
        void onDettach(UsbDevice device);
        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);
        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);
        void onCancel(UsbDevice device);
    }

    /** A device the app has permission to open. */
    public static class UsbControlBlock {
        private final UsbDevice device;

        UsbControlBlock(UsbDevice device) {
            this.device = device;
        }

        public UsbDevice getDevice() {
            return device;
        }
    }

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
    }

    public static boolean isShowDlg() {
        return showingPermissionDialog;
    }

    /** Starts watching; devices already attached are reported through onAttach at once. */
    public synchronized void register() {
        if (registered)
            return;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        registered = true;
        for (UsbDevice device : usbManager.getDeviceList().values())
            listener.onAttach(device);
    }

    public synchronized void unregister() {
        if (!registered)
            return;
        context.unregisterReceiver(receiver);
        registered = false;
    }

    public void destroy() {
        unregister();
        synchronized (controlBlocks) {
            controlBlocks.clear();
        }
    }

    /** Attached devices that pass the filter (all of them for a null filter). */
    public List<UsbDevice> getDeviceList(DeviceFilter filter) {
        List<UsbDevice> devices = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values())
            if (filter == null || filter.matches(device))
                devices.add(device);
        return devices;
    }

    /**
     * With permission already given the device is connected at once; otherwise the system asks the user.
     * Returns true when the request could not be made (onCancel is then called).
     */
    public boolean requestPermission(UsbDevice device) {
        if (device == null)
            return true;
        if (usbManager.hasPermission(device)) {
            connect(device);
            return false;
        }
        try {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            showingPermissionDialog = true;
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
            return false;
        } catch (RuntimeException e) {
            showingPermissionDialog = false;
            listener.onCancel(device);
            return true;
        }
    }

    private void connect(UsbDevice device) {
        UsbControlBlock block;
        boolean createNew;
        synchronized (controlBlocks) {
            block = controlBlocks.get(device.getDeviceName());
            createNew = block == null;
            if (createNew) {
                block = new UsbControlBlock(device);
                controlBlocks.put(device.getDeviceName(), block);
            }
        }
        listener.onConnect(device, block, createNew);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                showingPermissionDialog = false;
                if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    connect(device);
                else
                    listener.onCancel(device);
            } else if (device == null) {
                return;
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                listener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbControlBlock block;
                synchronized (controlBlocks) {
                    block = controlBlocks.remove(device.getDeviceName());
                }
                if (block != null)
                    listener.onDisconnect(device, block);
                listener.onDettach(device);
            }
        }
    };
}
