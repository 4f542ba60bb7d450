/*
 * Decodes a presence notify into three lists and hands them to the channel in one call. After a
 * short result code and an int count, each user record is a tenant id, user id, display name,
 * status byte and status text. Every UserPresence object goes into allUsers and into exactly one
 * of the online or offline lists, so the same instances are shared across lists.
 */
package com.prisatra.aldiov2engine.notify;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.UserPresence;
import com.prisatra.aldiov2engine.util.NumberComparator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChangeUserStatusNotify extends Packet {

    //
    // 応答
    //
    private short resultCode;
    private List<UserPresence> onlineUsers = new ArrayList<>();
    private List<UserPresence> offlineUsers = new ArrayList<>();
    private List<UserPresence> allUsers = new ArrayList<>();

    public ChangeUserStatusNotify(ByteBuffer in) throws Exception {
        super(in);

        resultCode = readShort(in);
        int presenceCount = readInt(in);
        for (int i = 0; i < presenceCount; i++) {

            UserPresence user = new UserPresence();
            user.userTenantId = readInt(in);
            user.userId = readInt(in);
            user.displayName = readString(in);
            user.status =  UserPresence.PresenceStatus.getEnum(readByte(in));
            user.userStatus = readString(in);

            if (user.status == UserPresence.PresenceStatus.ONLINE) {
                onlineUsers.add(user);
            } else {
                offlineUsers.add(user);
            }
            allUsers.add(user);
        }

        // Both split lists are ordered by display name via NumberComparator; a new comparator is
        // created for each comparison.
        Collections.sort(onlineUsers, new Comparator<UserPresence>() {
            @Override
            public int compare(UserPresence o1, UserPresence o2) {
                return new NumberComparator().compare(o1.displayName, o2.displayName);
            }
        });

        Collections.sort(offlineUsers, new Comparator<UserPresence>() {
            @Override
            public int compare(UserPresence o1, UserPresence o2) {
                return new NumberComparator().compare(o1.displayName, o2.displayName);
            }
        });

        // allUsers is ordered by ascending user id; Integer.compare avoids the overflow a
        // subtraction could hit, and the stable sort keeps wire order for equal ids.
        Collections.sort(allUsers, new Comparator<UserPresence>() {
            @Override
            public int compare(UserPresence o1, UserPresence o2) {
                return Integer.compare(o1.userId, o2.userId);
            }
        });
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }

    @Override
    public void process(CommServerChannel channel) {
        channel.invokePresenceListArrived(onlineUsers, offlineUsers, allUsers);
    }
}
