package com.prisatra.aldiov2engine.receiver;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

/**
 * PTT key of the "A-gold Atom" phone, whose firmware broadcasts the key instead of keycode 286
 * (MainActivity skips 286 on that device).
 */
public class AtomPTTReceiver extends GenericPTTReceiver {

    public static final String ACTION_PTT_DOWN = "com.agold.hy.ptt.down";
    public static final String ACTION_PTT_UP = "com.agold.hy.ptt.up";

    public AtomPTTReceiver(AccessoryManager accessoryManager) {
        super(accessoryManager, ACTION_PTT_DOWN, ACTION_PTT_UP);
    }
}
