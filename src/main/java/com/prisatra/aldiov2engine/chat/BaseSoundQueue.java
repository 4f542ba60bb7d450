/*
 * Holds the single public id that sound queue items carry.
 */
package com.prisatra.aldiov2engine.chat;

public class BaseSoundQueue {

    public long id;

    public BaseSoundQueue(long id) {
        this.id = id;
    }
}
