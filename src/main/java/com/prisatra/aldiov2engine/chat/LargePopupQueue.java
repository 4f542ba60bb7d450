/*
 * Holds one pending large popup as a plain mutable record: popup type, group name, talker name,
 * message text and send time.
 */
package com.prisatra.aldiov2engine.chat;

import com.prisatra.aldiov2engine.events.ShowLargePopupEvent;

import java.util.Date;

/**
 * Large Popupの待ちキュー.
 */
public class LargePopupQueue {

    public ShowLargePopupEvent.LargePopupType type = null;
    public String groupName = null;
    public String talkerName = null;
    public String newMessage = null;
    public Date sendTime = null;

    /**
     * Stores each argument as given, with no checks, so a null argument stays null.
     */
    public LargePopupQueue(ShowLargePopupEvent.LargePopupType type,String groupName,String talkerName,String newMessage,Date sendTime){
        this.type=type;
        this.groupName=groupName;
        this.talkerName=talkerName;
        this.newMessage=newMessage;
        this.sendTime=sendTime;

    }
}
