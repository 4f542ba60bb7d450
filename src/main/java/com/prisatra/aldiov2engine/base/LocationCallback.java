/*
 * Called with a channel and the presence list delivered as its location list.
 */
package com.prisatra.aldiov2engine.base;

import java.util.List;

public interface LocationCallback {
    void onLocationListArrived(CommServerChannel channel, List<UserPresence> presences);
}
