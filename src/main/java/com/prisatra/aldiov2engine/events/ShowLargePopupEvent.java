/*
 * Has no fields itself; it hosts LargePopupType, whose Text and Image carry the int codes 1 and 2.
 */
package com.prisatra.aldiov2engine.events;

/**
 * Large popupの表示を行う
 */
public class ShowLargePopupEvent {

    public enum LargePopupType{
        Text(1),
        Image(2);
        private final int value;
        LargePopupType(int value){
            this.value=value;
        }

        public int getValue(){
            return this.value;
        }
    }
}
