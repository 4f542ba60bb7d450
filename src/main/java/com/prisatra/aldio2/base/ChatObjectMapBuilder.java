/*
 * Builds a map from message id to ChatObject, grouping runs of consecutive entries that have the
 * same id.
 */
package com.prisatra.aldio2.base;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.chat.ChatEntry;

import java.util.HashMap;
import java.util.Map;

public class ChatObjectMapBuilder extends ChatObjectBuilder<Map<Long, ChatObject>> {

    public ChatObjectMapBuilder(CommServerChannel channel) {
        super(channel);
        super.initializer = HashMap::new;
        super.commonValuesSetters.add(BASE_COMMON_VALUES_SETTER);
        super.typeValuesSetters.add(BASE_TYPE_VALUES_SETTER);
    }

    @Override
    public Map<Long, ChatObject> build() {

        Map<Long, ChatObject> chatMap = super.initializer.init();

        ChatObject currentChat = null;
        for (ChatEntry entry : super.entries) {

            if (!super.entryFilters.matchAll(entry)) continue;
            if (currentChat == null || entry.id != currentChat.id) {
                currentChat = new ChatObject();
                // When an id reappears after a different id, the new object replaces the earlier
                // one under that key. For ids 1, 2, 1 the map holds two objects, and key 1 holds
                // only data from the last run.
                chatMap.put(entry.id, currentChat);

                super.commonValuesSetters.setAll(currentChat, entry);
            }
            super.typeValuesSetters.setAll(currentChat, entry);
        }
        return chatMap;
    }
}
