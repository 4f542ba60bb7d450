/*
 * Immutable event carrying a group name and a count of offline messages for it, exposed only
 * through getters.
 */
package com.prisatra.aldiov2engine.events;

public class OfflineMessageEvent {
    private final String groupName;
    private final int messageCount;

    public OfflineMessageEvent(String groupName,int messageCount){
        this.groupName = groupName;
        this.messageCount = messageCount;
    }
    public String getGroupName(){
        return groupName;
    }
    public int getMessageCount(){
        return messageCount;
    }
}
