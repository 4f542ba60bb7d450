/*
 * Builds a list with one ChatObject per run of consecutive entries that share an id, in entry
 * order.
 */
package com.prisatra.aldio2.base;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.chat.ChatEntry;

import java.util.ArrayList;
import java.util.List;

public class ChatObjectListBuilder extends ChatObjectBuilder<List<ChatObject>> {

    public ChatObjectListBuilder(CommServerChannel channel) {
        super(channel);
        super.initializer = ArrayList::new;
        super.commonValuesSetters.add(BASE_COMMON_VALUES_SETTER);
        super.typeValuesSetters.add(BASE_TYPE_VALUES_SETTER);
    }

    @Override
    public List<ChatObject> build() {

        List<ChatObject> chatList = super.initializer.init();

        ChatObject currentChat = null;
        for (ChatEntry entry : super.entries) {

            if (!super.entryFilters.matchAll(entry)) continue;
            // Grouping compares only with the previous accepted entry, so ids 1, 1, 2, 1 yield
            // three objects: the two leading entries merge, and the final id 1 starts a new
            // object.
            if (currentChat == null || entry.id != currentChat.id) {
                currentChat = new ChatObject();
                chatList.add(currentChat);

                super.commonValuesSetters.setAll(currentChat, entry);
            }
            super.typeValuesSetters.setAll(currentChat, entry);
        }
        return chatList;
    }
}
