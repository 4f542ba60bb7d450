/*
 * Decodes the presence list reply into three views of the same user records: users whose status is
 * ONLINE, all the others, and everyone. The online and offline lists are ordered by display name
 * through NumberComparator, and the full list is ordered by ascending user id. process hands all
 * three lists to the channel's presence listener. Each UserPresence object sits in two lists at
 * once, so a change made through one list shows in the other.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.UserPresence;
import com.prisatra.aldiov2engine.util.NumberComparator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PresenceGetListRes extends Packet
{
    private List<UserPresence> onlineUsers = new ArrayList<>();
    private List<UserPresence> offlineUsers = new ArrayList<>();
    private List<UserPresence> allUsers = new ArrayList<>();

    private short resultCode;

    public PresenceGetListRes(ByteBuffer buf) throws Exception
    {
        super(buf);

        resultCode = readShort(buf);

        // Each entry is read as tenant id, user id, name, status byte and status text, in that
        // order; a count of zero or less leaves all three lists empty.
        int n = readInt(buf);
        for (int i = 0; i < n; i++) {
            UserPresence p = new UserPresence();
            p.userTenantId = readInt(buf);
            p.userId = readInt(buf);
            p.displayName = readString(buf);
            p.status = UserPresence.PresenceStatus.getEnum(readByte(buf));
            p.userStatus = readString(buf);

            // Any status other than ONLINE goes to the offline list, whatever value getEnum
            // produced for the byte.
            if (p.status == UserPresence.PresenceStatus.ONLINE)
                onlineUsers.add(p);
            else
                offlineUsers.add(p);

            allUsers.add(p);
        }

        // Collections.sort is stable, so users with equal display names keep the order in which
        // they arrived.
        Collections.sort(onlineUsers, new Comparator<UserPresence>()
        {
            @Override
            public int compare(UserPresence o1, UserPresence o2)
            {
                return new NumberComparator().compare(o1.displayName, o2.displayName);
            }
        });

        Collections.sort(offlineUsers, new Comparator<UserPresence>()
        {
            @Override
            public int compare(UserPresence o1, UserPresence o2)
            {
                return new NumberComparator().compare(o1.displayName, o2.displayName);
            }
        });

        // Integer.compare sorts ids such as 9, -3, 5 into -3, 5, 9 without the overflow a
        // subtraction could cause; duplicate ids keep their wire order.
        Collections.sort(allUsers, new Comparator<UserPresence>()
        {
            @Override
            public int compare(UserPresence o1, UserPresence o2)
            {
                return Integer.compare(o1.userId, o2.userId);
            }
        });
    }

    @Override
    public void process(CommServerChannel channel)
    {
        // The lists go to the listener as they are, not as copies, and this call runs only after
        // the constructor has finished sorting them.
        channel.invokePresenceListArrived(onlineUsers, offlineUsers, allUsers);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
