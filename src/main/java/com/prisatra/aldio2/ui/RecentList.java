/*
 * Keeps the most recently used peer-to-peer targets, newest first, capped at ten entries.
 */
package com.prisatra.aldio2.ui;

import com.prisatra.aldiov2engine.base.GroupEntry;

import java.util.ArrayList;
import java.util.List;

public class RecentList {
    public List<GroupEntry> recentPeerToPeer = new ArrayList<>();

    public void addRecentPeerToPeer(int tenantId, int targetUserId, String displayName) {
        int i = 0;

        // An entry matches when both its tenant id and its talkgroup id equal the target. The
        // match is renamed, re-stamped and moved to the front, and the size is unchanged, so no
        // trimming is needed.
        for(i=0;i< recentPeerToPeer.size();++i){
            if(recentPeerToPeer.get(i).talkgroupTenantId == tenantId && recentPeerToPeer.get(i).talkgroupId == targetUserId){
                GroupEntry entry = recentPeerToPeer.get(i);
                recentPeerToPeer.remove(i);
                entry.displayName = displayName;
                entry.lastAccessTime = System.currentTimeMillis();
                recentPeerToPeer.add(0,entry);
                return;
            }
        }

        GroupEntry entry = new GroupEntry(0L,tenantId,targetUserId,
                displayName, (short) 0,
                false,false,
                false,false,"");
        entry.lastAccessTime = System.currentTimeMillis();
        recentPeerToPeer.add(0,entry);
        // Inserting an eleventh entry drops the last one, which is the least recently used.
        if(recentPeerToPeer.size()>10){
            recentPeerToPeer.remove(recentPeerToPeer.size()-1);
        }
    }
}
