package com.prisatra.aldiov2engine.base;

/**
 * A tagged char range [start, end) of text produced by TextSubstitutor.generateModifyString.
 */
public class ModifiedRange {
    public String id;
    public int start;
    public int end;

    public ModifiedRange(String id, int start, int end) {
        this.id = id;
        this.start = start;
        this.end = end;
    }
}
