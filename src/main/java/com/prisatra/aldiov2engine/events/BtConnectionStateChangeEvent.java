/*
 * Event carrying a new Bluetooth connection state and the device name it applies to, both in
 * public mutable fields.
 */
package com.prisatra.aldiov2engine.events;

import com.prisatra.aldiov2engine.Const;

public class BtConnectionStateChangeEvent {

    public Const.BtConnectionState state;
    public String deviceName;

    public BtConnectionStateChangeEvent(Const.BtConnectionState state, String deviceName){
        this.state = state;
        this.deviceName = deviceName;
    }
}
