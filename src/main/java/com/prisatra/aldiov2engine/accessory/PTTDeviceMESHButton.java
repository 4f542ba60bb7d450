/*
 * Drives a three-button GATT device through a handshake before any buttons arrive. Discovery turns
 * on indications on one characteristic. The first indication after a start writes four fixed bytes
 * to the write characteristic, and the completed write turns on notifications on a third.
 * Notifications then carry four-byte codes that become taps on buttons 0 to 2. initialized is
 * reset on start and stop, so the handshake runs once per start.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.UUID;

public class PTTDeviceMESHButton extends PTTDeviceBLE {
    private final static String MY_DEVICE_NAME = "MESH";

    private final static UUID MESH_SERVICE = UUID.fromString("72C90001-57A9-4D40-B746-534E22EC9F9E");

    private final static UUID INDICATE_CHAR = UUID.fromString("72C90005-57A9-4D40-B746-534E22EC9F9E");
    private final static UUID WRITE_CHAR = UUID.fromString("72C90004-57A9-4D40-B746-534E22EC9F9E");
    private final static UUID NOTIFY_CHAR = UUID.fromString("72C90003-57A9-4D40-B746-534E22EC9F9E");

    private boolean initialized = false;

    public PTTDeviceMESHButton() {
        // No battery UUIDs are given, and the indicate characteristic stands in the button role.
        super(BluetoothProfile.GATT, MESH_SERVICE, null, INDICATE_CHAR, null);
        autoConnect = true;
    }

    public static boolean isKnownDevice(BluetoothDevice device, int profile) {

        if(profile != BluetoothProfile.GATT)
            return false;

        String deviceName = device.getName();
        return deviceName != null && deviceName.startsWith(MY_DEVICE_NAME);
    }

    public int startDevice(BluetoothDevice bluetoothDevice) {
        initialized = false;
        return super.startDevice(bluetoothDevice);
    }

    public void stopDevice(boolean switchToFallbackDevice) {
        initialized = false;
        super.stopDevice(switchToFallbackDevice);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        // Uses indications rather than notifications on this characteristic, and does not check
        // the discovery status.
        BluetoothGattService s = gatt.getService(MESH_SERVICE);
        if (s == null)
            return;
        BluetoothGattCharacteristic characteristic = s.getCharacteristic(INDICATE_CHAR);
        gatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        // Runs on every write completion and enables notifications on the notify characteristic
        // each time.
        BluetoothGattService s = gatt.getService(MESH_SERVICE);
        BluetoothGattCharacteristic notify = s.getCharacteristic(NOTIFY_CHAR);
        gatt.setCharacteristicNotification(notify, true);

        BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        BluetoothGattService s = gatt.getService(MESH_SERVICE);

        // Only the first indication after a start triggers the handshake write; later indications
        // fall through and do nothing.
        if(characteristic.getUuid().equals(INDICATE_CHAR) && initialized == false) {
            initialized = true;
            BluetoothGattCharacteristic w = s.getCharacteristic(WRITE_CHAR);
            w.setValue(new byte[] {0,2,1,3});
            gatt.writeCharacteristic(w);
            Log.d("MESH", "Wrote");
        }
        else if(characteristic.getUuid().equals(NOTIFY_CHAR)) {

            // ByteBuffer reads the first four bytes big-endian, so {0x01,0x00,0x01,0x02} becomes
            // 0x01000102 and taps button 0; fewer than four bytes throws BufferUnderflowException.
            int val = ByteBuffer.wrap(characteristic.getValue()).getInt();

            // Codes not listed are ignored.
            switch (val) {
                case 0x01000102:
                    buttonTapped(0);
                    break;

                case 0x01000304:
                    buttonTapped(1);
                    break;

                case 0x01000203:
                    buttonTapped(2);
                    break;
            }
        }
    }

    public int getNumberOfButtons() {
        return 3;
    }
}
