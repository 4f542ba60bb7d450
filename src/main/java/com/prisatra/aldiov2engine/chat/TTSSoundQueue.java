/*
 * Queues a text-to-speech entry holding the command text as given, timestamped through
 * BaseSoundQueue.
 */
package com.prisatra.aldiov2engine.chat;

public class TTSSoundQueue extends BaseSoundQueue {

    protected String text = "";

    public TTSSoundQueue(String command, long now) {
        super(now);
        text = command;
    }

    public String getText() {
        return this.text;
    }
}
