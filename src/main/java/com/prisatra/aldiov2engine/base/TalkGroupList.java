/*
 * Status plus talk groups keyed by Long id; the constructor creates an empty map, so result starts
 * non-null.
 */
package com.prisatra.aldiov2engine.base;

import java.util.HashMap;
import java.util.Map;

public class TalkGroupList implements Cloneable {
    public short status;
    public Map<Long, UserTalkGroup> result;

    public TalkGroupList () {
        result = new HashMap<>();
    }
}
