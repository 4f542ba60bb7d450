/*
 * Wraps a list of chatbot UserPresence entries in a public field, set from the constructor
 * argument as given.
 */
package com.prisatra.aldiov2engine.events.thirdai;

import com.prisatra.aldiov2engine.base.UserPresence;

import java.util.List;

public class ChatBotPresenceListArrivedEvent {
    public List<UserPresence> chatBotList;

    public ChatBotPresenceListArrivedEvent(List<UserPresence> chatBotList) {
        this.chatBotList = chatBotList;
    }
}
