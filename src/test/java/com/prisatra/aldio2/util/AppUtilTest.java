/*
 * Robolectric tests for four app utilities. The first stores a per-group password under a
 * "tenant-talkgroup" key. The second sends a JSON line over UDP to a loopback port. The third is a
 * Glide URL whose cache key drops the token parameter. The fourth is a lifecycle callback that
 * tracks whether an activity is in the foreground or visible.
 */
package com.prisatra.aldio2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.prisatra.aldio2.base.glidemodule.GlideNoTokenUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilTest {

    @Test
    public void e2eePasswordsAreKeyedByTenantAndTalkgroupAndClearedApartFromLogin() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil prefs = new PreferenceUtil(app);
        prefs.putSettingsPreferenceString("token", "t1");
        int tenantId = 12, talkgroupId = 34;
        // The key is built as tenant, a dash, then talkgroup, so 12 and 34 give "12-34", the
        // literal read back below.
        prefs.putPasswordPreferenceValue(tenantId + "-" + talkgroupId, "secret");

        // A second PreferenceUtil reads the value, so it must come from the stored preferences and
        // not from state held in prefs.
        assertEquals("secret", new PreferenceUtil(app).getPasswordPreferenceValue("12-34", ""));
        // Clearing passwords must leave the settings store alone; the token written above is
        // checked to survive.
        prefs.clearPasswordPreferenceValue();
        assertEquals("", prefs.getPasswordPreferenceValue("12-34", ""));
        assertEquals("t1", prefs.getSettingsPreferenceString("token", null));
    }

    @Test
    public void swipeForwardSendsLineWithUuidToLocalUdpPort() throws Exception {
        UUID uuid = UUID.randomUUID();
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // Without a timeout, a datagram that never arrives would hang the test; here receive
            // fails after 5 s.
            receiver.setSoTimeout(5000);
            // The millisecond timestamp 1700000000000 is expected back unchanged as the "time"
            // field.
            new SimpleUDP(uuid).send("hello", "Alice", new Date(1700000000000L), "127.0.0.1", receiver.getLocalPort());

            // A datagram longer than 1024 bytes would be cut to the buffer size, which is ample
            // for this short line.
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            receiver.receive(packet);
            // Only getLength() bytes are decoded; the rest of the buffer is unused zeros.
            JSONObject json = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            assertEquals(uuid.toString(), json.getString("uuid"));
            assertEquals("Alice", json.getString("sender"));
            assertEquals("hello", json.getString("text"));
            assertEquals(1700000000000L, json.getLong("time"));
        }
    }

    @Test
    public void glideCacheKeyLeavesOutOnlyTheToken() {
        GlideNoTokenUrl url = new GlideNoTokenUrl("https://store.example/overlay.png?token=abc&v=2");
        // Only "token=abc&" is removed, so URLs that differ only in their token share one cache
        // entry.
        assertEquals("https://store.example/overlay.png?v=2", url.getCacheKey());
        // The full URL, token included, is still what gets requested.
        assertEquals("https://store.example/overlay.png?token=abc&v=2", url.toStringUrl());
    }

    @Test
    public void foregroundWhileResumedAndVisibleWhileStarted() {
        LifeCycleHandler handler = new LifeCycleHandler();
        // Registering before the activity is built lets the handler see its create, start and
        // resume callbacks.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(handler);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start().resume();
        assertTrue(handler.isForeground());

        // After pause the activity is no longer in the foreground but stays visible until stop.
        controller.pause();
        assertFalse(handler.isForeground());
        assertTrue(handler.isVisible());

        controller.stop();
        assertFalse(handler.isVisible());
    }
}
