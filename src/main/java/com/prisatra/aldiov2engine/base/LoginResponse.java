/*
 * Carries a login reply: a status plus optional login-result, overwrite-check, device-id and
 * second-phase sections, with checks that two sections have their required fields.
 */
package com.prisatra.aldiov2engine.base;


public class LoginResponse {
    public short status;

    public LoginResult loginResult;

    public OverwriteCheck overwriteCheck;
    public DeviceIdRequire deviceIdRequire;
    public SecondPhase secondPhase;

    public String deviceId;
    public String deviceIdIssuer;

    /**
     * False when loginResult is absent or any of username, token, tenantId or userId is null;
     * talkGroupId is not checked.
     */
    public boolean loginResultAllFieldsNonNull() {
        if (loginResult == null) return false;

        return (loginResult.username != null)
                && (loginResult.token  != null)
                && (loginResult.tenantId   != null)
                && (loginResult.userId  != null);
    }

    /**
     * Same rule for secondPhase: false when the section is missing or any of its four fields is
     * null.
     */
    public boolean secondPhaseAllFieldsNonNull() {
        if (secondPhase == null) return false;

        return (secondPhase.username != null)
                && (secondPhase.method != null)
                && (secondPhase.jwtToken != null)
                && (secondPhase.confirmKey  != null);
    }

    public static class OverwriteCheck {
        public String jwtToken;
    }

    public static class DeviceIdRequire {
        public String jwtToken;
    }

    public static class SecondPhase {
        public String username;
        public String method;
        public String jwtToken;
        public String confirmKey;
    }

    public static class LoginResult {
        public String username;
        public String token;
        public Integer tenantId;
        public Integer userId;
        public Integer talkGroupId;
    }
}
