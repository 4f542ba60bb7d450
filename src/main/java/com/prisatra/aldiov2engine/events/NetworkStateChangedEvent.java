/*
 * Event carrying the current Const.NetworkType in a public mutable field.
 */
package com.prisatra.aldiov2engine.events;

import com.prisatra.aldiov2engine.Const;

public class NetworkStateChangedEvent {
    public Const.NetworkType networkType;

    public NetworkStateChangedEvent(Const.NetworkType type) {
        this.networkType = type;
    }
}
