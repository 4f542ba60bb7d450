/*
 * Drives a BLE push-to-talk accessory over GATT. startDevice begins an asynchronous connect,
 * GattCallBack relays every callback to overridable methods, a successful connect triggers service
 * discovery, and discovery enables notifications on the button characteristic, whose changes
 * subclasses handle in onCharacteristicChanged. Depending on status and pairing, a disconnect
 * either reconnects through the same BluetoothGatt or closes it. Battery level is read on request
 * and reported through a CompletableFuture that onCharacteristicRead completes. Headset-profile
 * devices also run voice recognition across start, stop, pause and resume.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import com.prisatra.aldiov2engine.Const;

import java.util.UUID;

import java8.util.concurrent.CompletableFuture;

public abstract class PTTDeviceBLE extends PTTDevice {

    /**
     * Forwards each callback, after the base implementation, to the outer instance, so subclasses
     * override the outer methods rather than this class.
     */
    private class GattCallBack extends BluetoothGattCallback {
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            PTTDeviceBLE.this.onConnectionStateChange(gatt, status, newState);
        }

        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            PTTDeviceBLE.this.onServicesDiscovered(gatt, status);
        }

        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            PTTDeviceBLE.this.onCharacteristicChanged(gatt, characteristic);
        }

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            PTTDeviceBLE.this.onCharacteristicRead(gatt, characteristic, status);
        }

        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            PTTDeviceBLE.this.onCharacteristicWrite(gatt, characteristic, status);
        }

        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            PTTDeviceBLE.this.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    /**
     * Standard Client Characteristic Configuration descriptor; onServicesDiscovered writes it to
     * switch on button notifications.
     */
    protected final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Held for the whole body of readCharacteristic and writeCharacteristic, covering both the
     * null check of mBluetoothGatt and the request that uses it.
     */
    private final Object syncObject = new Object();
    private UUID batteryService;
    private UUID batteryChar;
    private UUID buttonService;
    private UUID buttonChar;
    /**
     * Null until a connect succeeds or a reconnect starts, and reset by startDevice, stopDevice
     * and each closing path; battery, read and write requests fail at once while it is null.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Handle returned by connectGatt; stopDevice closes it only when no connected handle is held.
     */
    private BluetoothGatt mConnectingGatt;
    /**
     * Pending request from getBatteryLevel, completed by onCharacteristicRead or by
     * getBatteryLevel itself on failure.
     */
    private CompletableFuture<Void> mBatteryFuture;
    /**
     * Fixed at construction; only BluetoothProfile.HEADSET adds voice recognition to the lifecycle
     * methods.
     */
    private final int mProfile;
    public static final int GATT_ERROR_OUT_OF_RANGE = 133;
    public static final int BLE_HCI_INSTANT_PASSED = 40;

    /**
     * Passed to connectGatt, so it must be set before startDevice to take effect.
     */
    protected boolean autoConnect = false;

    /**
     * setUUIDs maps commandCharUUID to the button characteristic and responseCharUUID to the
     * battery characteristic.
     */
    public PTTDeviceBLE(int profile, UUID buttonServiceUUID, UUID batteryServiceUUID, UUID commandCharUUID, UUID responseCharUUID) {
        mProfile = profile;
        setUUIDs(buttonServiceUUID, batteryServiceUUID, commandCharUUID, responseCharUUID);
    }

    @Override
    public boolean isRecordDelayNeededForStartSampling() {
        return false;
    }

    @Override
    public int startDevice(BluetoothDevice device) {
        super.startDevice(device);
        if (mProfile == BluetoothProfile.HEADSET) {
            startVoiceRecognition();
        }
        // The handle kept from the last disconnect is closed before a new connectGatt opens
        // another one.
        if (getConnectionState() == Const.BtConnectionState.Reconnecting) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
        }
        setConnectionState(Const.BtConnectionState.Connecting, true);
        // Cleared so that no request uses a handle until onConnectionStateChange reports a
        // successful connect.
        mBluetoothGatt = null;
        GattCallBack callBack = new GattCallBack();
        // From API 23 the LE transport is requested explicitly; older releases use the overload
        // without a transport argument.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            mConnectingGatt = mBluetoothDevice.connectGatt(accessoryManager.engine, autoConnect, callBack, BluetoothDevice.TRANSPORT_LE);
        } else {
            mConnectingGatt = mBluetoothDevice.connectGatt(accessoryManager.engine, autoConnect, callBack);
        }
        // 0 only means the connect was started; the outcome arrives later through GattCallBack.
        return 0;
    }

    @Override
    public void stopDevice(boolean clearPairingFlag) {
        if (mProfile == BluetoothProfile.HEADSET) {
            stopVoiceRecognition();
        }
        // A connected handle is closed only when clearPairingFlag is true, otherwise just dropped;
        // when no connected handle exists, the pending connect handle is closed instead.
        if (mBluetoothGatt != null) {
            if (clearPairingFlag) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = null;
        } else if (mConnectingGatt != null) {
            mConnectingGatt.close();
        }
        mConnectingGatt = null;
        super.stopDevice(clearPairingFlag);
    }

    @Override
    public void pauseDevice() {
        if (mProfile == BluetoothProfile.HEADSET) {
            stopVoiceRecognition();
        }
        super.pauseDevice();
    }

    @Override
    public void resumeDevice() {
        super.resumeDevice();
        if (mProfile == BluetoothProfile.HEADSET) {
            startVoiceRecognition();
        }
    }

    /**
     * A connect reported with an error status closes the gatt. A disconnect either reconnects through
     * the same gatt or closes it.
     */
    protected void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d("PTTDeviceBLE", "onConnectionStateChange deviceName = " + getDeviceName() + " status = " + status + " newState = " + newState);
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mBluetoothGatt = null;
                gatt.close();
                return;
            }

            // The device is registered with the manager only if it is not already listed, so
            // repeated connects do not add duplicates.
            if (accessoryManager.findPTTDevice(mBluetoothDevice) == null) {
                accessoryManager.addPTTDevice(this);
            }
            try {
                // The callback thread waits 500 ms before the handle is stored and discovery
                // begins.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothGatt = gatt;
            mBluetoothGatt.discoverServices();
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            // Every disconnect, clean or not, first removes the device from the manager; a later
            // successful connect adds it back in the branch above.
            accessoryManager.removePTTDevice(this);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // Timeout and out-of-range errors trigger a reconnect attempt
                if (status == 8 || status == BLE_HCI_INSTANT_PASSED || status == GATT_ERROR_OUT_OF_RANGE) {
                    // Reconnecting reuses this gatt through connect() instead of opening a new
                    // one; if startDevice runs while in this state, it closes this handle first.
                    setConnectionState(Const.BtConnectionState.Reconnecting, false);
                    mBluetoothGatt = gatt;
                    mBluetoothGatt.connect();
                } else {
                    setConnectionState(Const.BtConnectionState.Disconnected, false);
                    mBluetoothGatt = null;
                    gatt.close();
                }
            } else {
                // A clean disconnect still reconnects when the manager reports the device as a
                // paired BLE device; otherwise the handle is closed and the state becomes
                // Disconnected.
                if (accessoryManager.isPairedBLE(mBluetoothDevice)) {
                    setConnectionState(Const.BtConnectionState.Reconnecting, false);
                    mBluetoothGatt = gatt;
                    mBluetoothGatt.connect();
                } else {
                    setConnectionState(Const.BtConnectionState.Disconnected, false);
                    mBluetoothGatt = null;
                    gatt.close();
                }
            }
        }
    }

    /**
     * Empty hook that subclasses may override to learn whether a characteristic write completed.
     */
    protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    /**
     * Receives notifications from the button characteristic once onServicesDiscovered has enabled
     * them.
     */
    protected abstract void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Only reads of the battery characteristic are handled. A failed read completes the pending
     * future without touching the level. On success, the first byte of the value is the level, so
     * a value of {80} sets 80, and it is applied only while the future is still pending.
     */
    protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(batteryChar)) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (mBatteryFuture != null) {
                    mBatteryFuture.complete(null);
                }
                return;
            }
            byte level = characteristic.getValue()[0];
            if (mBatteryFuture != null && !mBatteryFuture.isDone()) {
                setBatteryLevel(level);
                mBatteryFuture.complete(null);
            }
        }
    }

    /**
     * Empty hook called when any descriptor write finishes, including the notification enable
     * written by onServicesDiscovered.
     */
    protected void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    /**
     * A failed discovery or a missing button service returns without enabling notifications, so no
     * button events arrive on this connection.
     */
    protected void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }

        BluetoothGattService buttonService = gatt.getService(this.buttonService);
        if (buttonService == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = buttonService.getCharacteristic(buttonChar);
        // Notifications need both the local setCharacteristicNotification and
        // ENABLE_NOTIFICATION_VALUE written to the device's configuration descriptor; the write's
        // outcome reaches onDescriptorWrite.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * Completes the future with null at once when no battery UUIDs are set, no connected handle
     * exists, the service is missing or the read cannot be queued; otherwise onCharacteristicRead
     * completes it. Each call replaces mBatteryFuture.
     */
    public void getBatteryLevel(CompletableFuture<Void> batteryFuture) {
        if (batteryService == null || batteryChar == null) {
            batteryFuture.complete(null);
            return;
        }
        // Copied to a local so the checks and calls below use one handle even if a callback
        // changes the field meanwhile.
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            batteryFuture.complete(null);
            return;
        }
        mBatteryFuture = batteryFuture;
        BluetoothGattService s = gatt.getService(batteryService);
        if (s != null) {
            BluetoothGattCharacteristic c = s.getCharacteristic(batteryChar);
            boolean res = gatt.readCharacteristic(c);
            if (!res) {
                mBatteryFuture.complete(null);
            }
        } else {
            mBatteryFuture.complete(null);
        }
    }


    /**
     * Returns false when there is no handle, the manager disallows Bluetooth connecting, or the
     * service is missing; otherwise returns whether the read was queued, and the value arrives in
     * onCharacteristicRead.
     */
    protected boolean readCharacteristic(UUID serviceUuid, UUID characteristicUUID) {
        synchronized (syncObject) {
            if (mBluetoothGatt == null) {
                return false;
            }
            if (!accessoryManager.isBluetoothConnectingAllowed()) {
                return false;
            }
            BluetoothGattService s = mBluetoothGatt.getService(serviceUuid);
            if (s != null) {
                BluetoothGattCharacteristic c = s.getCharacteristic(characteristicUUID);
                return mBluetoothGatt.readCharacteristic(c);
            }
            return false;
        }
    }

    public static final int ERROR_DEVICE_DISCONNECTED = -2;
    public static final int ERROR_SERVICE_GET_FAILED = -3;
    public static final int ERROR_CHARACTERISTIC_READ_FAILED = -4;
    public static final int ERROR_BATTERY_SERVICE_NOT_DEFINED = -5;

    /**
     * Returns -1 when there is no handle, connecting is disallowed or the service is missing. From
     * API 33 the data is passed directly and the platform status code is returned, where 0 means
     * success. Older releases store the data in the characteristic first and map the queued flag
     * to 0 or -1.
     */
    protected int writeCharacteristic(UUID serviceUuid, UUID characteristicUUID, byte[] data) {
        synchronized (syncObject) {
            if (mBluetoothGatt == null) {
                return -1;
            }

            if (!accessoryManager.isBluetoothConnectingAllowed()) {
                return -1;
            }

            BluetoothGattService s = mBluetoothGatt.getService(serviceUuid);
            if (s != null) {
                BluetoothGattCharacteristic c = s.getCharacteristic(characteristicUUID);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    return mBluetoothGatt.writeCharacteristic(c, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                } else {
                    c.setValue(data);
                    return mBluetoothGatt.writeCharacteristic(c) ? 0 : -1;
                }
            }
            return -1;
        }
    }

    /**
     * The command characteristic becomes the one whose notifications are enabled for button
     * events, and the response characteristic becomes the one read for battery level.
     */
    protected void setUUIDs(UUID buttonServiceUUID, UUID batteryServiceUUID, UUID commandCharUUID, UUID responseCharUUID) {
        buttonService = buttonServiceUUID;
        batteryService = batteryServiceUUID;
        buttonChar = commandCharUUID;
        batteryChar = responseCharUUID;
    }
}
