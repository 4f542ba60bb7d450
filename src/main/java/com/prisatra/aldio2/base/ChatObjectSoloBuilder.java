/*
 * Merges every accepted entry into a single ChatObject created by the initializer.
 */
package com.prisatra.aldio2.base;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.chat.ChatEntry;

public class ChatObjectSoloBuilder extends ChatObjectBuilder<ChatObject> {

    public ChatObjectSoloBuilder(CommServerChannel channel) {
        super(channel);
        super.initializer = ChatObject::new;
        super.commonValuesSetters.add(BASE_COMMON_VALUES_SETTER);
        super.typeValuesSetters.add(BASE_TYPE_VALUES_SETTER);
    }

    @Override
    public ChatObject build() {

        ChatObject chatObject = super.initializer.init();

        for (ChatEntry entry : super.entries) {

            if (!super.entryFilters.matchAll(entry)) continue;
            // A fresh object has id 0, so the common setters run whenever an entry's id differs
            // from the current one. Each change rewrites the common fields on the same object,
            // while type bits keep accumulating.
            if (entry.id != chatObject.id) {
                super.commonValuesSetters.setAll(chatObject, entry);
            }
            super.typeValuesSetters.setAll(chatObject, entry);
        }
        return chatObject;
    }
}
