/*
 * Event that carries a list of user talk groups; the constructor stores the list reference, and
 * getRequestData returns it.
 */
package com.prisatra.aldio2.events;

import com.prisatra.aldiov2engine.base.UserTalkGroup;

import java.util.List;

public class ConnectChannelEvent {
    public ConnectChannelEvent(List<UserTalkGroup> list) {
        requestData = list;
    }

    List<UserTalkGroup> requestData;
    public List<UserTalkGroup> getRequestData() {
        return requestData;
    }
}
