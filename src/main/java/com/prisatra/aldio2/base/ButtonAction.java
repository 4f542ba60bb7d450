/*
 * Immutable value holder pairing a button's index and name with an integer target id.
 */
package com.prisatra.aldio2.base;

public class ButtonAction {

    public final int index;
    public final String name;
    public final int targetId;

    public ButtonAction(int index, String name, int targetId) {
        this.index =index;
        this.name = name;
        this.targetId= targetId;
    }
}
