/*
 * Holds one filter switch row: the option's value, its display title and whether it is on.
 */
package com.prisatra.aldio2.ui.chat;

public class ChatFilterOptionRow {
    public ChatFilterOptionRow(int position, String optionTitle, Boolean selected) {
        this.position = position;
        this.optionTitle = optionTitle;
        this.selected = selected;
    }

    int position;
    String optionTitle;
    Boolean selected;
}
