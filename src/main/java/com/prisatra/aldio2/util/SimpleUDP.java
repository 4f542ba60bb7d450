/*
 * Queues each message on one background thread, which builds the JSON, resolves the host, opens a
 * fresh DatagramSocket, sends a single packet and closes the socket. Failures are only logged, and
 * the caller gets no result. Because there is one worker, packets leave in call order, though UDP
 * may still drop or reorder them.
 */
package com.prisatra.aldio2.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one chat line as a UTF-8 JSON datagram {"uuid","sender","text","time"} (time in epoch
 * milliseconds). The uuid identifies this installation. Sending runs on a background thread; an
 * empty host sends nothing.
 */
public class SimpleUDP {
    private static final String TAG = SimpleUDP.class.getSimpleName();

    private final UUID uuid;
    /**
     * A single thread keeps messages in submission order and handles one send at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SimpleUDP(UUID uuid) {
        this.uuid = uuid;
    }

    public void send(String text, String sender, Date time, String host, int port) {
        // Checked on the calling thread, so an empty host never queues any work.
        if (host == null || host.isEmpty()) return;
        executor.execute(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                JSONObject json = new JSONObject();
                json.put("uuid", uuid.toString());
                json.put("sender", sender);
                json.put("text", text);
                // A null time takes the clock when the worker runs, not when send was called.
                json.put("time", time != null ? time.getTime() : System.currentTimeMillis());
                byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
                // Name lookup runs here, off the caller's thread. An unknown host raises an
                // IOException and is only logged.
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            } catch (IOException | JSONException e) {
                Log.w(TAG, "send failed: " + e);
            }
        });
    }
}
