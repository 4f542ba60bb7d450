/*
 * Receives three presence lists per channel: listeners, speaker and cdr.
 */
package com.prisatra.aldiov2engine.base;

import java.util.List;

public interface PresenceCallback {
    void onPresenceListArrived(
        CommServerChannel channel,
        List<UserPresence> listenerPresences,
        List<UserPresence> speaker,
        List<UserPresence> cdr
    );
}
