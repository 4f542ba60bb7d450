/*
 * Event wrapping one TalkGroupList, which is set in the constructor and read back through
 * getRequestData.
 */
package com.prisatra.aldio2.events;

import com.prisatra.aldiov2engine.base.TalkGroupList;

public class GetNewTalkGroupListEvent {

    public GetNewTalkGroupListEvent(TalkGroupList list) {
        requestData = list;
    }

    TalkGroupList requestData;
    public TalkGroupList getRequestData() {
        return requestData;
    }
}
