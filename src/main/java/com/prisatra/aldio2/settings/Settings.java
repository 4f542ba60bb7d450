/*
 * Keeps two parallel copies of the grouped app settings, one holding user values and one holding
 * values pushed by a server, and answers each "Group.field" lookup with the server value when it
 * is non-null and the user value otherwise. Both copies are read from SharedPreferences at
 * construction and passed through convertOldFormatToNewFormat, so older JSON layouts map onto the
 * current Setting shape; walk then copies the decoded values field by field through reflection.
 * set changes only the user copy and saves it as JSON. setServerSetting replaces the server copy,
 * calls listeners for each changed field, then posts a bus event. A few plain strings and the
 * help-link fields are stored beside them under their own preference keys.
 */
package com.prisatra.aldio2.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.prisatra.aldiov2engine.SettingInterface;
import com.prisatra.aldiov2engine.base.HelpLinkSetting;
import com.prisatra.aldiov2engine.events.RestrictionChangedEvent;
import com.prisatra.aldiov2engine.events.ServerSettingsChangedEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Settings implements SettingInterface {

    /**
     * Callback for one key: name is the full "Group.field" key, and src is "server" for changes
     * from a server load or "ui" for changes made through set.
     */
    public interface OnSettingChangedListener {
        void onChange(String name, String src);
    }

    /**
     * Listeners keyed by full "Group.field" name. A key may hold several listeners, and the same
     * listener twice, in which case it is called once per registration. Every access happens under
     * synchronized(this).
     */
    private HashMap<String, List<OnSettingChangedListener>> observers = new HashMap<>();
    private Gson gson = new Gson();

    /**
     * User values. They start from defaults, so any field missing from the stored JSON keeps its
     * default.
     */
    private Setting localSetting = new Setting();
    /**
     * Server-enforced values. A null field means the server does not fix that setting, and get
     * then falls through to localSetting.
     */
    private Setting serverSetting;

    private SharedPreferences preferences;

    /**
     * Raw server JSON as last received. getServerSetting returns it unchanged, and it is saved
     * under "server".
     */
    private String serverSettingString;
    private String restrictions;
    private String selectFilterOptions;
    private String deviceId;
    private String deviceIdIssuer;

    private HelpLinkSetting helpLinkSetting;

    public Settings(Context context) {
        localSetting.setDefault(context);
        serverSetting = new Setting();

        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Stored user values overlay the defaults. loadLocalSetting passes nullIsValidValue false,
        // so a stored null never erases a default. No listeners exist yet, so notify is false.
        loadLocalSetting(convertOldFormatToNewFormat(preferences.getString("all", "{}")), false);
        // The raw string is kept in serverSettingString beside the decoded copy, so
        // getServerSetting returns exactly what was stored.
        loadServerSetting(convertOldFormatToNewFormat(serverSettingString = preferences.getString("server", "")), false);

        restrictions = preferences.getString("restrictions", "");
        selectFilterOptions = preferences.getString("selectFilterOptions", "");
        deviceId = preferences.getString("deviceId", null);
        deviceIdIssuer = preferences.getString("deviceIdIssuer", null);
        // Missing keys give false and null, so a fresh install has both links off and no custom
        // name or url.
        helpLinkSetting = new HelpLinkSetting(
            preferences.getBoolean("helpLinkSetting.enableFaqLink", false),
            preferences.getBoolean("helpLinkSetting.enableCustomLink", false),
            preferences.getString("helpLinkSetting.customDisplayName", null),
            preferences.getString("helpLinkSetting.url", null)
        );
    }

    /**
     * Rewrites JSON from older layouts into the current keys and shapes, then decodes it into a
     * Setting. Each step acts only when its old key or old shape is present.
     */
    private Setting convertOldFormatToNewFormat(String json) {
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);

        // e.g. json == ""
        if (jsonObject == null) {
            return new Setting();
        }

        // old key              ->  new key
        // commonSetting        ->  Common
        // talkSetting          ->  Talk
        // chatSetting          ->  Chat
        // videoSetting         ->  Video
        // volumeSetting        ->  Volume
        // notificationSetting  ->  Notification

        JsonElement commonSetting = jsonObject.get("commonSetting");
        // If a new-style key already exists beside the old one, add replaces its value with the
        // old key's value.
        if (commonSetting != null) {
            jsonObject.remove("commonSetting");
            jsonObject.add("Common", commonSetting);
        }

        JsonElement talkSetting = jsonObject.get("talkSetting");
        if (talkSetting != null) {
            jsonObject.remove("talkSetting");
            jsonObject.add("Talk", talkSetting);
        }

        JsonElement chatSetting = jsonObject.get("chatSetting");
        if (chatSetting != null) {
            jsonObject.remove("chatSetting");
            jsonObject.add("Chat", chatSetting);
        }

        JsonElement videoSetting = jsonObject.get("videoSetting");
        if (videoSetting != null) {
            jsonObject.remove("videoSetting");
            jsonObject.add("Video", videoSetting);
        }

        JsonElement volumeSetting = jsonObject.get("volumeSetting");
        if (volumeSetting != null) {
            jsonObject.remove("volumeSetting");
            jsonObject.add("Volume", volumeSetting);
        }

        JsonElement notificationSetting = jsonObject.get("notificationSetting");
        if (notificationSetting != null) {
            jsonObject.remove("notificationSetting");
            jsonObject.add("Notification", notificationSetting);
        }

        // mainButtonMode is moved
        // Common.mainButtonMode -> Talk.buttonMode
        JsonObject common = jsonObject.getAsJsonObject("Common");
        JsonObject talk = jsonObject.getAsJsonObject("Talk");
        // The move happens only when both groups exist after renaming. If Talk is absent,
        // mainButtonMode stays inside Common.
        if (common != null && talk != null) {
            JsonElement mainButtonMode = common.get("mainButtonMode");
            if (mainButtonMode != null) {
                talk.add("buttonMode", common.get("mainButtonMode"));
                common.remove("mainButtonMode");
            }
        }

        // buttonBind migration: a non-array local value is dropped, a server value replaces it,
        // and an array value without mfb gets its bound values copied into a new mfb array.
        final int PRIMITIVE_VALUE_0 = 0;
        final int PRIMITIVE_VALUE_1 = 1;
        JsonObject common2 = jsonObject.getAsJsonObject("Common");
        if (common2 != null) {
            JsonElement buttonBind = common2.get("buttonBind");
            JsonElement serverButtonBind = common2.get("serverButtonBind");
            // Because this branch is tested first, a non-array buttonBind is dropped even when
            // serverButtonBind is present, and serverButtonBind then stays under its own key in
            // this pass.
            if (buttonBind != null && !buttonBind.isJsonArray()) {
                common2.remove("buttonBind");
            } else if (serverButtonBind != null) {
                // If remote server buttonBind is set, it is preferred value.
                common2.add("buttonBind", serverButtonBind);
                common2.remove("serverButtonBind");
            } else if (buttonBind != null && buttonBind.isJsonArray()) {
                // If remote server buttonBind is not set and local buttonBind is array,
                // set values to mfb.
                if (common2.get("mfb") == null) {
                    // Example off P-01K: buttonBind [3,5,7] gives mfb [7,0,0,0,0] and buttonBind
                    // [3,5,0]. On P-01K the same input gives mfb [3,5,0,0,0] and the same
                    // buttonBind. The array must hold at least two entries on P-01K, and at least
                    // one elsewhere, or get throws.
                    JsonArray buttonBindArray = buttonBind.getAsJsonArray();
                    // On P-01K the first two buttonBind values go to mfb,
                    // otherwise only the last one.
                    if (Build.MODEL.equals("P-01K")) {
                        JsonElement buttonBindPrimitiveValue0 = buttonBindArray.get(PRIMITIVE_VALUE_0);
                        JsonElement buttonBindPrimitiveValue1 = buttonBindArray.get(PRIMITIVE_VALUE_1);
                        int[] mfb = {buttonBindPrimitiveValue0.getAsInt(), buttonBindPrimitiveValue1.getAsInt(), PRIMITIVE_VALUE_0, PRIMITIVE_VALUE_0, PRIMITIVE_VALUE_0};
                        common2.add("mfb", gson.toJsonTree(mfb).getAsJsonArray());
                    } else {
                        JsonElement buttonBindPrimitiveValue = buttonBindArray.get(buttonBindArray.size() - 1);
                        int[] mfb = {buttonBindPrimitiveValue.getAsInt(), PRIMITIVE_VALUE_0, PRIMITIVE_VALUE_0, PRIMITIVE_VALUE_0, PRIMITIVE_VALUE_0};
                        common2.add("mfb", gson.toJsonTree(mfb).getAsJsonArray());
                    }
                    // The last buttonBind value is reset to 0.
                    JsonPrimitive zero = new JsonPrimitive(0);
                    // set changes the array held inside common2 in place, so the add on the next
                    // line stores that same changed array.
                    buttonBindArray.set(buttonBindArray.size() - 1, zero);
                    common2.add("buttonBind", buttonBind);
                }
            }
        }

        // Common.preferredNetwork -> Common.preferredNetworkAndroid
        JsonObject commonSetting2 = jsonObject.getAsJsonObject("Common");
        if (commonSetting2 != null) {
            JsonElement preferredNetwork = commonSetting2.get("preferredNetwork");
            if (preferredNetwork != null) {
                commonSetting2.add("preferredNetworkAndroid", preferredNetwork);
                commonSetting2.remove("preferredNetwork");
            }
        }

        // Keys that match no Setting field are ignored by Gson during decoding.
        return gson.fromJson(jsonObject, Setting.class);
    }

    /**
     * Runs every listener for the key on the caller's thread while holding the lock. A slow
     * listener therefore holds up addObserver, removeObserver and other notifications.
     */
    private void notify(String name, String src) {
        synchronized(this) {
            List<OnSettingChangedListener> observers = this.observers.get(name);
            if (observers != null) {
                for (OnSettingChangedListener observer: observers) {
                    observer.onChange(name, src);
                }
            }
        }
    }

    /**
     * Copies each plain public field of source into dest when the two differ. nullIsValidValue
     * decides whether a null in source clears dest. It is false for local loads, so stored gaps
     * keep their defaults, and true for server loads, so a field the server stops sending stops
     * being enforced. Example with true: dest vox 1 and source vox null set dest vox to null and
     * fire "Talk.vox".
     */
    private void walk(Object source, Object dest, String prefix, boolean notify, boolean nullIsValidValue) {
        for (Field srcField: source.getClass().getFields()) {
            // The exact comparison with PUBLIC skips static and final fields, because those carry
            // extra modifier bits.
            if (srcField.getModifiers() != Modifier.PUBLIC) {
                continue;

            }
            try {
                Object srcFieldValue = srcField.get(source);
                // Reads dest through source's Field, which works only because both objects are the
                // same group class.
                Object destFieldValue = srcField.get(dest);

                if (srcFieldValue == null && destFieldValue == null) {
                    continue;
                }
                // Equal values skip both the write and the notification, so reloading identical
                // JSON fires nothing.
                if ((srcFieldValue == null) ? !nullIsValidValue : srcFieldValue.equals(destFieldValue)) {
                    continue;
                }
                srcField.set(dest, srcFieldValue);
                if (notify) {
                    // The source is always reported as "server". Local loads in this class pass
                    // notify false.
                    notify(prefix + "." + srcField.getName(), "server");
                }

            } catch (IllegalAccessException e) {
                //nop
            }
        }
    }

    /**
     * Maps a group prefix to the matching object in localSetting. An unknown prefix yields null,
     * which makes get, getArray, set and isEnforcedSetting throw NullPointerException.
     */
    private Object getLocalSetting(String prefix) {
        switch (prefix) {
            case "Common":       return localSetting.commonSetting;
            case "Talk":         return localSetting.talkSetting;
            case "Chat":         return localSetting.chatSetting;
            case "Video":        return localSetting.videoSetting;
            case "Volume":       return localSetting.volumeSetting;
            case "Notification": return localSetting.notificationSetting;
            default: return null;
        }
    }

    /**
     * Same mapping for serverSetting, used by every lookup to check for an enforced value first.
     */
    private Object getServerSetting(String prefix) {
        switch (prefix) {
            case "Common":       return serverSetting.commonSetting;
            case "Talk":         return serverSetting.talkSetting;
            case "Chat":         return serverSetting.chatSetting;
            case "Video":        return serverSetting.videoSetting;
            case "Volume":       return serverSetting.volumeSetting;
            case "Notification": return serverSetting.notificationSetting;
            default: return null;
        }
    }

    /**
     * Same mapping for any Setting instance. getSettingsForInventory uses it on a fresh copy.
     */
    private Object getSetting(Setting setting, String prefix) {
        switch (prefix) {
            case "Common":       return setting.commonSetting;
            case "Talk":         return setting.talkSetting;
            case "Chat":         return setting.chatSetting;
            case "Video":        return setting.videoSetting;
            case "Volume":       return setting.volumeSetting;
            case "Notification": return setting.notificationSetting;
            default: return null;
        }
    }

    /**
     * The key must look like "Group.field"; a key without a dot throws on token[1]. Returns the
     * server value when it is non-null and the local one otherwise: with Talk.vox null on the
     * server and 0 locally, the result is 0. A known group with an unknown field logs and returns
     * null.
     */
    public Object get(String key) {
        String[] token = key.split("[.]");

        // 上位探索
        Object serverSetting = getServerSetting(token[0]);
        Object localSetting  = getLocalSetting(token[0]);

        Field[] fields = serverSetting.getClass().getFields();
        for (Field srcField : fields) {
            String name = srcField.getName();
            if (name.equals(token[1])) {
                try {
                    Object server = srcField.get(serverSetting);
                    if (server != null) {
                        return server;
                    }
                    return srcField.get(localSetting);
                } catch (IllegalAccessException e) {
                    // nop
                }
            }
        }
        Log.d("SETTINGS", "unknown setting is used: " + key);
        return null;
    }
    /**
     * Like get, but merges int[] values element by element. If either side is not an int[], the
     * local value is returned even when the server holds a non-null value. Example: server
     * [2,-1,-1] and local [2,4,6] give [2,4,6]. When the server field is null, the local array
     * itself is returned, not a copy.
     */
    public Object getArray(String key) {
        String[] token = key.split("[.]");

        // 上位探索
        Object serverSetting = getServerSetting(token[0]);
        Object localSetting  = getLocalSetting(token[0]);

        Field[] fields = serverSetting.getClass().getFields();
        for (Field srcField : fields) {
            String name = srcField.getName();
            if (name.equals(token[1])) {
                try {
                    Object server = srcField.get(serverSetting);
                    Object local  = srcField.get(localSetting);
                    if (server instanceof int[] && local instanceof int[]) {
                        int[] server_int_array = (int[]) server;
                        int[] local_int_array = (int[]) local;
                        int[] result_int_array = server_int_array.clone();
                        for (int i = 0; i < server_int_array.length; i++) {
                            // A -1 in a server entry means take the local value at this index, so
                            // the local array must be at least as long as the server one. The fill
                            // writes into a copy, so the array held by serverSetting keeps its -1
                            // entries.
                            if (server_int_array[i] == -1) {
                                result_int_array[i] = local_int_array[i];
                            }
                        }
                        return result_int_array;
                    } else {
                        return local;
                    }
                } catch (IllegalAccessException e) {
                    // nop
                }
            }
        }
        Log.d("SETTINGS", "unknown array setting is used: " + key);
        return null;
    }

    /**
     * Writes only the local copy. An equal value, or null over null, returns with no save and no
     * notification. Listeners hear "ui" only when the server does not enforce the key, because
     * otherwise get would not show the new value. After each change the whole local Setting is
     * saved as JSON under "all".
     */
    public void set(String key, Object newValue) {
        String[] token = key.split("[.]");
        Object localSetting  = getLocalSetting(token[0]);
        Object serverSetting = getServerSetting(token[0]);

        Field[] fields = localSetting.getClass().getFields();
        for (Field destField : fields) {
            if (destField.getName().equals(token[1])) {
                try {
                    Object oldvalue = destField.get(localSetting);

                    if (newValue == null && oldvalue == null) {
                        return;
                    }
                    if (newValue != null && newValue.equals(oldvalue)) {
                        return;
                    }
                    destField.set(localSetting, newValue);
                    if (destField.get(serverSetting) == null) {
                        notify(key, "ui");
                    }
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("all", gson.toJson(this.localSetting));
                    editor.apply();
                    return;
                } catch (IllegalAccessException e) {
                    // nop
                }
            }
        }
        Log.d("SETTINGS", "unknown setting is used: " + key);
    }

    /**
     * True only when the server copy holds a non-null value for the key. It uses the same
     * "Group.field" format, with the same failure cases, as get.
     */
    public boolean isEnforcedSetting(String key) {
        String[] token = key.split("[.]");
        Object serverSetting = getServerSetting(token[0]);

        Field[] fields = serverSetting.getClass().getFields();
        for (Field srcField : fields) {
            if (srcField.getName().equals(token[1])) {
                try {
                    Object server = srcField.get(serverSetting);
                    if (server != null) {
                        return true;
                    }
                    return false;
                } catch (IllegalAccessException e) {
                    // nop
                }
            }
        }
        Log.d("SETTINGS", "unknown setting is used: " + key);
        return false;
    }

    /**
     * With nullIsValidValue false, null fields in stored leave the current values untouched.
     */
    private void loadLocalSetting(Setting stored, boolean notify) {
        walk(stored.commonSetting,       localSetting.commonSetting,       "Common",       notify, false);
        walk(stored.talkSetting,         localSetting.talkSetting,         "Talk",         notify, false);
        walk(stored.chatSetting,         localSetting.chatSetting,         "Chat",         notify, false);
        walk(stored.videoSetting,        localSetting.videoSetting,        "Video",        notify, false);
        walk(stored.volumeSetting,       localSetting.volumeSetting,       "Volume",       notify, false);
        walk(stored.notificationSetting, localSetting.notificationSetting, "Notification", notify, false);
    }

    /**
     * With nullIsValidValue true, every null field in stored clears the matching enforced value,
     * and with notify on, its listeners hear "server".
     */
    public void loadServerSetting(Setting stored, boolean notify) {
        walk(stored.commonSetting,       serverSetting.commonSetting,       "Common",       notify, true);
        walk(stored.talkSetting,         serverSetting.talkSetting,         "Talk",         notify, true);
        walk(stored.chatSetting,         serverSetting.chatSetting,         "Chat",         notify, true);
        walk(stored.videoSetting,        serverSetting.videoSetting,        "Video",        notify, true);
        walk(stored.volumeSetting,       serverSetting.volumeSetting,       "Volume",       notify, true);
        walk(stored.notificationSetting, serverSetting.notificationSetting, "Notification", notify, true);
    }

    /**
     * Registration is by exact key, and the list is created on first use.
     */
    public void addObserver(String name, OnSettingChangedListener listener) {
        synchronized(this) {
            List<OnSettingChangedListener> observers = this.observers.get(name);
            if (observers == null) {
                observers = new ArrayList<>();
                this.observers.put(name, observers);
            }

            observers.add(listener);
        }
    }

    /**
     * Removes one occurrence of the listener. An unknown key or listener is ignored.
     */
    public void removeObserver(String name, OnSettingChangedListener listener) {
        synchronized(this) {
            List<OnSettingChangedListener> observers = this.observers.get(name);
            if (observers == null) {
                return;
            }

            observers.remove(listener);
        }
    }

    @Override
    public String getServerSetting() {
        return serverSettingString;
    }

    @Override
    public void setServerSetting(String serverSetting) {
        serverSettingString = serverSetting;
        loadServerSetting(convertOldFormatToNewFormat(serverSetting), true);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("server", serverSettingString);
        editor.apply();

        EventBus.getDefault().post(new ServerSettingsChangedEvent());
    }

    @Override
    public String getRestrictions() {
        return restrictions;
    }

    @Override
    public void setRestrictions(String restrictions) {
        this.restrictions = restrictions;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("restrictions", this.restrictions);
        editor.apply();

        EventBus.getDefault().post(new RestrictionChangedEvent());
    }

    @Override
    public HelpLinkSetting getHelpLinkSetting() {
        return helpLinkSetting;
    }

    @Override
    public String getSelectFilterOptions() {
        return selectFilterOptions;
    }

    /**
     * Saved without any event or listener call.
     */
    @Override
    public void setSelectFilterOptions(String selectFilterOptions) {
        this.selectFilterOptions = selectFilterOptions;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("selectFilterOptions", this.selectFilterOptions);
        editor.apply();
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * A null id is written as null, which SharedPreferences treats as removing the key, so the
     * next construction reads null again.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("deviceId", this.deviceId);
        editor.apply();
    }

    public String getDeviceIdIssuer() {
        return deviceIdIssuer;
    }

    public void setDeviceIdIssuer(String deviceIdIssuer) {
        this.deviceIdIssuer = deviceIdIssuer;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("deviceIdIssuer", this.deviceIdIssuer);
        editor.apply();
    }

    /**
     * A null setting is kept in memory but leaves the stored values as they were, so the next
     * construction restores the previous help links.
     */
    @Override
    public void setHelpLinkSetting(HelpLinkSetting helpLinkSetting) {
        this.helpLinkSetting = helpLinkSetting;

        // save only when a setting is given.
        SharedPreferences.Editor editor = preferences.edit();
        if (helpLinkSetting != null) {
            editor.putBoolean("helpLinkSetting.enableFaqLink",     helpLinkSetting.enableFaqLink)
                  .putBoolean("helpLinkSetting.enableCustomLink",  helpLinkSetting.enableCustomLink)
                  .putString("helpLinkSetting.customDisplayName", helpLinkSetting.customDisplayName)
                  .putString("helpLinkSetting.url",                helpLinkSetting.url)
                  .putLong("helpLinkSetting.crc32",               helpLinkSetting.getCrc32());
            editor.apply();
        }
    }

    /**
     * Reverse of the group naming: maps Setting field names to the prefixes that get expects. Any
     * other name yields null.
     */
    private String getPrefix(String name) {
        switch (name) {
            case "commonSetting":       return "Common";
            case "talkSetting":         return "Talk";
            case "chatSetting":         return "Chat";
            case "videoSetting":        return "Video";
            case "volumeSetting":       return "Volume";
            case "notificationSetting": return "Notification";
            default: return null;
        }
    }

    /**
     * Builds a snapshot of effective values. For each group field of a fresh Setting, every field
     * of that group is filled with get's server-over-local result, then the whole object is
     * serialized. Every public field of Setting must be one of the six group names, since a null
     * prefix makes the switch in getSetting throw.
     */
    public String getSettingsForInventory() {
        Setting setting = new Setting();
        for (Field srcField: setting.getClass().getFields()) {
            Field[] fields = srcField.getType().getFields();
            String prefix = getPrefix(srcField.getName());
            Object obj = getSetting(setting, prefix);

            for (Field field: fields) {
                try {
                    field.set(obj, get(prefix + "." + field.getName()));
                } catch (IllegalAccessException e) {
                    //nop
                }
            }
        }
        return gson.toJson(setting);
    }
}
