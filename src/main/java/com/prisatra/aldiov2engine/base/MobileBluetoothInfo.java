/*
 * Snapshot of a Bluetooth device's name, disconnection count and battery level, set once in the
 * constructor and afterwards only read through the getters.
 */
package com.prisatra.aldiov2engine.base;

public class MobileBluetoothInfo {
    private final String bluetoothDeviceName;
    private final int bluetoothDisconnectionCount;
    private final int bluetoothBatteryLevel;

    public MobileBluetoothInfo(
            String bluetoothDeviceName, int bluetoothDisconnectionCount, int bluetoothBatteryLevel
    ) {
        this.bluetoothDeviceName = bluetoothDeviceName;
        this.bluetoothDisconnectionCount = bluetoothDisconnectionCount;
        this.bluetoothBatteryLevel = bluetoothBatteryLevel;
    }

    public String getBluetoothDeviceName() {
        return bluetoothDeviceName;
    }

    /**
     * Returns bluetoothDisconnectionCount; unlike the other two getters, its name drops the
     * Bluetooth prefix.
     */
    public int getDisconnectionCount() {
        return bluetoothDisconnectionCount;
    }

    public int getBluetoothBatteryLevel() {
        return bluetoothBatteryLevel;
    }
}
