/*
 * Drives a dual-mode earbud that uses the headset profile for audio and a GATT link for its button
 * and battery characteristics. After services are discovered it enables notifications on
 * NOTIFY_CHAR. The descriptor-write callback then starts sending the queued setup commands to
 * WRITE_CHAR one at a time, each successful write triggering the next until the list is empty.
 * Button notifications arrive as one of two fixed four-byte values and become press and release
 * events for a single button, ignored while a call is active.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class PTTDeviceAMTW02 extends PTTDeviceDual {

    /**
     * Prefix match, so the name must start with this text including the trailing underscore.
     */
    private static final String MY_DEVICE_NAME = "ambie AMTW02_";

    private static final UUID SERVICE = UUID.fromString("5052494d-2dab-0341-6972-6f6861424c45");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    private static final UUID BUTTON_CHAR = UUID.fromString("43484152-2dab-3641-6972-6f6861424c45");
    private static final UUID BATTERY_CHAR = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_CHAR = UUID.fromString("43484152-2dab-3241-6972-6f6861424c45");
    private static final UUID NOTIFY_CHAR = UUID.fromString("43484152-2dab-3141-6972-6f6861424c45");

    /**
     * Written first after notifications are enabled, followed by MULTIPOINT_COMMAND; the bytes are
     * sent as they are.
     */
    private static final byte[] PTT_MODE_COMMAND = {
            (byte)0x05, (byte)0x5a, (byte)0x03, (byte)0x00, (byte)0x61, (byte)0xf0, (byte)0x01
    };  // [05, 5A, 03, 00, 61, F0, 01]

    private static final byte[] MULTIPOINT_COMMAND = {
            (byte)0x05, (byte)0x5a, (byte)0x03, (byte)0x00, (byte)0x66, (byte)0xf0, (byte)0x00
    };

    /**
     * PRESSED and RELEASED differ only in the last byte, which onCharacteristicChanged reads as
     * the button state: 1 for pressed, 0 for released.
     */
    private static final byte[] PRESSED = {
            (byte)0xff, (byte)0x11, (byte)0x00, (byte)0x01
    };  // [FF, 11, 00, 01]

    private static final byte[] RELEASED = {
            (byte)0xff, (byte)0x11, (byte)0x00, (byte)0x00
    };

    /**
     * Pending setup writes, filled in onServicesDiscovered and consumed from the front by
     * writeCommand.
     */
    private List<byte[]> commands;

    public static final String TAG = "PTTDeviceAMTW02";
    private static final int ACTION_PTT_PUSH = 1;

    /**
     * Last accepted button byte, 0 at start, so a release before any press is ignored.
     */
    private int lastPushedVal = 0;

    public PTTDeviceAMTW02() {
        super(BluetoothProfile.HEADSET, SERVICE, BATTERY_SERVICE, BUTTON_CHAR, BATTERY_CHAR);
    }

    /**
     * Only headset-profile matches qualify, and a SecurityException from reading the name counts
     * as no match.
     */
    public static boolean isKnownDevice(BluetoothDevice device, int deviceClass) {
        if (deviceClass!= BluetoothProfile.HEADSET)
            return false;
        try {
            String name = device.getName();
            return name != null && name.startsWith(MY_DEVICE_NAME);
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    protected void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);

        if (status != BluetoothGatt.GATT_SUCCESS)
            return;

        // A fresh list on each successful discovery restarts the setup sequence from the first
        // command.
        commands = new ArrayList<>(Arrays.asList(PTT_MODE_COMMAND, MULTIPOINT_COMMAND));
        notifyCommand(gatt);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS)
            return;
        // Only the notification descriptor of NOTIFY_CHAR starts the command chain.
        if (!NOTIFY_CHAR.equals(descriptor.getCharacteristic().getUuid()))
            return;
        writeCommand(gatt);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        if (status != BluetoothGatt.GATT_SUCCESS)
            return;
        // Each completed write to WRITE_CHAR sends the next queued command; a failed status stops
        // the chain.
        if (!WRITE_CHAR.equals(characteristic.getUuid()))
            return;
        writeCommand(gatt);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // A non-zero call state means a call is ringing or in progress; presses then go unreported
        // and lastPushedVal is not updated.
        if (accessoryManager.engine.getCallState() != 0)
            return;     //  phone is ringing or busy
        if (!BUTTON_CHAR.equals(characteristic.getUuid()))
            return;     //  not button characteristic
        byte[] val = characteristic.getValue();
        if (!Arrays.equals(val, PRESSED) && !Arrays.equals(val, RELEASED))
            return;     //  not one of keys defined

        byte newVal = val[3];
        // Repeated values are dropped, so two PRESSED notifications in a row raise only one press.
        if (lastPushedVal == newVal)
            return;

        // Example: with last 0, PRESSED gives 1, so buttonPressed(0) runs and last becomes 1.
        // RELEASED then gives 0 with bit 0 of last set, so buttonReleased(0) runs.
        if (newVal != 0) {
            if ((newVal & 1) != 0)
                buttonPressed(0);
        }
        else {
            if ((lastPushedVal & 1) != 0)
                buttonReleased(0);
        }
        lastPushedVal = newVal;
    }

    /**
     * Runs on the main looper. A missing notify property is only logged, and notifications are
     * still requested.
     */
    private void notifyCommand(BluetoothGatt gatt) {
        new Handler(Looper.getMainLooper()).post(() -> {
            BluetoothGattCharacteristic notifyCharacteristic = null;
            BluetoothGattService btService = gatt.getService(SERVICE);
            if(btService!=null)
                notifyCharacteristic = btService.getCharacteristic(NOTIFY_CHAR);
            if (notifyCharacteristic != null) {
                final int charaProp = notifyCharacteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                    Log.e(TAG, "Characteristic does not support notifications");
                }
                // Enable notification on the Android side
                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                // Enable remote notification
                BluetoothGattDescriptor descriptor =
                        notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // The result arrives in onDescriptorWrite, which starts writeCommand.
                    gatt.writeDescriptor(descriptor);
                }
            }
            else {
                Log.w(TAG, "Characteristic with UUID " + NOTIFY_CHAR +
                        " not found in service " + SERVICE);
            }
        });
    }

    private void writeCommand(BluetoothGatt gatt) {
        // Checked on the calling thread; the command is taken and removed inside the posted task.
        if (commands.isEmpty())
            return;
        new Handler(Looper.getMainLooper()).post(() -> {
            BluetoothGattService btService = gatt.getService(SERVICE);
            BluetoothGattCharacteristic writeCharacteristic =
                    btService != null ? btService.getCharacteristic(WRITE_CHAR) : null;
            if (writeCharacteristic != null) {
                final int charaProp = writeCharacteristic.getProperties();
                if (((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0) &&
                        (charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
                    Log.e(TAG, "Characteristic is not writable");
                    // Stops the chain, and the remaining commands stay queued.
                    return;
                }
                byte[] command = commands.get(0);
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                writeCharacteristic.setValue(command);
                // The command is removed right after the write is issued, so onCharacteristicWrite
                // sends the next one.
                gatt.writeCharacteristic(writeCharacteristic);
                commands.remove(0);
            } else {
                Log.w(TAG, "Characteristic with UUID " + WRITE_CHAR +
                        " not found in service " + SERVICE);
            }
        });
    }

    @Override
    public int getNumberOfButtons() {
        return 1;
    }
}
