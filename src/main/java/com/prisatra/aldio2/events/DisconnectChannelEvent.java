/*
 * Event holding a list of user talk groups for a disconnect; the constructor keeps the reference
 * it is given, and getRequestData returns it.
 */
package com.prisatra.aldio2.events;

import com.prisatra.aldiov2engine.base.UserTalkGroup;

import java.util.List;

public class DisconnectChannelEvent {

    public DisconnectChannelEvent(List<UserTalkGroup> list) {
        requestData = list;
    }

    List<UserTalkGroup> requestData;
    public List<UserTalkGroup> getRequestData() {
        return requestData;
    }
}
