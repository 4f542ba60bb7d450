/*
 * Callback contract for chat traffic on a CommServerChannel: upload URL replies, send completion
 * with status, id and operation handle, new and changed messages, pinned chat additions and
 * removals, and per-tenant update and translate notices. Each method receives the channel the
 * event came from.
 */
package com.prisatra.aldiov2engine.base;

import com.prisatra.aldiov2engine.chat.ChatEntry;

import java.util.List;
import java.util.Set;

public interface ChatCallback {
    void onGetUploadURL(CommServerChannel channel, String URL);

    void onChatSendDataComplete(CommServerChannel channel, short status, long id, long opHandle);

    void onChatNewMessage(CommServerChannel channel, long id, int itemType, int numberOfNewMessges);

    void onChatNotifyChange(CommServerChannel channel, List<ChatEntry> entries);
    void onPinnedChatRemoved(CommServerChannel channel, Set<Long> pinnedChatIds);
    void onPinnedChatNewMessage(CommServerChannel channel, List<ChatEntry> entries);

    void onChatUpdate(CommServerChannel channel, long TenantID);

    void onChatTranslate(CommServerChannel channel, long TenantID);
}
