/*
 * Event carrying a Bluetooth connection state together with the deviceName and deviceAd strings.
 */
package com.prisatra.aldiov2engine.events;

import com.prisatra.aldiov2engine.Const;

public class BluetoothAlertEvent {

    public Const.BtConnectionState state;
    public String deviceName;
    public String deviceAd;
    public BluetoothAlertEvent(Const.BtConnectionState state, String deviceName, String deviceAd ){
        this.state = state;
        this.deviceName = deviceName;
        this.deviceAd = deviceAd;
    }

    /**
     * Values are distinct bits, 1 and 2, so options can be combined with bitwise OR; Sound|Vib
     * gives 3.
     */
    public enum AlertOption{
        Sound(0x1),
        Vib(0x2);
        private final int value;
        AlertOption(int value){
            this.value=value;
        }

        public int getValue(){
            return this.value;
        }
    }
}
