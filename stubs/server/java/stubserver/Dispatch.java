// Stand-in for the dispatch (HTTPS API) server that can't be had: login, settings, talk group list, group dispatch and file offload.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.Adler32;

/** The HTTP endpoints; paths and parameters are those of shared/notes/protocol.md §4. */
final class Dispatch {
    static final class Response {
        final int code;
        final String type;
        final byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static final String SAML_PAGE = "<!DOCTYPE html><html><body><form method=\"post\" action=\"/static/samllogin\">"
            + "<input name=\"username\" placeholder=\"User name\"><input name=\"password\" type=\"password\" placeholder=\"Password\">"
            + "<button type=\"submit\">Log in</button></form><a href=\"internal://back\">Back</a></body></html>";

    private static final short WRONG_CODE = -33, UNAPPROVED_DEVICE = -66, TOO_MANY_DEVICES = -67, NO_SUCH_DEVICE = -68;

    private final Data data;
    private final Comm comm;
    private final Gson gson = new Gson();

    Dispatch(Data data, Comm comm) {
        this.data = data;
        this.comm = comm;
    }

    Response handle(String method, String target, Map<String, String> headers, byte[] body) {
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);
        Map<String, String> params = new HashMap<>();
        if (query >= 0) parse(target.substring(query + 1), params);
        String type = headers.containsKey("content-type") ? headers.get("content-type") : "application/octet-stream";
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("application/json") && body.length > 0) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> field : json.getAsJsonObject().entrySet()) {
                    JsonElement value = field.getValue();
                    params.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        }
        String authorization = headers.get("authorization");
        if (authorization != null && authorization.startsWith("Bearer ") && !params.containsKey("token")) {
            params.put("token", authorization.substring(7));
        }
        synchronized (data) {
            if (path.startsWith("/offload/")) return offload(method, decode(path.substring(9)), body, type);
            if (path.startsWith("/static/") && path.endsWith("/android/saml.html")) return page(SAML_PAGE);
            return route(method, path, params);
        }
    }

    private Response route(String method, String path, Map<String, String> params) {
        Data.User user = null;
        if (path.equals("/login") || path.equals("/static/samllogin")) {
            user = data.user(String.valueOf(params.get("username")));
            if (user == null || user.passwordSha256 == null) return path.equals("/login") ? status(Comm.FATAL) : samlResult(null, null);
            String password = params.get("password");
            if (path.equals("/static/samllogin")) {
                return samlResult(user, user.passwordSha256.equalsIgnoreCase(sha256(password)) ? data.login(user) : null);
            }
            if (!user.passwordSha256.equalsIgnoreCase(password)) return status(Comm.FATAL);
            if (user.secondStep != null) return askSecondStep(user);
            return user.deviceLimit > 0 ? askDeviceId(user) : signIn(user, null);
        }
        switch (path) {
            case "/loginoverride":
                user = data.overrideTokens.remove(params.get("jwtToken"));
                if (user == null) return status(Comm.FATAL);
                logoutEverywhere(user);
                return loginResult(user, null);
            case "/easylogin": case "/easyloginmembers": case "/easyloginoverride":
                return easyLogin(path, params);
            case "/lookupdispatchurl":
                if (!String.valueOf(data.tenantId).equals(params.get("tenantId"))) return status(Comm.DENIED);
                return json(map("status", 0, "dispatchURL", data.dispatchAddress, "tenantId", data.tenantId));
            case "/loginsecondphase": {
                Data.SecondStep step = data.secondSteps.get(params.get("jwtToken"));
                if (step == null || !step.confirmKey.equals(params.get("confirmKey")) || !step.user.username.equals(params.get("username"))) {
                    return status(Comm.FATAL);
                }
                if (!step.code.equals(params.get("code"))) return status(WRONG_CODE);
                data.secondSteps.remove(params.get("jwtToken"));
                return step.user.deviceLimit > 0 ? askDeviceId(step.user) : signIn(step.user, data.defaultGroup(step.user));
            }
            case "/issuedeviceid": {
                user = data.deviceTokens.get(params.get("jwtToken"));
                if (user == null) return status(Comm.FATAL);
                if (user.devices.size() >= user.deviceLimit) return status(TOO_MANY_DEVICES);
                String deviceId = data.newToken();
                user.devices.put(deviceId, false);
                System.out.println("device ID " + deviceId + " issued to " + user.username + "; to approve it, type: approve " + deviceId);
                return json(map("status", 0, "deviceId", deviceId, "deviceIdIssuer", data.domain));
            }
            case "/logindevice": {
                user = data.deviceTokens.get(params.get("jwtToken"));
                if (user == null) return status(Comm.FATAL);
                Boolean approved = user.devices.get(params.get("deviceId"));
                if (approved == null) return status(NO_SUCH_DEVICE);
                if (!approved) return status(UNAPPROVED_DEVICE);
                data.deviceTokens.remove(params.get("jwtToken"));
                return signIn(user, null);
            }
            case "/networkspeedtest":
                return new Response(200, "application/octet-stream", new byte[16384]);
            default:
        }
        String token = params.get("token");
        user = token == null ? null : data.tokens.get(token);
        if (user == null || (params.containsKey("username") && !user.username.equals(params.get("username")))) return status(Comm.FATAL);
        switch (path) {
            case "/aldiologout":
                data.tokens.remove(token);
                comm.closeToken(token);
                return status(0);
            case "/serversettings":
                return serverSettings(params);
            case "/talkgrouplist": case "/talkgrouplistfiltered":
                return talkGroupList(user, path.equals("/talkgrouplist") ? null : params.get("keyword"));
            case "/groupdispatch": {
                Data.Group group = data.group(parseInt(params.get("talkgroupTenantId")), parseInt(params.get("talkgroupId")), user);
                return group == null ? status(Comm.DENIED) : json(map("status", 0, "result", data.commAddress));
            }
            case "/updateuserattr": {
                JsonObject info = JsonParser.parseString(String.valueOf(params.get("userinfo"))).getAsJsonObject();
                JsonElement attributes = info.get("userAttr");
                if (attributes != null && attributes.getAsJsonObject().has("displayName") && !(info.has("needsWrite") && !info.get("needsWrite").getAsBoolean())) {
                    user.displayName = attributes.getAsJsonObject().get("displayName").getAsString();
                    comm.pushStatus(user);
                }
                return status(0);
            }
            case "/deviceattribute":
                user.deviceAttribute = params.get("deviceAttribute");
                return status(0);
            case "/peerfavorite": {
                Data.User target = data.user(parseInt(params.get("targetUserId")));
                if (target == null) return status(Comm.NOT_FOUND);
                if (method.equals("POST") && !user.favorites.remove(target.userId)) user.favorites.add(target.userId);
                return json(map("status", 0, "result", user.favorites.contains(target.userId) ? 1 : 0));
            }
            case "/phonenumber": {
                Data.User target = data.user(parseInt(params.get("targetUserId")));
                if (target == null || target.phoneNumber == null) return status(Comm.NOT_FOUND);
                return json(map("status", 0, "result", target.phoneNumber));
            }
            default:
                return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void logoutEverywhere(Data.User user) {
        List<String> tokens = new ArrayList<>();
        for (Map.Entry<String, Data.User> entry : data.tokens.entrySet()) if (entry.getValue() == user) tokens.add(entry.getKey());
        for (String token : tokens) {
            data.tokens.remove(token);
            comm.closeToken(token);
        }
    }

    /** Sends a fresh code as the SMS or e-mail would, printing that message, and asks for it (status 7). */
    private Response askSecondStep(Data.User user) {
        data.secondSteps.values().removeIf(step -> step.user == user);
        Data.SecondStep step = new Data.SecondStep(user, data.newToken(), data.newCode());
        String jwt = data.newToken();
        data.secondSteps.put(jwt, step);
        user.lastMessage = (user.secondStep.equals("SMS") ? "SMS to " + user.phoneNumber : "E-mail to " + user.email)
                + ": your sign-in code is " + step.code;
        System.out.println(user.lastMessage);
        return json(map("status", 7, "secondPhase", map("username", user.username, "method", user.secondStep, "jwtToken", jwt, "confirmKey", step.confirmKey)));
    }

    private Response askDeviceId(Data.User user) {
        String jwt = data.newToken();
        data.deviceTokens.put(jwt, user);
        return json(map("status", 7, "deviceIdRequire", map("jwtToken", jwt)));
    }

    /** The last step of a sign-in: a take-over to confirm while the user is online elsewhere, else the session. */
    private Response signIn(Data.User user, Integer talkGroupId) {
        if (comm.online(user)) {
            String jwt = data.newToken();
            data.overrideTokens.put(jwt, user);
            return json(map("status", 7, "overwriteCheck", map("jwtToken", jwt)));
        }
        return loginResult(user, talkGroupId);
    }

    private Response loginResult(Data.User user, Integer talkGroupId) {
        return json(map("status", 0, "loginResult", map("username", user.username, "token", data.login(user), "tenantId", data.tenantId,
                "userId", user.userId, "talkGroupId", talkGroupId)));
    }

    private Response samlResult(Data.User user, String token) {
        String target = token == null ? "native://login?result=-3"
                : "native://login?result=0&username=" + Comm.encode(user.username) + "&token=" + token + "&displayName="
                + Comm.encode(user.displayName) + "&tenantId=" + data.tenantId + "&userId=" + user.userId;
        return page("<!DOCTYPE html><html><body><script>location.href=\"" + target + "\";</script></body></html>");
    }

    /** Guests of a group joining with its group token: a new guest account, the list of earlier guests, or taking one over. */
    private Response easyLogin(String path, Map<String, String> params) {
        Data.Group group = null;
        for (Data.Group g : data.groups) if (g.talkgroupToken != null && g.talkgroupToken.equals(params.get("talkgroupToken"))) group = g;
        String tenantId = params.containsKey("tenantId") ? params.get("tenantId") : params.get("talkgroupTenantId");
        if (group == null || !String.valueOf(data.tenantId).equals(tenantId)) return status(Comm.FATAL);
        List<Data.User> guests = new ArrayList<>();
        for (Data.User user : data.users) if (user.guestOf == group) guests.add(user);
        if (path.equals("/easyloginmembers")) {
            List<Object> result = new ArrayList<>();
            for (Data.User user : guests) {
                result.add(map("displayName", user.displayName, "talkgroupId", group.talkgroupId, "talkgroupTenantId", data.tenantId,
                        "userId", user.userId, "loginDate", user.loginDate));
            }
            return json(map("status", 0, "result", result));
        }
        if (path.equals("/easyloginoverride")) {
            Data.User user = data.user(parseInt(params.get("userId")));
            if (user == null || user.guestOf != group) return status(Comm.FATAL);
            logoutEverywhere(user);
            return loginResult(user, group.talkgroupId);
        }
        if (guests.size() >= group.easyLoginSeats) return status((short) -16);
        Data.User guest = new Data.User();
        for (Data.User user : data.users) guest.userId = Math.max(guest.userId, user.userId + 1);
        guest.username = "guest" + guest.userId + "@" + data.domain;
        guest.displayName = "Guest " + guest.userId;
        guest.guestOf = group;
        data.users.add(guest);
        group.members.add(guest.userId);
        return loginResult(guest, group.talkgroupId);
    }

    private Response serverSettings(Map<String, String> params) {
        Data.HelpLink help = data.helpLinkSetting;
        String helpText = help.enableFaqLink + "" + help.enableCustomLink + (help.customDisplayName != null ? help.customDisplayName : "")
                + (help.url != null ? help.url : "");
        Map<String, Object> result = map("serverSettings", data.serverSettings, "restrictions", data.restrictions, "rights", data.rights,
                "publishInformations", data.publishInformations, "helpLinkSetting", help, "apps", data.apps, "tenantOption", data.tenantOption,
                "statusForServerSettings", unchanged(params.get("crcServerSettings"), adler(data.serverSettings)),
                "statusForRestrictions", unchanged(params.get("crcRestrictions"), adler(data.restrictions)),
                "statusForRights", unchanged(params.get("crcRights"), adler(data.rights)),
                "statusForPublishInformations", unchanged(params.get("crcPublishInformations"), adler(data.publishInformations)),
                "statusForHelpLinkSetting", unchanged(params.get("crcHelpLinkSetting"), adler(helpText)),
                "statusForApps", unchanged(params.get("apps"), data.apps),
                "statusForTenantOption", unchanged(params.get("tenantOption"), data.tenantOption));
        return json(map("status", 0, "result", result));
    }

    /** 1 when the client already holds this value (its checksum or value was sent), 0 when the value in the reply is to be taken. */
    private static int unchanged(String sent, long current) {
        return sent != null && sent.equals(String.valueOf(current)) ? 1 : 0;
    }

    private static long adler(String value) {
        Adler32 adler = new Adler32();
        adler.update((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
        return adler.getValue();
    }

    private Response talkGroupList(Data.User user, String keyword) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (keyword == null) result.put("0", group(0, (byte) 0, 0, "", data.peer, (short) data.peer.optionBits()));
        for (Data.Group g : data.groups) {
            if (!g.members.contains(user.userId)) continue;
            if (keyword != null && !g.displayName.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) continue;
            result.put(String.valueOf(g.talkgroupId), group(g.talkgroupId, g.type, g.talkgroupId, g.displayName, g, (short) g.optionBits()));
        }
        for (int userId : user.favorites) {
            // A favourite peer: type 1, its user id as talk group id, keyed (tenant << 32 | user id) apart from the groups.
            Data.User peer = data.user(userId);
            if (keyword != null && !peer.displayName.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) continue;
            long id = ((long) data.tenantId << 32) | userId;
            result.put(String.valueOf(id), group(id, (byte) 1, userId, peer.displayName, data.peer, (short) data.peer.optionBits()));
        }
        return json(map("status", 0, "result", result));
    }

    private Map<String, Object> group(long id, byte type, int talkgroupId, String name, Data.Group g, short options) {
        return map("id", id, "type", type, "talkgroupTenantId", data.tenantId, "talkgroupId", talkgroupId, "displayName", name,
                "defaultFlag", g.defaultFlag, "defaultSecondGroupFlag", g.defaultSecondGroupFlag, "mandatoryFlag", g.mandatoryFlag, "optionFlag", options);
    }

    private Response offload(String method, String key, byte[] body, String type) {
        Data.Offload object = data.offload.get(key);
        if (object == null) return new Response(404, "text/plain", new byte[0]);
        if (method.equals("PUT") || method.equals("POST")) {
            object.bytes = body;
            return new Response(200, "text/plain", new byte[0]);
        }
        if (object.bytes == null) return new Response(404, "text/plain", new byte[0]);
        return new Response(200, object.contentType, object.bytes);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private Response status(int status) { return json(map("status", status)); }

    private Response json(Object value) {
        return new Response(200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Response page(String html) {
        return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void parse(String text, Map<String, String> params) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            params.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
