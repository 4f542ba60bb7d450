/*
 * The reply string and short result code are private with no setters, so they are only readable
 * through the getters.
 */
package com.prisatra.aldiov2engine.events;

/**
 * 何らかのメッセージの返信を受け取ったことを通知するイベント
 */

public class StringArrivedEvent {

    private String str;
    private short resultCode;

    public StringArrivedEvent(String str, short resultCode){
        this.str = str;
        this.resultCode = resultCode;
    }

    public String getStr(){
        return str;
    }
    public short getResultCode(){
        return resultCode;
    }
}
