/*
 * Carries only the affected CommServerChannel, stored by reference in a public field.
 */
package com.prisatra.aldiov2engine.events;

import com.prisatra.aldiov2engine.base.CommServerChannel;

//CommLimitedが付いたときのアラート（受信側）
public class OnGetCommLimitedEvent {

    public CommServerChannel channel;

    public OnGetCommLimitedEvent(CommServerChannel channel){
        this.channel = channel;
    }

}
