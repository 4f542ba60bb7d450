/*
 * Fallback for any headset-profile device: it decodes no buttons and only starts and stops voice
 * recognition with the device lifecycle. Unlike start and stop, pause and resume do not call the
 * base class.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

public class PTTDeviceGeneral extends PTTDevice {

	public int startDevice(BluetoothDevice bluetoothDevice) {

		super.startDevice(bluetoothDevice);
		startVoiceRecognition();
		return 0;
	}

	public void stopDevice(boolean switchToFallbackDevice) {
		stopVoiceRecognition();
		super.stopDevice(switchToFallbackDevice);
	}

	public void pauseDevice()
	{
		stopVoiceRecognition();
	}

	public void resumeDevice()
	{
		startVoiceRecognition();
	}

	public static boolean isKnownDevice(BluetoothDevice device, int profile) {
		return profile == BluetoothProfile.HEADSET; // any headset device
	}
}
