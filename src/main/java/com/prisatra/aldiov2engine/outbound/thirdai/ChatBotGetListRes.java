/*
 * Decodes the server's chat bot list into presence entries, then publishes it. The constructor
 * parses and sorts; process later stores the bot ids on the Engine singleton and posts a
 * ChatBotPresenceListArrivedEvent on the default EventBus.
 */
package com.prisatra.aldiov2engine.outbound.thirdai;

import android.util.Log;

import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.UserPresence;
import com.prisatra.aldiov2engine.events.thirdai.ChatBotPresenceListArrivedEvent;
import com.prisatra.aldiov2engine.util.NumberComparator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatBotGetListRes extends Packet {
    private final List<UserPresence> chatBotPresenceList = new ArrayList<>();
    private final List<Integer> chatBotIdList = new ArrayList<>();

    public ChatBotGetListRes(ByteBuffer buf) throws Exception {
        super(buf);
        final short resultCode = readShort(buf);
        // A nonzero result logs a warning and leaves both lists empty, which process treats like
        // an empty list.
        if (resultCode != 0) {
            Log.w(getClass().getSimpleName(), "Failed to get chat bot list");
            return;
        }

        // Each record is tenant id, user id and display name; a count of zero or below reads
        // nothing.
        final int count = readInt(buf);
        for (int i = 0; i < count; i++) {
            UserPresence p = new UserPresence();
            p.userTenantId = readInt(buf);
            p.userId = readInt(buf);
            p.displayName = readString(buf);
            p.status = UserPresence.PresenceStatus.ONLINE;
            p.userStatus = null;

            chatBotPresenceList.add(p);
            chatBotIdList.add(p.userId);
        }

        // Only the presence list is sorted, by display name through NumberComparator;
        // chatBotIdList keeps wire order.
        Collections.sort(chatBotPresenceList, (p1, p2) -> {
            NumberComparator nc = new NumberComparator();
            return nc.compare(p1.displayName, p2.displayName);
        });
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        Engine.getInstance().isFirstChatBotFetch = false;
        // The old ids are cleared before the empty check, so an empty or failed reply leaves no
        // bot ids and posts no event.
        Engine.getInstance().clearChatBotIdList();
        if (chatBotPresenceList.isEmpty()) {
            return;
        }

        Engine.getInstance().setChatBotIdList(chatBotIdList);

        final ChatBotPresenceListArrivedEvent event = new ChatBotPresenceListArrivedEvent(chatBotPresenceList);
        EventBus.getDefault().post(event);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
