package com.prisatra.aldiov2engine.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

/**
 * Button actions asked for by another app: extra "action" is the action number (as in the button
 * settings) and "param" 0 for press, 1 for release. They go to the engine as remote actions.
 */
public class BuddycomCommandReceiver extends AldioPTTReceiver {

    public static final String ACTION_REMOTE_ACTION = "com.prisatra.aldiov2.REMOTE_ACTION";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_PARAM = "param";

    public BuddycomCommandReceiver(AccessoryManager accessoryManager) {
        super(accessoryManager);
    }

    @Override
    public void register() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REMOTE_ACTION);
        accessoryManager.engine.registerInternalReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_REMOTE_ACTION.equals(intent.getAction()) || !intent.hasExtra(EXTRA_ACTION)) {
            return;
        }
        accessoryManager.requestRemoteAction(intent.getIntExtra(EXTRA_ACTION, 0), intent.getIntExtra(EXTRA_PARAM, 0));
    }
}
