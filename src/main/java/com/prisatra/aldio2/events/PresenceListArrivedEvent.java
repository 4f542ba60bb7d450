/*
 * Event carrying three presence lists: online users, offline users and all users. The subscriber
 * in ControlReceiverApp reads only allUsers, matching a display name within the current tenant.
 */
package com.prisatra.aldio2.events;

import com.prisatra.aldiov2engine.base.UserPresence;

import java.util.List;

public class PresenceListArrivedEvent {
    public List<UserPresence> onlineUsers;
    public List<UserPresence> offlineUsers;
    public List<UserPresence> allUsers;
    public PresenceListArrivedEvent(List<UserPresence> onlineUsers, List<UserPresence> offlineUsers, List<UserPresence> allUsers) {
        this.onlineUsers = onlineUsers;
        this.offlineUsers = offlineUsers;
        this.allUsers = allUsers;
    }
}
