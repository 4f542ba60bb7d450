/*
 * Turns a vendor hard-key report broadcast into presses and releases of body button 0: only
 * reports whose key code is the PTT code pass, and the report type picks press or release. It
 * registers through the engine's internal receiver registration, unlike the exported receivers.
 */
package com.prisatra.aldiov2engine.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prisatra.aldiov2engine.accessory.AccessoryManager;

/**
 * PTT (XCover) key of the Samsung-based ex-protected phones, reported by the Knox framework as
 * HARD_KEY_REPORT with the key code and press/release type.
 */
public class EcomPTTReceiver extends AldioPTTReceiver {

    public static final String ACTION_HARD_KEY_REPORT = "com.samsung.android.knox.intent.action.HARD_KEY_REPORT";
    public static final String EXTRA_KEY_CODE = "com.samsung.android.knox.intent.extra.KEY_CODE";
    public static final String EXTRA_KEY_REPORT_TYPE = "com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE";
    /**
     * Reports for any other key code are dropped in onReceive. A missing key-code extra reads as 0
     * and is dropped too.
     */
    public static final int KEYCODE_PTT = 1015;
    public static final int KEY_ACTION_DOWN = 1;
    public static final int KEY_ACTION_UP = 2;

    public EcomPTTReceiver(AccessoryManager accessoryManager) {
        super(accessoryManager);
    }

    @Override
    public void register() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HARD_KEY_REPORT);
        accessoryManager.engine.registerInternalReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_HARD_KEY_REPORT.equals(intent.getAction())
                || intent.getIntExtra(EXTRA_KEY_CODE, 0) != KEYCODE_PTT) {
            return;
        }
        // A missing type reads as 0, which is neither down nor up, so such a report changes
        // nothing.
        int type = intent.getIntExtra(EXTRA_KEY_REPORT_TYPE, 0);
        if (type == KEY_ACTION_DOWN) {
            bodyButtonPressed(0);
        } else if (type == KEY_ACTION_UP) {
            bodyButtonReleased(0);
        }
    }
}
