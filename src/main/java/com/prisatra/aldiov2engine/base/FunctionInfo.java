/*
 * Plain pair of a function type and a function id, both set at construction.
 */
package com.prisatra.aldiov2engine.base;

public class FunctionInfo {
    public int functionType;
    public int functionId;

    public FunctionInfo(int functionType, int functionId) {
        this.functionType = functionType;
        this.functionId = functionId;
    }
}
