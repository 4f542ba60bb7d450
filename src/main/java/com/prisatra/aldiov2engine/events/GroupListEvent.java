/*
 * Event carrying a group list command string, unparsed, in its data field.
 */
package com.prisatra.aldiov2engine.events;

public class GroupListEvent {

    public String data;

    public GroupListEvent(String command) {
        this.data = command;
    }
}
