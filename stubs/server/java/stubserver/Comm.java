// Stand-in for the comm server that can't be had: one WebSocket per talk group and purpose carrying the client's binary packets.
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Floor, relaying, chat, presence, location and video of the sockets the client opens after /groupdispatch. */
final class Comm {
    static final short OK = 0, BUSY = 2, FATAL = -3, ALREADY = -4, NOT_FOUND = -5, DENIED = -7, UNAVAILABLE = -8, BAD_PASSWORD = -24;
    private static final Data.Chat NO_CHAT = new Data.Chat(null, null);

    interface Link {
        void send(byte[] frame);

        void close();
    }

    static final class Session {
        final Link link;
        Data.User user;
        Data.Group group;
        String token;
        byte purpose;
        boolean ready;
        boolean chat;
        boolean presence;
        short chatLanguage;
        int peerTarget;
        List<Integer> peerTargets;
        long peerSince;
        int videoSlot = -1;
        byte videoCodec;
        short videoWidth;
        short videoHeight;
        long videoSince;
        /** While talking: the bodies of packet 4 (codec, frame, time) of a group talk or of a talk to an assistant. */
        List<byte[]> recording;
        int assistant;
        short assistantSource;
        short assistantTarget;

        Session(Link link) { this.link = link; }

        void send(Wire.Out packet) { link.send(packet.bytes()); }
    }

    private final Data data;
    private final List<Session> sessions = new ArrayList<>();

    Comm(Data data) { this.data = data; }

    Session open(Link link) {
        Session session = new Session(link);
        synchronized (data) { sessions.add(session); }
        return session;
    }

    void onFrame(Session s, byte[] frame) {
        synchronized (data) {
            try {
                handle(s, new Wire.In(frame));
            } catch (BufferUnderflowException e) {
                System.err.println("stub comm: short packet " + ByteBuffer.wrap(frame).getShort(4));
            }
        }
    }

    void onClose(Session s) {
        synchronized (data) {
            sessions.remove(s);
            if (!s.ready) return;
            s.ready = false;
            Data.Group g = s.group;
            if (g.talker == s) {
                g.talker = null;
                pushTalkers(g);
                recordTalk(s);
            }
            if (s.peerTargets != null) releasePeer(s);
            if (s.videoSlot >= 0) {
                g.videoSenders[s.videoSlot] = null;
                pushVideo(g);
            }
            if (s.purpose == Wire.VOICE) pushPresence(g);
        }
    }

    /** Closes every socket logged in with the token (logout, login override). */
    void closeToken(String token) {
        for (Session s : new ArrayList<>(sessions)) if (token.equals(s.token)) s.link.close();
    }

    boolean online(Data.User user) {
        for (Session s : sessions) if (s.ready && s.user == user) return true;
        return false;
    }

    /** Pushes the member list with statuses to every group the user is in, after a status or name change. */
    void pushStatus(Data.User user) {
        pushPresence(data.peer);
        for (Data.Group g : data.groups) if (g.members.contains(user.userId)) pushPresence(g);
    }

    private static Wire.Out reply(Wire.In in) { return new Wire.Out(in.packetId, in.protocolId); }

    private void handle(Session s, Wire.In in) {
        int p = in.protocolId;
        if (p == 27 || p == 1) {
            if (!s.ready) login(s, in);
            return;
        }
        if (!s.ready) return;
        Data.Group g = s.group;
        switch (p) {
            case 6: case 118: case 75: case 106:
                if (p == 75 || p == 106) {
                    s.user.statusText = in.str();
                    if (p == 106) s.user.statusCode = in.i32();
                }
                s.send(reply(in).i16(OK));
                if (p == 75 || p == 106) pushStatus(s.user);
                break;
            case 60: case 61: case 64:
                assistant(s, in);
                break;
            case 111: {
                Wire.Out out = reply(in).i16(OK).i32(data.chatBots.size());
                for (Data.Bot bot : data.chatBots) out.i32(data.tenantId).i32(bot.userId).str(bot.displayName);
                s.send(out);
                break;
            }
            case 119: {
                // The group's map image overlays: their images' URLs, then each overlay's corners and look.
                Wire.Out out = reply(in).i16(OK).i32(g.overlays.size());
                for (Data.Overlay o : g.overlays) out.str(offloadUrl(o.objectKey));
                out.i32(g.overlays.size());
                for (Data.Overlay o : g.overlays) {
                    out.i32(o.id).str(o.name).str(o.objectKey).f64(o.topRightLat).f64(o.topRightLng).f64(o.underLeftLat).f64(o.underLeftLng)
                            .f64(o.opacity).i32(Float.floatToIntBits(o.zIndex)).i64(o.lastModified);
                }
                s.send(out);
                break;
            }
            case 5: {
                byte type = in.u8();
                short index = in.i16();
                if (type == Wire.CHAT_LANGUAGE) s.chatLanguage = index;
                s.send(reply(in).i16(OK).u8(type));
                break;
            }
            case 25: {
                byte purpose = in.u8();
                byte enable = in.u8();
                if (purpose == Wire.CHAT) s.chat = enable != 0;
                else if (purpose == Wire.PRESENCE) s.presence = enable != 0;
                s.send(reply(in).i16(OK).u8(purpose).u8(enable));
                break;
            }
            case 90:
                s.send(reply(in).i16(OK).u8(data.commLimited ? 1 : 0));
                break;
            case 47:
                s.send(reply(in).i16(OK).str(data.enforcedSetting));
                break;
            case 110:
                s.send(g.talkgroupToken == null ? reply(in).i16(NOT_FOUND).str("")
                        : reply(in).i16(OK).str("https://links.example/a/" + encode(data.dispatchAddress) + "/" + data.tenantId + "/" + g.talkgroupToken));
                break;
            case 2: case 3: case 4:
                groupTalk(s, in);
                break;
            case 7: case 9: case 8:
                peerTalk(s, in);
                break;
            case 14:
                s.send(reply(in).i16(OK).i32(onlineCount(g)));
                break;
            case 15:
                s.send(presenceList(new Wire.Out(in.packetId, 113), g));
                break;
            case 17: {
                in.i32();
                Data.User peer = data.user(in.i32());
                s.send(new Wire.Out(in.packetId, 14).i16(OK).i32(peer != null && online(peer) ? 1 : 0));
                break;
            }
            case 82: case 83: case 19: case 84: case 20: case 85:
                location(s, in);
                break;
            case 33:
                in.i32();
                s.peerTarget = in.i32();
                s.send(reply(in));
                break;
            case 21: {
                String mime = in.str();
                String subtype = mime.substring(mime.indexOf('/') + 1);
                String extension = "jpeg".equals(subtype) ? "jpg" : "quicktime".equals(subtype) ? "mov" : "octet-stream".equals(subtype) ? "bin" : subtype;
                String key = extension + ":" + data.newToken();
                data.offload.put(key, new Data.Offload(mime));
                s.send(reply(in).i16(OK).str(key).str(offloadUrl(key)).str(mime).i16(Wire.OFFLOAD_METHOD));
                break;
            }
            case 50: case 51: case 52: case 86:
                video(s, in);
                break;
            default:
                if (!chat(s, in)) System.err.println("stub comm: no handler for packet " + p);
        }
    }

    private void login(Session s, Wire.In in) {
        int tenantId = in.i32();
        int talkgroupId = in.i32();
        byte purpose = in.u8();
        String username = in.str();
        String token = in.str();
        String hash;
        if (in.protocolId == 1) {
            in.str();
            in.u8();
            in.str();
            in.str();
            in.i16();
            hash = in.str();
        } else {
            hash = in.str();
        }
        Data.User user = data.tokens.get(token);
        Data.Group g = null;
        short result = OK;
        if (user == null || !user.username.equals(username)) {
            result = FATAL;
        } else if ((g = data.group(tenantId, talkgroupId, user)) == null || (purpose != Wire.VOICE && purpose != Wire.VIDEO)
                || (purpose == Wire.VIDEO && (g.optionBits() & Wire.option("VIDEO")) == 0)) {
            result = DENIED;
        } else if (g.e2ePasswordSha256 != null && !g.e2ePasswordSha256.equalsIgnoreCase(hash)) {
            result = BAD_PASSWORD;
        }
        boolean ok = result == OK;
        s.send(reply(in).i16(result).i32(ok ? data.tenantId : 0).i32(ok ? user.userId : 0).str(ok ? user.displayName : "")
                .i32(ok ? g.optionBits() : 0).i32(0));
        if (!ok) return;
        s.user = user;
        s.group = g;
        s.purpose = purpose;
        s.token = token;
        s.ready = true;
        if (purpose == Wire.VIDEO) {
            s.send(videoSenders(g));
        } else {
            s.send(talkers(s));
            pushPresence(g);
        }
    }

    private List<Session> ready(Data.Group g, byte purpose) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions) if (s.ready && s.group == g && (purpose < 0 || s.purpose == purpose)) list.add(s);
        return list;
    }

    // ---- talk: one floor per group (slot 0), and peer talk to chosen users of the tenant

    private void groupTalk(Session s, Wire.In in) {
        Data.Group g = s.group;
        if (in.protocolId == 4) {
            byte[] body = in.rest();
            if (s.recording != null) s.recording.add(body);
            byte[] frame = new Wire.Out(0, 12).u8(0).raw(body).bytes();
            for (Session other : ready(g, Wire.VOICE)) {
                boolean hears = g == data.peer ? s.peerTargets != null && s.peerTargets.contains(other.user.userId) : g.talker == s;
                if (hears && other != s) other.link.send(frame);
            }
        } else if (in.protocolId == 2) {
            if (g == data.peer || s.purpose != Wire.VOICE) {
                s.send(reply(in).i16(UNAVAILABLE));
            } else if (g.talker != null && g.talker != s) {
                s.send(reply(in).i16(BUSY));
            } else {
                g.talker = s;
                g.talkSince = System.currentTimeMillis();
                s.recording = new ArrayList<>();
                s.send(reply(in).i16(OK));
                pushTalkers(g);
            }
        } else {
            s.send(reply(in).i16(OK));
            if (g.talker == s) {
                g.talker = null;
                pushTalkers(g);
                recordTalk(s);
            }
        }
    }

    private void peerTalk(Session s, Wire.In in) {
        if (s.group != data.peer) {
            s.send(reply(in).i16(UNAVAILABLE));
            return;
        }
        if (in.protocolId == 8) {
            s.send(reply(in).i16(OK));
            if (s.peerTargets != null) releasePeer(s);
            return;
        }
        List<Integer> targets = new ArrayList<>();
        for (int n = in.i16(); n > 0; n--) targets.add(in.i32());
        short result = targets.isEmpty() || incoming(s.user.userId) != null ? BUSY : OK;
        for (int target : targets) {
            Session other = incoming(target);
            if (data.user(target) == null || target == s.user.userId) result = DENIED;
            else if ((other != null && other != s) || peerTalker(target) != null) result = BUSY;
        }
        if (result == OK) {
            if (s.peerTargets != null) releasePeer(s);
            s.peerTargets = targets;
            s.peerSince = System.currentTimeMillis();
        }
        s.send(reply(in).i16(result));
        if (result == OK) pushPeerTalkers(s);
    }

    private void releasePeer(Session s) {
        List<Integer> users = new ArrayList<>(s.peerTargets);
        s.peerTargets = null;
        users.add(s.user.userId);
        for (Session other : ready(data.peer, Wire.VOICE)) if (users.contains(other.user.userId)) other.send(talkers(other));
    }

    private void pushPeerTalkers(Session s) {
        for (Session other : ready(data.peer, Wire.VOICE)) {
            if (other == s || s.peerTargets.contains(other.user.userId)) other.send(talkers(other));
        }
    }

    private Session peerTalker(int userId) {
        for (Session s : sessions) if (s.peerTargets != null && s.user.userId == userId) return s;
        return null;
    }

    private Session incoming(int userId) {
        for (Session s : sessions) if (s.peerTargets != null && s.peerTargets.contains(userId)) return s;
        return null;
    }

    /** Packet 10 for one socket: the full talker list, the talker himself included. */
    private Wire.Out talkers(Session s) {
        Session talker;
        long since;
        if (s.group == data.peer) {
            talker = s.peerTargets != null ? s : incoming(s.user.userId);
            since = talker == null ? 0 : talker.peerSince;
        } else {
            talker = s.group.talker;
            since = s.group.talkSince;
        }
        Wire.Out out = new Wire.Out(0, 10);
        if (talker == null) return out.u8(0);
        return out.u8(1).u8(0).i32(data.tenantId).i32(talker.user.userId).i64(since).u8(1).str(talker.user.displayName);
    }

    private void pushTalkers(Data.Group g) {
        for (Session s : ready(g, Wire.VOICE)) s.send(talkers(s));
    }

    // ---- presence

    private boolean online(Data.User user, Data.Group g) {
        for (Session s : ready(g, Wire.VOICE)) if (s.user == user) return true;
        return false;
    }

    private int onlineCount(Data.Group g) {
        int count = 0;
        for (Data.User user : data.members(g)) if (online(user, g)) count++;
        return count;
    }

    private Wire.Out presenceList(Wire.Out out, Data.Group g) {
        List<Data.User> members = data.members(g);
        out.i16(OK).i32(members.size());
        for (Data.User user : members) {
            out.i32(data.tenantId).i32(user.userId).str(user.displayName).u8(online(user, g) ? 1 : 0).str(user.statusText).i32(user.statusCode);
        }
        return out;
    }

    private void pushPresence(Data.Group g) {
        byte[] list = presenceList(new Wire.Out(0, 112), g).bytes();
        byte[] count = new Wire.Out(0, 14).i16(OK).i32(onlineCount(g)).bytes();
        for (Session s : ready(g, Wire.VOICE)) {
            if (s.presence) s.link.send(list);
            if (g != data.peer) s.link.send(count);
        }
    }

    // ---- location: the latest upload per user (per group when encrypted), queried by polygon or user

    private void location(Session s, Wire.In in) {
        int p = in.protocolId;
        Data.Group g = s.group;
        if (p == 82 || p == 83) {
            byte type = in.u8();
            Data.Location latest = null;
            for (int n = in.i16(); n > 0; n--) {
                Data.Location item = new Data.Location(in.i64(), in.bin());
                if (latest == null || item.time >= latest.time) latest = item;
            }
            if (latest == null) return;
            // Sensor readings are kept apart and joined to the latest position when read (encrypted ones can't be
            // joined, so they are not kept); the first one is also the position until a location comes.
            if (type == Wire.SENSOR_DATA) {
                if (p == 83) return;
                s.user.sensor = latest;
                if (s.user.location != null) return;
            }
            if (p == 82) s.user.location = latest;
            else g.encryptedLocations.put(s.user.userId, latest);
            return;
        }
        // 84/85 only say the client can decrypt; blobs are ciphertext (83 uploads) only on an E2E group.
        boolean encrypted = (p == 84 || p == 85) && (g.optionBits() & Wire.option("E2E_ENCRYPTION")) != 0;
        double[] polygon = null;
        int userId = 0;
        if (p == 19 || p == 84) {
            polygon = new double[in.i16() * 2];
            for (int i = 0; i < polygon.length; i++) polygon[i] = in.f64();
        } else {
            in.i32();
            userId = in.i32();
        }
        List<Data.User> found = new ArrayList<>();
        for (Data.User user : data.members(g)) {
            Data.Location at = encrypted ? g.encryptedLocations.get(user.userId) : user.location;
            if (at == null || (polygon == null ? user.userId != userId : !encrypted && !inside(polygon, at.blob))) continue;
            found.add(user);
        }
        Wire.Out out = reply(in).i16(OK).u8(2).i32(found.size());
        for (Data.User user : found) {
            Data.Location at = encrypted ? g.encryptedLocations.get(user.userId) : user.location;
            out.i32(data.tenantId).i32(user.userId).str(user.displayName).u8(online(user, g) ? 1 : 0).i64(at.time)
                    .bin(encrypted ? at.blob : withSensor(at.blob, user.sensor));
        }
        s.send(out);
    }

    /** Ray casting over (latitude, longitude) corners; the blob starts with latitude and longitude doubles. */
    static boolean inside(double[] polygon, byte[] blob) {
        if (blob.length < 16) return false;
        ByteBuffer point = ByteBuffer.wrap(blob);
        double lat = point.getDouble(0), lng = point.getDouble(8);
        boolean inside = false;
        for (int i = 0, j = polygon.length - 2; i < polygon.length; j = i, i += 2) {
            if ((polygon[i + 1] > lng) != (polygon[j + 1] > lng)
                    && lat < (polygon[j] - polygon[i]) * (lng - polygon[i + 1]) / (polygon[j + 1] - polygon[i + 1]) + polygon[i]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** The position (24 bytes) with the readings of the latest sensor upload after it, as a sensor upload carries them. */
    private static byte[] withSensor(byte[] position, Data.Location sensor) {
        if (sensor == null || position.length < 24) return position;
        byte[] joined = Arrays.copyOf(sensor.blob, sensor.blob.length);
        System.arraycopy(position, 0, joined, 0, 24);
        return joined;
    }

    // ---- chat: a log per group and per user pair

    private static final List<Integer> PEER_CHAT = Arrays.asList(32, 35, 37, 41, 81, 49, 77, 109, 44);

    private boolean chat(Session s, Wire.In in) {
        int p = in.protocolId;
        Data.Chat log;
        if (PEER_CHAT.contains(p)) {
            int tenantId = in.i32();
            int peer = in.i32();
            log = tenantId == data.tenantId && data.chatPartner(peer) ? data.peerChat(s.user.userId, peer) : null;
        } else if (s.group == data.peer) {
            log = data.chatPartner(s.peerTarget) ? data.peerChat(s.user.userId, s.peerTarget) : null;
        } else {
            log = s.group.chat;
        }
        short result = log == null ? DENIED : OK;
        if (log == null) log = NO_CHAT;
        int size = log.entries.size();
        switch (p) {
            case 31: case 32:
                s.send(reply(in).i16(result).i64(size == 0 ? 0 : 1));
                break;
            case 34: case 35:
                s.send(reply(in).i16(result).i64(size));
                break;
            case 76: case 77: {
                long time = in.i64();
                long id = 0;
                for (Data.Entry e : log.entries) {
                    if (e.startTime >= time) {
                        id = e.id;
                        break;
                    }
                }
                s.send(reply(in).i16(id == 0 ? NOT_FOUND : result).i64(id));
                break;
            }
            case 36: case 37: {
                long start = in.i64(), end = in.i64();
                List<Data.Entry> list = new ArrayList<>();
                for (long id = Math.max(start, 1); id <= Math.min(end, size); id++) list.add(log.get(id));
                s.send(entries(reply(in).i16(result).i64(start).i64(end), list, p == 37 ? in.i16() : s.chatLanguage));
                break;
            }
            case 108: case 109: {
                long start = in.i64(), end = in.i64();
                List<Byte> types = new ArrayList<>();
                for (int n = in.i16(); n > 0; n--) types.add(in.u8());
                short language = p == 109 ? in.i16() : s.chatLanguage;
                long limit = in.i64();
                List<Data.Entry> list = new ArrayList<>();
                for (Data.Entry e : log.entries) {
                    if (types.contains(e.dataType) && e.id >= start && (end == 0 || e.id <= end)) list.add(e);
                }
                // start 0 asks for the newest matches up to end, otherwise the oldest from start
                int from = start == 0 ? (int) Math.max(0, list.size() - limit) : 0;
                list = list.subList(from, (int) Math.min(list.size(), from + limit));
                s.send(entries(reply(in).i16(result).i64(start).i64(end), list, language));
                break;
            }
            case 43: case 44: {
                // The translation joins the entry and comes with it to readers asking in that language.
                Data.Entry e = log.get(in.i64());
                short language = in.i16();
                boolean text = e != null && (e.dataType == Wire.DATA_TEXT || e.dataType == Wire.DATA_TRANSCRIBE) && !e.data.isEmpty();
                if (result == OK) result = (s.group.optionBits() & Wire.option("TRANSLATION")) == 0 ? UNAVAILABLE : text ? OK : NOT_FOUND;
                if (result == OK) translate(e, language);
                s.send(reply(in).i16(result));
                break;
            }
            case 40: case 80: case 41: case 81: {
                long clientId = in.i64();
                Data.Entry e = new Data.Entry();
                e.dataType = in.u8();
                boolean encrypted = p == 80 || p == 81;
                e.data = encrypted ? "" : in.str();
                e.encData = encrypted ? in.bin() : new byte[0];
                e.sender = s.user;
                e.languageIndex = s.chatLanguage;
                e.startTime = System.currentTimeMillis();
                if (result == OK) {
                    e.id = size + 1;
                    log.entries.add(e);
                }
                s.send(new Wire.Out(in.packetId, p == 40 || p == 80 ? 40 : 41).i16(result).i64(clientId).i64(e.id));
                if (result == OK) {
                    pushChat(log, new Wire.Out(0, 45).i64(e.id).i32(data.tenantId).i32(s.user.userId).bytes());
                }
                break;
            }
            case 48: case 49: {
                Data.Entry e = log.get(in.i64());
                byte type = in.u8();
                // Type 0 (the voice-record player's) asks for the entry's own object.
                Data.Offload object = e == null || (type != 0 && e.dataType != type) ? null : data.offload.get(e.data);
                s.send(object == null || object.bytes == null ? reply(in).i16(NOT_FOUND).str("") : reply(in).i16(OK).str(offloadUrl(e.data)));
                break;
            }
            case 100: {
                Wire.Out out = reply(in).i16(result).i32(log.pinned.size());
                for (Map.Entry<Long, long[]> pin : log.pinned.entrySet()) pinned(out, log.get(pin.getKey()), pin.getValue());
                s.send(out);
                break;
            }
            case 101: case 102: {
                long id = in.i64();
                Data.Entry e = log.get(id);
                if (e == null || (p == 102 && !log.pinned.containsKey(id))) {
                    s.send(reply(in).i16(NOT_FOUND));
                    break;
                }
                // -4: already pinned (the client's "already exists" notice)
                s.send(reply(in).i16(p == 101 && log.pinned.containsKey(id) ? ALREADY : OK));
                if (p == 101 && !log.pinned.containsKey(id)) {
                    long[] pin = {s.user.userId, System.currentTimeMillis()};
                    log.pinned.put(id, pin);
                    pushChat(log, pinned(new Wire.Out(0, 103).i32(1), e, pin).bytes());
                } else if (p == 102) {
                    log.pinned.remove(id);
                    pushChat(log, new Wire.Out(0, 104).i32(1).i64(id).bytes());
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    // ---- assistants and chat bots: stand-ins that answer from what they are sent, saying that they are stand-ins

    /** 60 starts a talk to an assistant or chat bot of the tenant on the peer socket, 61 ends it, 64 sends it a typed message. */
    private void assistant(Session s, Wire.In in) {
        if (in.protocolId == 61) {
            s.send(reply(in).i16(OK));
            if (s.assistant != 0) heard(s);
            return;
        }
        int id = in.i32();
        byte type = in.protocolId == 64 ? in.u8() : 0;
        String text = in.protocolId == 64 ? in.str() : null;
        short source = in.i16(), target = in.i16();
        String name = data.assistant(id);
        if (s.group != data.peer || name == null) {
            // 60: the app's "currently unavailable"; 64: no such chat partner.
            s.send(reply(in).i16(in.protocolId == 60 ? UNAVAILABLE : NOT_FOUND));
        } else if (in.protocolId == 60 && (s.assistant != 0 || s.peerTargets != null)) {
            s.send(reply(in).i16(BUSY));
        } else if (in.protocolId == 60) {
            s.assistant = id;
            s.assistantSource = source;
            s.assistantTarget = target;
            s.recording = new ArrayList<>();
            s.send(reply(in).i16(OK));
        } else {
            s.send(reply(in).i16(OK));
            answer(s, id, message(s.user, type, text, source), target);
        }
    }

    /** The end of a talk to an assistant: no speech service runs here, so what it heard stands for what was said. */
    private void heard(Session s) {
        int samples = 0;
        for (byte[] packet : opus(s.recording)) samples += Ogg.samples(packet);
        String said = String.format(Locale.ROOT, "(stand-in transcription: %.1f s of speech)", samples / 48000.0);
        int id = s.assistant;
        s.assistant = 0;
        s.recording = null;
        answer(s, id, message(s.user, Wire.DATA_TRANSCRIBE, said, s.assistantSource), s.assistantTarget);
    }

    /** The user's message joins the chat with the assistant: translated for the translator, else answered by the bot or assistant. */
    private void answer(Session s, int id, Data.Entry said, short language) {
        Data.Chat log = data.peerChat(s.user.userId, id);
        if (id == Wire.TRANSLATE) translate(said, language);
        post(log, said);
        if (id == Wire.TRANSLATE) return;
        Data.User assistant = new Data.User();
        assistant.userId = id;
        assistant.displayName = data.assistant(id);
        post(log, message(assistant, Wire.DATA_TEXT, assistant.displayName + " (a stand-in, no AI service here) got: " + said.data, language));
    }

    /** A text derived from the original and the language, as a stand-in for a translation service. */
    private static void translate(Data.Entry e, short language) {
        Data.Entry t = message(e.sender, e.dataType, "[stand-in translation to language " + language + "] " + e.data, language);
        t.id = e.id;
        t.startTime = e.startTime;
        t.original = 0;
        e.translations.put(language, t);
    }

    /** A finished group talk becomes the Voice entry of the group's chat: its Opus frames as an Ogg file, its length in ms. */
    private void recordTalk(Session s) {
        List<byte[]> packets = opus(s.recording);
        s.recording = null;
        // Encrypted frames can't be put in a file (the app plays no records of such groups either).
        if ((s.group.optionBits() & Wire.option("E2E_ENCRYPTION")) != 0) return;
        int samples = 0;
        for (byte[] packet : packets) samples += Ogg.samples(packet);
        if (samples == 0) return;
        String key = "ogg:" + data.newToken();
        Data.Offload object = new Data.Offload("audio/ogg");
        object.bytes = Ogg.opus(packets, 16000);
        data.offload.put(key, object);
        Data.Entry e = message(s.user, Wire.DATA_VOICE, key, s.chatLanguage);
        e.startTime = s.group.talkSince;
        e.duration = samples / 48;
        post(s.group.chat, e);
    }

    /** The Opus packets of the recorded bodies of packet 4 (codec, binary frame, time). */
    private static List<byte[]> opus(List<byte[]> bodies) {
        List<byte[]> packets = new ArrayList<>();
        for (byte[] body : bodies) {
            ByteBuffer in = ByteBuffer.wrap(body);
            if (in.get() != Wire.OPUS) continue;
            byte[] packet = new byte[in.getInt()];
            in.get(packet);
            if (packet.length > 0) packets.add(packet);
        }
        return packets;
    }

    private static Data.Entry message(Data.User sender, byte type, String text, short language) {
        Data.Entry e = new Data.Entry();
        e.dataType = type;
        e.data = text;
        e.encData = new byte[0];
        e.sender = sender;
        e.languageIndex = language;
        e.startTime = System.currentTimeMillis();
        return e;
    }

    /** Adds the entry to the chat and tells its readers. */
    private void post(Data.Chat log, Data.Entry e) {
        e.id = log.entries.size() + 1;
        log.entries.add(e);
        pushChat(log, new Wire.Out(0, 45).i64(e.id).i32(data.tenantId).i32(e.sender.userId).bytes());
    }

    /** The entries, each followed by its translation into the language if it has one. */
    private Wire.Out entries(Wire.Out out, Collection<Data.Entry> list, short language) {
        List<Data.Entry> all = new ArrayList<>();
        for (Data.Entry e : list) {
            all.add(e);
            if (e.translations.containsKey(language)) all.add(e.translations.get(language));
        }
        out.i32(all.size());
        for (Data.Entry e : all) entry(out, e);
        return out;
    }

    private Wire.Out entry(Wire.Out out, Data.Entry e) {
        return out.i64(e.id).i32(data.tenantId).i32(e.sender.userId).str(e.sender.displayName).i16(e.languageIndex).u8(e.original)
                .i64(e.startTime).i32(e.duration).u8(e.dataType).str(e.data).bin(e.encData).u8(1).u8(0);
    }

    private Wire.Out pinned(Wire.Out out, Data.Entry e, long[] pin) {
        return entry(out, e).i32(data.tenantId).i32((int) pin[0]).i64(pin[1]);
    }

    /** New entries and pins go to the chat-subscribed sockets of the group, or the peer sockets of both users. */
    private void pushChat(Data.Chat log, byte[] packet) {
        for (Session s : ready(log.group != null ? log.group : data.peer, Wire.VOICE)) {
            // The peer socket never subscribes chat (it names a target with 33); it gets every message of its user's pairs.
            if (log.group != null ? s.chat : s.user.userId == log.pair[0] || s.user.userId == log.pair[1]) s.link.send(packet);
        }
    }

    private String offloadUrl(String key) {
        return "https://" + data.dispatchAddress + "/offload/" + encode(key);
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- video: up to four senders per group on its Video sockets

    private void video(Session s, Wire.In in) {
        Data.Group g = s.group;
        int p = in.protocolId;
        if (p == 52 || p == 86) {
            if (s.videoSlot < 0) return;
            in.u8();
            byte[] frame = new Wire.Out(0, p == 52 ? 55 : 87).u8(s.videoSlot).raw(in.rest()).bytes();
            for (Session other : ready(g, Wire.VIDEO)) if (other != s) other.link.send(frame);
            return;
        }
        if (s.purpose != Wire.VIDEO) {
            s.send(reply(in).i16(UNAVAILABLE));
            return;
        }
        if (p == 51) {
            s.send(reply(in).i16(OK));
            if (s.videoSlot >= 0) {
                g.videoSenders[s.videoSlot] = null;
                s.videoSlot = -1;
                pushVideo(g);
            }
            return;
        }
        for (int slot = 0; slot < g.videoSenders.length && s.videoSlot < 0; slot++) {
            if (g.videoSenders[slot] == null) {
                g.videoSenders[slot] = s;
                s.videoSlot = slot;
            }
        }
        if (s.videoSlot < 0) {
            s.send(reply(in).i16(BUSY));
            return;
        }
        s.videoCodec = in.u8();
        s.videoWidth = in.i16();
        s.videoHeight = in.i16();
        s.videoSince = System.currentTimeMillis();
        // The sender list goes out before the reply: the sender's app clears its receive view on a list without
        // another sender, and only then shows its own recording state on the reply.
        pushVideo(g);
        s.send(reply(in).i16(OK));
    }

    private Wire.Out videoSenders(Data.Group g) {
        List<Session> senders = new ArrayList<>();
        long latest = 0;
        for (Session s : g.videoSenders) {
            if (s != null) {
                senders.add(s);
                latest = Math.max(latest, s.videoSince);
            }
        }
        Wire.Out out = new Wire.Out(0, 53).u8(senders.size());
        for (Session s : senders) {
            out.u8(s.videoSlot).i32(data.tenantId).i32(s.user.userId).i64(s.videoSince).u8(s.videoCodec).i16(s.videoWidth)
                    .i16(s.videoHeight).u8(s.videoSince == latest ? 1 : 0).str(s.user.displayName);
        }
        return out;
    }

    private void pushVideo(Data.Group g) {
        byte[] list = videoSenders(g).bytes();
        for (Session s : ready(g, (byte) -1)) s.link.send(list);
    }
}
