package com.prisatra.aldiov2engine.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

/**
 * Wired headset plugged in or out ("state" 1 or 0). The broadcast is sticky, so the current state
 * arrives as soon as the receiver is registered.
 */
public class HeadsetPlugReceiver extends AldioPTTReceiver {

    public HeadsetPlugReceiver(AccessoryManager accessoryManager) {
        super(accessoryManager);
    }

    @Override
    public void register() {
        accessoryManager.engine.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            accessoryManager.setHeadsetActive(intent.getIntExtra("state", 0) == 1);
        }
    }
}
