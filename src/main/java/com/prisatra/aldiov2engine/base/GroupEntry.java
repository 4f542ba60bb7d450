/*
 * Holds one talk group's membership record: identifiers, display name, option flags,
 * talk/listen/mandatory/secondary switches, a per-purpose map of channels and a chat id watermark.
 * The constructor starts with an empty channel map and a chat max id of -1. clone produces a copy
 * that shares every scalar and string value but begins with its own empty channel map.
 */
package com.prisatra.aldiov2engine.base;

import com.prisatra.aldiov2engine.Const;

import java.util.HashMap;


public class GroupEntry implements Cloneable {
    public long id;
    public int talkgroupTenantId;
    public int talkgroupId;
    public String displayName;
    public short optionFlag;

    public boolean talk;
    public boolean listen;
    public boolean mandatory;
    public boolean secondary;

    public boolean recheckNeeded;
    /**
     * Keyed by channel purpose, so each purpose holds at most one channel; a put for a purpose
     * already present replaces the earlier channel.
     */
    public HashMap<Const.ChannelPurpose, CommServerChannel> channels;
    public long lastAccessTime;
    private long chatMaxId;

    public String e2ePassword;

    public GroupEntry(
            long id,
            int talkgroupTenantId,
            int talkgroupId,
            String displayName,
            short optionFlag,
            boolean talk,
            boolean listen,
            boolean mandatory,
            boolean secondary,
            String e2ePassword
    ) {
        this.channels = new HashMap<>();
        // Stays -1 until setChatMaxId stores a value.
        this.chatMaxId = -1;
        this.id = id;
        this.talkgroupTenantId = talkgroupTenantId;
        this.talkgroupId = talkgroupId;
        this.displayName = displayName;
        this.optionFlag = optionFlag;
        this.talk = talk;
        this.listen = listen;
        this.mandatory = mandatory;
        this.secondary = secondary;
        this.e2ePassword = e2ePassword;
    }

    public long getChatMaxId() {
        return this.chatMaxId;
    }

    public void setChatMaxId(long value) {
        this.chatMaxId = value;
    }

    @Override
    public GroupEntry clone() {
        GroupEntry cloneEntry = null;
        try {
            // super.clone copies every field, including chatMaxId and recheckNeeded, so those
            // carry over without explicit assignments; since the class implements Cloneable it
            // does not throw here.
            cloneEntry = (GroupEntry) super.clone();
        } catch (CloneNotSupportedException ignore) {
        }

        cloneEntry.id = this.id;
        cloneEntry.talkgroupTenantId = this.talkgroupTenantId;
        cloneEntry.talkgroupId = this.talkgroupId;
        cloneEntry.displayName = this.displayName;
        cloneEntry.optionFlag = this.optionFlag;
        cloneEntry.talk = this.talk;
        cloneEntry.listen = this.listen;
        cloneEntry.mandatory = this.mandatory;
        cloneEntry.secondary = this.secondary;
        // The copy gets a new empty channel map instead of sharing this one, so channels added to
        // either entry never appear in the other.
        cloneEntry.channels = new HashMap<>();
        cloneEntry.lastAccessTime = this.lastAccessTime;
        cloneEntry.e2ePassword = this.e2ePassword;

        return cloneEntry;
    }

}
