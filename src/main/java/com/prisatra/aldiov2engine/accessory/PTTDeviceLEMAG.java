/*
 * Handles a GATT-profile button whose state comes as notifications, with push-to-talk active when
 * bit 0 is low. Devices are recognised by the name prefix, and the constructor sets autoConnect.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

public class PTTDeviceLEMAG extends PTTDeviceBLE {
	private final static String MY_DEVICE_NAME = "MA";

    private final static UUID SERVICE = UUID.fromString("3C111002-C75C-50C4-1F1A-6789E2AFDE4E");
    private final static UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private final static UUID BUTTON_CHAR =     UUID.fromString("3C113000-C75C-50C4-1F1A-6789E2AFDE4E");
    private final static UUID BATTERY_CHAR = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

	public PTTDeviceLEMAG() {
		// The standard Battery Service and Battery Level UUIDs are given for battery reads.
		super(BluetoothProfile.GATT, SERVICE, BATTERY_SERVICE, BUTTON_CHAR, BATTERY_CHAR);
		autoConnect = true;
	}

	public static boolean isKnownDevice(BluetoothDevice device, int profile) {

		if(profile != BluetoothProfile.GATT)
			return false;

		String deviceName = device.getName();

		return deviceName != null && deviceName.startsWith(MY_DEVICE_NAME);
	}

	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

		// PTT is LO, no PTT is HI
		byte val = characteristic.getValue()[0];

		// Not edge-filtered: each notification emits an event, so 0x01 releases, 0x00 presses, and
		// a repeated value repeats the event.
		if((val & 0x01) != 0) {
			buttonReleased(0);
		} else {
			buttonPressed(0);
		}
	}

    @Override
    public int getNumberOfButtons() {
        return 1;
    }
}
