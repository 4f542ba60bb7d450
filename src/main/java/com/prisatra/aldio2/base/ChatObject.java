/*
 * Mutable record for one chat message, built by the builders in this package from one or more
 * engine entries. The type field is a bit set made from the TYPE_ constants, so one object can be
 * both voice and text at once. The id identifies the message, while the other fields can be
 * overwritten by update or copied by clone.
 */
package com.prisatra.aldio2.base;

import java.util.Date;

public class ChatObject implements Cloneable {

    /**
     * Flag bits for type. Each is a distinct power of two, so they combine with bitwise OR; for
     * example TYPE_VOICE | TYPE_TEXT | TYPE_DIRECTION gives 0x07.
     */
    public static final int TYPE_VOICE = 0x02;
    public static final int TYPE_TEXT = 0x04;
    public static final int TYPE_OFFLOAD_DATA = 0x08;
    public static final int TYPE_ONLOAD_DATA = 0x10;
    public static final int TYPE_TRANSLATION = 0x20;
    public static final int TYPE_HIDDEN = 0x40;
    public static final int TYPE_PINNED = 0x80;
    public static final int TYPE_CHAT_TEXT = 0x100;
    /**
     * Set when the message was sent by the channel's own user, as decided by the builder's common
     * setter.
     */
    public static final int TYPE_DIRECTION = 0x01;

    public long id;
    public String displayName;
    public Date startTime;
    public int startDays;
    public int duration;
    public int type;
    public String text;
    public String traslatedText;
    public String path;
    public boolean tranlated;
    public boolean isReady;
    public boolean hidden;
    public int pinnedTenantId;
    public int pinnedUserId;
    public long pinnedTime;

    public ChatObject() { }
    public ChatObject(long id, String displayName, Date startTime, int duration, int type,
                      String text, String traslatedText, String path, boolean tranlated, boolean isReady, int startDays, boolean hidden) {
        this.id = id;
        this.displayName = displayName;
        this.startTime = startTime;
        this.startDays = startDays;
        this.duration = duration;
        this.type = type;
        this.text = text;
        this.traslatedText = traslatedText;
        this.path = path;
        this.tranlated =tranlated;
        this.isReady =isReady;
        this.hidden =hidden;
    }

    /**
     * Overwrites every field except id and the three pinned fields, which keep their current
     * values.
     */
    public void update(String displayName, Date startTime, int duration, int type,
                      String text, String traslatedText, String path, boolean tranlated, boolean isReady, int startDays, boolean hidden) {
        this.displayName = displayName;
        this.startTime = startTime;
        this.startDays = startDays;
        this.duration = duration;
        this.type = type;
        this.text = text;
        this.traslatedText = traslatedText;
        this.path = path;
        this.tranlated =tranlated;
        this.isReady =isReady;
        this.hidden =hidden;
    }
    public void update(ChatObject chatObject) {
        update(chatObject.displayName, chatObject.startTime, chatObject.duration, chatObject.type,
                chatObject.text, chatObject.traslatedText, chatObject.path, chatObject.tranlated,
                chatObject.isReady, chatObject.startDays, chatObject.hidden);
    }

    /**
     * Object.clone copies fields one by one, so the copy shares the same Date and String
     * references as the original.
     */
    @Override
    public ChatObject clone() {
        try {
            return (ChatObject)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(); // Can't happen
        }
    }
}
