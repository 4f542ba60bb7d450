/*
 * Mutable holder for a sub-button's index, name and integer object id.
 */
package com.prisatra.aldio2.base;

public class SubButton {

    public int index;
    public String name;
    public int objectId;

    public SubButton(int index, String name, int objectId) {
        this.index =index;
        this.name = name;
        this.objectId= objectId;
    }
}
