/*
 * Turns a flat list of engine chat entries into ChatObject results of type R. Callers chain from,
 * onto and the add methods, then call build; each subclass supplies the grouping loop. An entry is
 * skipped unless it passes every filter. Common setters run once when a new message id starts,
 * while type setters run for every entry, so several entries with one id merge their payloads into
 * one object. The channel supplies the current user and talkgroup options read while setting
 * values.
 */
package com.prisatra.aldio2.base;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.chat.ChatEntry;
import com.prisatra.aldiov2engine.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ChatObjectBuilder<R> {

    protected final CommServerChannel channel;
    protected final List<ChatEntry> entries;

    protected final ChatValuesSetterList commonValuesSetters;
    /**
     * Ordered list of setters. setAll runs them in insertion order, so a later setter can
     * overwrite fields an earlier one wrote.
     */
    public static class ChatValuesSetterList {
        List<ChatValuesSetter> setters = new ArrayList<>();

        void add(ChatValuesSetter setter) {
            setters.add(setter);
        }

        void setAll(ChatObject chat, ChatEntry entry) {
            for(ChatValuesSetter setter : setters) {
                setter.set(chat, entry);
            }
        }
    }
    /**
     * Instance field rather than static because it reads the channel. The direction, translation
     * and hidden bits are ORed into type, so they add to bits already present instead of clearing
     * them.
     */
    public final ChatValuesSetter BASE_COMMON_VALUES_SETTER = new ChatValuesSetter() {
        @Override
        public void set(ChatObject chatObject, ChatEntry entry) {
            chatObject.id = entry.id;
            chatObject.displayName = entry.displayName;
            chatObject.startTime = new Date(entry.startTime);
            chatObject.startDays = DateUtil.toDays(entry.startTime);
            // Only a match on both tenant and user id marks the message as outgoing.
            if (entry.userTenantId == channel.getUserTenantId() &&  entry.userId == channel.getUserId()) {
                chatObject.type |= ChatObject.TYPE_DIRECTION;
            }
            if ((channel.getTalkgroupOption() & Const.ChannelOption.TRANSLATION.getValue()) != 0) {
                chatObject.type |= ChatObject.TYPE_TRANSLATION;
            }
            if (entry.hidden == 1) {
                chatObject.type |= ChatObject.TYPE_HIDDEN;
            }
            chatObject.isReady = entry.isReady == 1;
            chatObject.hidden = entry.hidden == 1;

            chatObject.pinnedTenantId = entry.pinnedTenantId;
            chatObject.pinnedUserId = entry.pinnedUserId;
            chatObject.pinnedTime = entry.pinnedTime;
        }
    };

    protected final ChatValuesSetterList typeValuesSetters;
    /**
     * Called for every entry. A voice entry sets path and duration; a transcription or chat-text
     * entry fills text when original is 1 and translated text otherwise. Example: entries with id
     * 7, Voice and then Transcribe with original 1, give type 0x02 | 0x04 = 0x06 with both path
     * and text set. Other data types leave the object unchanged.
     */
    public final ChatValuesSetter BASE_TYPE_VALUES_SETTER = new ChatValuesSetter() {
        @Override
        public void set(ChatObject chatObject, ChatEntry entry) {
            if (entry.dataType == ChatEntry.DataType.Voice) {
                chatObject.type |= ChatObject.TYPE_VOICE;
                chatObject.path = entry.data;
                chatObject.duration = entry.duration;
            } else if (entry.dataType == ChatEntry.DataType.Transcribe) {
                chatObject.type |= ChatObject.TYPE_TEXT;
                if (entry.original == 1) {
                    chatObject.text = entry.data;
                } else {
                    chatObject.tranlated = true;
                    chatObject.traslatedText = entry.data;
                }
            } else if (entry.dataType == ChatEntry.DataType.OnloadData) {
                chatObject.type |= ChatObject.TYPE_ONLOAD_DATA;
                chatObject.text = entry.data;
            } else if (entry.dataType == ChatEntry.DataType.OffloadData) {
                chatObject.type |= ChatObject.TYPE_OFFLOAD_DATA;
                chatObject.path = entry.data;
            } else if (entry.dataType == ChatEntry.DataType.ChatText) {
                chatObject.type |= ChatObject.TYPE_CHAT_TEXT;
                if (entry.original == 1) {
                    chatObject.text = entry.data;
                } else {
                    chatObject.tranlated = true;
                    chatObject.traslatedText = entry.data;
                }
            }
        }
    };

    protected final ChatEntryFilterList entryFilters;
    /**
     * Filters combine with AND: matchAll returns false at the first filter that rejects and true
     * for an empty list, so with no filters every entry passes.
     */
    public static class ChatEntryFilterList {
        List<ChatEntryFilter> setters = new ArrayList<>();

        void add(ChatEntryFilter setter) {
            setters.add(setter);
        }

        boolean matchAll(ChatEntry entry) {
            for(ChatEntryFilter setter : setters) {
                if (!setter.match(entry)) {
                    return false;
                }
            }
            return true;
        }
    }

    public interface ChatValuesSetter {
        void set(ChatObject chat, ChatEntry entry);
    }

    public interface ResultInitializer<R> {
        R init();
    }

    /**
     * シンプルな条件式
     */
    public interface ChatEntryFilter {
        boolean match (ChatEntry chat);
    }

    /**
     * Produces the empty result that build fills; each subclass sets a default and onto replaces
     * it.
     */
    protected ResultInitializer<R> initializer;

    public ChatObjectBuilder(CommServerChannel channel) {
        this.channel = channel;
        entries = new ArrayList<>();
        commonValuesSetters = new ChatValuesSetterList();
        typeValuesSetters = new ChatValuesSetterList();
        entryFilters = new ChatEntryFilterList();
    }

    /**
     * Appends to the entries already held, so repeated calls concatenate the lists in call order.
     */
    public ChatObjectBuilder<R> from(List<ChatEntry> entries) {
        this.entries.addAll(entries);
        return this;
    }

    public ChatObjectBuilder<R> onto(ResultInitializer<R> initializer) {
        this.initializer = initializer;
        return this;
    }

    public ChatObjectBuilder<R> addCommonValuesSetter(ChatValuesSetter setter) {
        this.commonValuesSetters.add(setter);
        return this;
    }

    public ChatObjectBuilder<R> addTypeValuesSetter(ChatValuesSetter setter) {
        this.typeValuesSetters.add(setter);
        return this;
    }

    public ChatObjectBuilder<R> addEntryFilter(ChatEntryFilter setter) {
        this.entryFilters.add(setter);
        return this;
    }

    public abstract R build();
}
