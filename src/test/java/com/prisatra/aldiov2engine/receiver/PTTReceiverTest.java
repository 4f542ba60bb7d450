/*
 * Checks that a headset-plug broadcast with state 1, sent once the Engine service is set up,
 * leaves its accessory manager reporting an active headset.
 */
package com.prisatra.aldiov2engine.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prisatra.aldiov2engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PTTReceiverTest {

    @Test
    public void headsetPlugBroadcastReachesAccessoryManager() {
        Engine engine = Robolectric.setupService(Engine.class);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Idling the main looper delivers the broadcast before the assertion reads the result.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(engine.accessoryManager.isHeadsetActive());
    }
}
