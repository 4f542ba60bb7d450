package com.prisatra.aldiov2engine.base;

public class GroupDispatchResponse {
    public short status;
    public String result;
}
