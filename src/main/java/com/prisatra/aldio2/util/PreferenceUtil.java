/*
 * Wraps two private SharedPreferences files behind typed get, put and remove calls. Every write
 * goes through apply(), so the new value can be read back at once while the disk write finishes in
 * the background. A missing key returns the caller's default.
 */
package com.prisatra.aldio2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Two private preference files: login values (dispatchUrl, username, token, tenantId, userId,
 * userStatus, easyLoginTalkgroupId) and E2EE group passwords keyed "<tenantId>-<talkgroupId>".
 * Clearing the passwords leaves the login values alone.
 */
public class PreferenceUtil {
    /**
     * Holds the login values. No method here clears this whole file; keys can only be removed one
     * by one.
     */
    private final SharedPreferences settingsPreference;
    private final SharedPreferences passwordPreference;

    public PreferenceUtil(Context context) {
        settingsPreference = context.getSharedPreferences("settingsPreference", Context.MODE_PRIVATE);
        passwordPreference = context.getSharedPreferences("passwordPreference", Context.MODE_PRIVATE);
    }

    public String getSettingsPreferenceString(String key, String defVal) {
        return settingsPreference.getString(key, defVal);
    }

    public int getSettingsPreferenceInt(String key, int defVal) {
        return settingsPreference.getInt(key, defVal);
    }

    public void putSettingsPreferenceString(String key, String val) {
        settingsPreference.edit().putString(key, val).apply();
    }

    public void putSettingsPreferenceInt(String key, int val) {
        settingsPreference.edit().putInt(key, val).apply();
    }

    public void removeSettingsPreferenceValue(String key) {
        settingsPreference.edit().remove(key).apply();
    }

    /**
     * Returns defVal when no password is stored under the key.
     */
    public String getPasswordPreferenceValue(String key, String defVal) {
        return passwordPreference.getString(key, defVal);
    }

    public void putPasswordPreferenceValue(String key, String val) {
        passwordPreference.edit().putString(key, val).apply();
    }

    public void removePasswordPreferenceValue(String key) {
        passwordPreference.edit().remove(key).apply();
    }

    /**
     * Empties the whole password file. Afterwards getPasswordPreferenceValue returns its default
     * for every key.
     */
    public void clearPasswordPreferenceValue() {
        passwordPreference.edit().clear().apply();
    }
}
