/*
 * Request body holding a user attribute with a display name, plus a needsWrite flag.
 */
package com.prisatra.aldiov2engine.base;

public class UpdateUserAttrRequest {
    /**
     * A non-static inner class, so each instance needs an enclosing request; the outer constructor
     * creates it.
     */
    public class UserAttribute {
        public String displayName;

        public UserAttribute(String displayName) {
            this.displayName = displayName;
        }

    }

    public UserAttribute userAttr;
    public Boolean needsWrite;

    public UpdateUserAttrRequest(String displayName, Boolean needsWrite) {
        this.userAttr = new UserAttribute(displayName);
        this.needsWrite = needsWrite;
    }
 }
