// Stand-in for the servers that can't be had: the tenant, its accounts and talk groups read from the data file, and the state both servers share.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One tenant as in stubs/server/data.json. Every access to this state holds the Data instance's lock. */
final class Data {
    int tenantId;
    String name;
    /** The part after '@' of every user name (login id) of the tenant. */
    String domain;
    short tenantOption;
    int apps;
    boolean commLimited;
    String serverSettings = "";
    String restrictions = "";
    String rights = "";
    String publishInformations = "";
    HelpLink helpLinkSetting = new HelpLink();
    String enforcedSetting = "{}";
    List<String> peerOptions = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    List<Bot> chatBots = new ArrayList<>();

    transient Group peer;
    transient final Map<String, User> tokens = new HashMap<>();
    transient final Map<String, User> overrideTokens = new HashMap<>();
    /** Second steps waiting for their code, by the jwt /login handed out. */
    transient final Map<String, SecondStep> secondSteps = new HashMap<>();
    /** Users asked for a device ID, by the jwt /login handed out. */
    transient final Map<String, User> deviceTokens = new HashMap<>();
    transient final Map<String, Offload> offload = new HashMap<>();
    transient final Map<String, Chat> peerChats = new HashMap<>();
    transient String dispatchAddress;
    transient String commAddress;
    private transient final SecureRandom random = new SecureRandom();

    static final class HelpLink {
        Boolean enableFaqLink = Boolean.TRUE;
        Boolean enableCustomLink = Boolean.FALSE;
        String customDisplayName;
        String url;
    }

    static final class User {
        int userId;
        String username;
        String passwordSha256;
        String displayName;
        String phoneNumber;
        /** The second sign-in step, SMS (code to phoneNumber) or EMAIL (code to email); null for none. */
        String secondStep;
        String email;
        /** How many device IDs the user may hold; 0: no device management. */
        int deviceLimit;
        /** The device IDs issued to the user, each with whether it is approved. */
        transient final Map<String, Boolean> devices = new LinkedHashMap<>();
        /** The last SMS or e-mail the stand-in sent the user. */
        transient String lastMessage;
        transient String statusText = "";
        transient int statusCode;
        transient String deviceAttribute;
        transient Group guestOf;
        transient long loginDate;
        transient Location location;
        transient Location sensor;
        transient final Set<Integer> favorites = new HashSet<>();
    }

    static final class Group {
        int talkgroupId;
        byte type;
        String displayName;
        List<String> options = new ArrayList<>();
        String e2ePasswordSha256;
        String talkgroupToken;
        int easyLoginSeats;
        List<Integer> members = new ArrayList<>();
        byte defaultFlag;
        byte defaultSecondGroupFlag;
        byte mandatoryFlag;
        transient Comm.Session talker;
        transient long talkSince;
        transient final Comm.Session[] videoSenders = new Comm.Session[4];
        transient final Chat chat = new Chat(this, null);
        transient final Map<Integer, Location> encryptedLocations = new HashMap<>();
        List<Overlay> overlays = new ArrayList<>();

        int optionBits() {
            int bits = 0;
            for (String option : options) bits |= Wire.option(option);
            return bits;
        }
    }

    /** A map image overlay of a group: an image file (beside the data file) laid between two corner positions. */
    static final class Overlay {
        int id;
        String name;
        String image;
        double topRightLat;
        double topRightLng;
        double underLeftLat;
        double underLeftLng;
        double opacity;
        float zIndex;
        transient String objectKey;
        transient long lastModified;
    }

    /** A chat bot of the tenant: a peer chat partner without an account. */
    static final class Bot {
        int userId;
        String displayName;
    }

    /** A chat log of one group or of one user pair; ids count from 1 per log. */
    static final class Chat {
        final Group group;
        final int[] pair;
        final List<Entry> entries = new ArrayList<>();
        final Map<Long, long[]> pinned = new LinkedHashMap<>();

        Chat(Group group, int[] pair) {
            this.group = group;
            this.pair = pair;
        }

        Entry get(long id) { return id >= 1 && id <= entries.size() ? entries.get((int) id - 1) : null; }
    }

    static final class Entry {
        long id;
        User sender;
        short languageIndex;
        long startTime;
        byte dataType;
        String data;
        byte[] encData;
        int duration;
        /** 1 for the original, 0 for a translation. */
        byte original = 1;
        /** Translations of the entry by language index: entries with its id. */
        final Map<Short, Entry> translations = new HashMap<>();
    }

    /** A sign-in waiting for the code sent to its user. */
    static final class SecondStep {
        final User user;
        final String confirmKey;
        final String code;

        SecondStep(User user, String confirmKey, String code) {
            this.user = user;
            this.confirmKey = confirmKey;
            this.code = code;
        }
    }

    static final class Location {
        final long time;
        final byte[] blob;

        Location(long time, byte[] blob) {
            this.time = time;
            this.blob = blob;
        }
    }

    static final class Offload {
        final String contentType;
        byte[] bytes;

        Offload(String contentType) { this.contentType = contentType; }
    }

    static Data load(Path file) throws IOException {
        Data data = new Gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Data.class);
        data.peer = new Group();
        data.peer.displayName = "";
        data.peer.options = data.peerOptions;
        for (Group group : data.groups) {
            if (group.talkgroupId == 0) throw new IOException("talk group id 0 is the peer entry");
            group.optionBits();
            for (Overlay overlay : group.overlays) {
                Path image = file.resolveSibling(overlay.image);
                String extension = overlay.image.substring(overlay.image.lastIndexOf('.') + 1).toLowerCase();
                Offload object = new Offload("image/" + ("jpg".equals(extension) ? "jpeg" : extension));
                object.bytes = Files.readAllBytes(image);
                overlay.objectKey = extension + ":overlay-" + group.talkgroupId + "-" + overlay.id;
                overlay.lastModified = Files.getLastModifiedTime(image).toMillis();
                data.offload.put(overlay.objectKey, object);
            }
        }
        for (User user : data.users) {
            if (user.secondStep != null && !user.secondStep.matches("SMS|EMAIL")) throw new IOException("second step " + user.secondStep + ": SMS or EMAIL");
        }
        return data;
    }

    User user(int userId) {
        for (User user : users) if (user.userId == userId) return user;
        return null;
    }

    User user(String username) {
        for (User user : users) if (user.username.equals(username)) return user;
        return null;
    }

    /** The talk group with this id if the user is a member; id 0 is the peer entry every user has. */
    Group group(int talkgroupTenantId, int talkgroupId, User user) {
        if (talkgroupTenantId != tenantId) return null;
        if (talkgroupId == 0) return peer;
        for (Group group : groups) {
            if (group.talkgroupId == talkgroupId && group.members.contains(user.userId)) return group;
        }
        return null;
    }

    List<User> members(Group group) {
        if (group == peer) return users;
        List<User> members = new ArrayList<>();
        for (User user : users) if (group.members.contains(user.userId)) members.add(user);
        return members;
    }

    /** A user, chat bot or assistant of the tenant. */
    boolean chatPartner(int userId) {
        return assistant(userId) != null || user(userId) != null;
    }

    /** The name of a chat bot of the tenant or of an assistant that its apps offer, or null. */
    String assistant(int userId) {
        for (Bot bot : chatBots) if (bot.userId == userId) return bot.displayName;
        if (userId == Wire.CHATGPT && (apps & Wire.constant("APPS_TYPE", "ChatGPT", 1)) != 0) return "Assistant";
        if (userId == Wire.TRANSLATE && (apps & Wire.constant("APPS_TYPE", "Translate", 2)) != 0) return "Translator";
        return null;
    }

    Chat peerChat(int userA, int userB) {
        int[] pair = {Math.min(userA, userB), Math.max(userA, userB)};
        return peerChats.computeIfAbsent(pair[0] + "-" + pair[1], key -> new Chat(null, pair));
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** A fresh six-digit sign-in code. */
    String newCode() { return String.format("%06d", random.nextInt(1000000)); }

    /** The id of the user's talk group marked default, or null. */
    Integer defaultGroup(User user) {
        for (Group group : groups) if (group.defaultFlag == 1 && group.members.contains(user.userId)) return group.talkgroupId;
        return null;
    }

    String login(User user) {
        String token = newToken();
        tokens.put(token, user);
        user.loginDate = System.currentTimeMillis() / 1000;
        return token;
    }
}
