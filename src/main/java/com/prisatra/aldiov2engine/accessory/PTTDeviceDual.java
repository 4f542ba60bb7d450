/*
 * Links a button accessory over a Bluetooth LE GATT client while the headset audio runs through
 * voice recognition, and gives subclasses hooks for button data and battery level. startDevice
 * opens the client with a GattCallBack that forwards every callback to the protected hooks. A
 * successful connect leads to service discovery, then to the notification setup on the button
 * characteristic, after which subclasses decode values in onCharacteristicChanged. On disconnect,
 * the status decides whether the same client reconnects or is closed. The shared mBluetoothGatt is
 * replaced by startDevice and the connection callbacks. getBatteryLevel parks a future in
 * mBatteryFuture, and onCharacteristicRead completes it.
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

public abstract class PTTDeviceDual extends PTTDevice {

    /**
     * These three statuses, as named, are the disconnect statuses for which
     * onConnectionStateChange keeps the client and calls connect() again instead of closing it.
     */
    public static final int BLE_HCI_CONN_FAILED_TO_BE_ESTABLISHED = 62;	// E/BluetoothGatt: onConnectionStateChange() - Error: 62
    public static final int BLE_HCI_INSTANT_PASSED = 40;					//  E/BluetoothGatt: onConnectionStateChange() - Error: 40
    public static final  int GATT_ERROR_OUT_OF_RANGE = 133;				// E/BluetoothGatt: onConnectionStateChange() - Error: 133
    public static final int ERROR_DEVICE_DISCONNECTED = -2;
    public static final int ERROR_SERVICE_GET_FAILED = -3;
    public static final int ERROR_CHARACTERISTIC_READ_FAILED = -4;
    public static final int ERROR_BATTERY_SERVICE_NOT_DEFINED = -5;

    /**
     * Standard Client Characteristic Configuration descriptor; writing an enable value to it tells
     * the remote device to start sending notifications or indications.
     */
    protected final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final int mProfile;

    /**
     * Set through setUUIDs; the battery pair may be null, and getBatteryLevel then completes its
     * future at once.
     */
    private UUID buttonService;
    private UUID batteryService;
    private UUID buttonChar;
    private UUID batteryChar;

    /**
     * Non-null while connecting, connected or reconnecting. While it is null, reads, writes and
     * battery requests return early.
     */
    private BluetoothGatt mBluetoothGatt; // Bluetooth gatt object
    /**
     * Lock for readCharacteristic and writeCharacteristic, so the null check and the GATT call on
     * mBluetoothGatt happen as one step.
     */
    private final Object syncObject = new Object();

    /**
     * Only the latest battery request is kept; a new getBatteryLevel call replaces it, and the
     * isDone check in onCharacteristicRead completes each future at most once.
     */
    private CompletableFuture<Void> mBatteryFuture;

    /**
     * Set when the link ends as Disconnected after a clean or status-8 disconnect; the next start
     * from Disconnected first runs a 3-second voice recognition start/stop cycle.
     */
    private boolean needAudioStateReset = false;
    /**
     * Passed straight to connectGatt; subclasses set it in their constructors before any start.
     */
    protected boolean autoConnect = false;

    public PTTDeviceDual(int profile, UUID buttonService, UUID batteryService, UUID buttonChar, UUID batteryChar) {
        mProfile = profile;
        setUUIDs(buttonService, batteryService, buttonChar, batteryChar);
    }

    /**
     * Returns 0 on every path; an already Connected device is left as it is after the base start
     * runs.
     */
    public int startDevice(BluetoothDevice bluetoothDevice) {

        super.startDevice(bluetoothDevice);

        Const.BtConnectionState state = getConnectionState();
        if (state == Const.BtConnectionState.Connected) {
            return 0;
        }

        // Sleeps for 3 seconds on the calling thread before stopping voice recognition again.
        if(state == Const.BtConnectionState.Disconnected && needAudioStateReset){
            startVoiceRecognition();
            try {
                Thread.sleep(3000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            stopVoiceRecognition();
            needAudioStateReset = false;
        }else
        if(state == Const.BtConnectionState.Reconnecting){
            // In Reconnecting the client left by a callback is closed here, which is why the close
            // below skips that state and the client is not closed twice.
            if(mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
        }
        // The state is set before connectGatt, so callbacks from the new client find Connecting.
        setConnectionState(Const.BtConnectionState.Connecting, true);
        // A client still pending from an earlier start is closed before a new one is opened.
        if(mBluetoothGatt != null && state != Const.BtConnectionState.Reconnecting) {
            mBluetoothGatt.close();
        }
        mBluetoothGatt = null;

        // A fresh callback object per start, so events reach the outer hooks for this client.
        BluetoothGattCallback mGattCallback = new GattCallBack();
        // From API 23 TRANSPORT_LE forces an LE link to a dual-mode device; older platforms only
        // have the three-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mBluetoothGatt = mBluetoothDevice.connectGatt(accessoryManager.engine, autoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        else
            mBluetoothGatt = mBluetoothDevice.connectGatt(accessoryManager.engine, autoConnect, mGattCallback);

        // Voice recognition is started right after the connect request, without waiting for the
        // GATT link.
        startVoiceRecognition();

        return 0;
    }

    /**
     * The GATT is closed, so a later start opens the only one.
     */
    public void stopDevice(boolean switchToFallbackDevice) {
        // Voice recognition stops first, then the client is closed and cleared, and only then the
        // base stop runs.
        stopVoiceRecognition();
        if(mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        super.stopDevice(switchToFallbackDevice);
    }

    /**
     * Pause and resume only toggle voice recognition; the GATT client stays open.
     */
    public void pauseDevice()
    {
        stopVoiceRecognition();
        super.pauseDevice();
    }

    public void resumeDevice()
    {
        super.resumeDevice();
        startVoiceRecognition();
    }

    /**
     * Forwards every callback it overrides to the outer class, so subclasses override those hooks
     * instead of the platform callback.
     */
    private class GattCallBack extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            PTTDeviceDual.this.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            PTTDeviceDual.this.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            PTTDeviceDual.this.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            PTTDeviceDual.this.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            PTTDeviceDual.this.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            PTTDeviceDual.this.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {}

    protected void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {}

    /**
     * Connected with success: waits 500 ms, keeps this client and starts discovery; connected with
     * any other status does nothing. Disconnected: status 0 reconnects if the device is still
     * paired, otherwise it closes. Status 8 reconnects only while headset audio is connected.
     * Statuses 133, 62 and 40 always reconnect, and any other status closes. For example, status
     * 133 sets Reconnecting and calls gatt.connect() on the same client.
     */
    protected void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d("PTTDeviceBLE", "onConnectionStateChange deviceName = " + getDeviceName() + " status = " + status + " newState = " + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // A 500 ms pause on the callback thread before discovery is requested.
            try{
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothGatt = gatt;
            gatt.discoverServices(); // continues in PTTDeviceDual::onServicesDiscovered()
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Paired device after a clean disconnect: the same client retries, and a later
                // startDevice in Reconnecting closes it.
                if(accessoryManager.isPairedBLE(mBluetoothDevice)) {
                    // still paired, so try to connect again
                    setConnectionState(Const.BtConnectionState.Reconnecting, false);
                    mBluetoothGatt = gatt;
                    gatt.connect();
                    return;
                }

                setConnectionState(Const.BtConnectionState.Disconnected, true);

                mBluetoothGatt = null;
                needAudioStateReset = true;
                gatt.close();
            } else {

                // Here the link is kept only while the headset audio is still connected to the
                // same device.
                if(status == 8) {
                    if(accessoryManager.bluetoothHeadsetProxy.isAudioConnected(mBluetoothDevice)) {
                        // BLE disconnected, but audio stays connected
                        setConnectionState(Const.BtConnectionState.Reconnecting, false);
                        mBluetoothGatt = gatt;
                        gatt.connect();
                        return;
                    }

                    setConnectionState(Const.BtConnectionState.Disconnected, true);

                    mBluetoothGatt = null;
                    needAudioStateReset = true;
                    gatt.close();
                    return;
                }
                else if(status == GATT_ERROR_OUT_OF_RANGE || status == BLE_HCI_CONN_FAILED_TO_BE_ESTABLISHED || status == BLE_HCI_INSTANT_PASSED) {
                    setConnectionState(Const.BtConnectionState.Reconnecting, false);
                    mBluetoothGatt = gatt;
                    gatt.connect();
                    return;
                }

                // Unlike the two Disconnected paths above, this one leaves needAudioStateReset
                // unchanged.
                setConnectionState(Const.BtConnectionState.Disconnected, true);

                mBluetoothGatt = null;
                gatt.close();
            }
        }
    }

    // called when a characteristic with enabled notifications changes
    protected abstract void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Only the battery characteristic is handled; any status completes the pending future, but the
     * level is set only on success with a non-empty value, from the first byte as a signed byte.
     * For example, a read returning {0x55} sets the level to 85 and then completes the future.
     */
    protected void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {

        if (characteristic.getUuid().equals(batteryChar)) {
            byte[] value = characteristic.getValue();
            CompletableFuture<Void> future = mBatteryFuture;
            if(future != null && !future.isDone()) {
                if (status == BluetoothGatt.GATT_SUCCESS && value != null && value.length > 0)
                    setBatteryLevel(value[0]);
                future.complete(null);
            }
        }
    }

    /**
     * Returns without setting anything up on a failed discovery or a missing button service.
     * Otherwise it turns on local notification delivery and writes the enable value to the remote
     * descriptor; both steps are needed before changes arrive.
     */
    protected void onServicesDiscovered(BluetoothGatt gatt, int status) {

        if (status != BluetoothGatt.GATT_SUCCESS)
            return;

        BluetoothGattService buttonService = gatt.getService(this.buttonService);
        if (buttonService == null)
            return;

        BluetoothGattCharacteristic characteristic = buttonService.getCharacteristic(buttonChar);
        gatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    public boolean isRecordDelayNeededForStartSampling() {
        return false;
    }

    /**
     * Returns false if there is no client, connecting is not allowed, or the service is absent;
     * otherwise it returns whether the read was queued, and the value arrives later in
     * onCharacteristicRead.
     */
    protected boolean readCharacteristic(final UUID service, final UUID characteristic){

        synchronized (syncObject) {
            if(mBluetoothGatt == null)
                return false;

            if(accessoryManager.isBluetoothConnectingAllowed() == false)
                return false;

            BluetoothGattService mBluetoothGattService = mBluetoothGatt.getService(service);
            if(mBluetoothGattService == null){
                return false;
            }

            BluetoothGattCharacteristic mBluetoothGattCharacteristic  = mBluetoothGattService.getCharacteristic(characteristic);

            return mBluetoothGatt.readCharacteristic(mBluetoothGattCharacteristic);
        }
    }

    /**
     * Returns -1 on the same early exits as readCharacteristic. On API 33 and later it returns the
     * platform status code, where 0 means success. Earlier platforms map the boolean result to 0
     * or -1, so 0 means queued on both paths.
     */
    protected int writeCharacteristic(final UUID service, final UUID characteristic, byte[] val) {

        synchronized (syncObject) {
            if (mBluetoothGatt == null)
                return -1;

            if(accessoryManager.isBluetoothConnectingAllowed() == false)
                return -1;

            BluetoothGattService mBluetoothGattService = mBluetoothGatt.getService(service);
            if (mBluetoothGattService == null) {
                return -1;
            }

            BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(characteristic);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic, val, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
            else {
                // Deprecated in SDK >= 33
                mBluetoothGattCharacteristic.setValue(val);
                boolean result = mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
                return (result ? 0 : -1);
            }
        }
    }

    /**
     * Every early exit completes the future right away. Otherwise it waits for
     * onCharacteristicRead, or completes at once if the read cannot be queued. A local copy of
     * mBluetoothGatt keeps the client fixed for the whole call.
     */
    public void getBatteryLevel(CompletableFuture<Void> future) { // Asks battery level
        if(batteryService == null || batteryChar == null) {
            future.complete(null);
            return;
        }

        BluetoothGatt gatt = mBluetoothGatt;
        if(gatt == null) {
            future.complete(null);
            return;
        }

        mBatteryFuture = future; // completed in onCharacteristicRead()

        BluetoothGattService batteryService = gatt.getService(this.batteryService);

        if(batteryService != null) {
            BluetoothGattCharacteristic batteryCharacteristic = batteryService.getCharacteristic(this.batteryChar);
            boolean result = gatt.readCharacteristic(batteryCharacteristic);
            if(result == false) {
                future.complete(null);
            }
        }else{
            future.complete(null);
        }
    }

    /**
     * Later discovery, notification setup and battery reads use whatever UUIDs were set last.
     */
    protected void setUUIDs(UUID buttonService, UUID batteryService, UUID buttonChar, UUID batteryChar) {
        this.buttonService = buttonService;
        this.batteryService = batteryService;
        this.buttonChar = buttonChar;
        this.batteryChar = batteryChar;
    }


}
