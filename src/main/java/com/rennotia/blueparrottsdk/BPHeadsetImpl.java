/*
 * Connects to one headset over either Bluetooth Classic vendor-specific headset commands or
 * Bluetooth LE GATT, reads its button mode and settings, passes button and proximity events to
 * registered listeners, and changes the mode on request. connect() picks a transport after a
 * delay. The Classic path sends an INIT command and collects the headset's replies in BTReceiver
 * under a 2.5 second watchdog that may fall back to BLE. The BLE path finds the device through the
 * headset profile, reuses or scans for a GATT link, and works through a queue of operations one
 * GATT callback at a time under a 23 second watchdog. Both paths share the same fields
 * (connectedState, mode, usingBLE, mUpdating, the read values and enterpriseData), so the public
 * setters dispatch on usingBLE and report results only through mCallbacks. Mode changes end by
 * posting usage statistics through a lazily created Volley queue, and one instance is shared
 * through getInstance.
 */
package com.rennotia.blueparrottsdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BPHeadsetImpl implements BPHeadsetInt, BPHeadset {

    /**
     * Preference key for a JSON array of objects with "mode" and "name" entries, which
     * getVXMoreFeatureName searches to label modes that the caption and description switches do
     * not cover.
     */
    public static final String PREF_KEY_VXI_MORE_FEATURES = "pref_key_vxi_more_features";
    /*
     * General stuff for both Classic and BLE
     */
    protected static final String TAG = BPHeadsetImpl.class.getCanonicalName();

    /**
     * Button codes handed to handleButtonEvent. BLE notifications carry these values directly as
     * one unsigned byte, while the Classic receiver maps its letter codes p, r, d, l and t onto
     * them first.
     */
    protected static final int BUTTON_UP = 0;
    protected static final int BUTTON_DOWN = 1;
    protected static final int BUTTON_TAP = 2;
    protected static final int BUTTON_DOUBLE_TAP = 3;
    protected static final int BUTTON_LONG_PRESS = 4;
    /**
     * Preference read by getSelectedDescription to name the launched app when the mode is 3; if
     * the key is absent, the result holds an empty name.
     */
    protected static final String PREF_KEY_VXI_LAUNCH_APP_NAME = "pref_key_vxi_launch_app_name";
    /**
     * During a BLE connect, a PB version read whose text does not start with this string ends the
     * connection with failure code 8.
     */
    protected static final String MAJOR_FIRMWARE_PARROTT_BUTTON_VERSION_SUPPORTED = "2";
    /**
     * Enterprise characteristic UUIDs are this prefix plus two hex digits that give the key, and
     * the prefix plus "00" is the enterprise service itself. Service UUIDs are compared as plain
     * strings with the lower-case output of UUID.toString(), so this prefix and VXI_SERVICE must
     * stay lower case. Characteristic UUIDs go through UUID.fromString and can be in either case.
     */
    private static String ENT_SERVICE_PREFIX = "088dfe09-e428-4dc4-aba5-13113a2813";
    private static String VXI_SERVICE = "95665a00-8704-11e5-960c-0002a5d5c51b";
    private static String ENT_SERVICE = ENT_SERVICE_PREFIX + "00";
    private static String VXI_CHARACTERSTIC_BUTTON_EVENT = "66339E60-D55A-11E5-B7CB-0002A5D5C51B";
    private static String VXI_CHARACTERISTIC_MODE = "8D2EDDE0-D55A-11E5-A6C4-0002A5D5C51B";
    private static String VXI_CHARACTERISTIC_SPEEDDIAL_NUMBER = "A984E520-D55A-11E5-94DE-0002A5D5C51B";
    private static String VXI_CHARACTERISTIC_PARTNER_APPNAME = "C3356EE0-D55A-11E5-8C19-0002A5D5C51B";
    private static String VXI_CHARACTERISTIC_PARTNER_APPKEY = "D24B6EC0-D55A-11E5-8476-0002A5D5C51B";
    private static String VXI_CHARACTERISTIC_MODEL = "E068B6C0-D55A-11E5-B756-0002A5D5C51B";
    private static String VXI_CHARACTERISTIC_PB_VERSION = "F3F8A600-D55A-11E5-89FD-0002A5D5C51B";
    private static String VXI_CHARACTERISTIC_FIRMWARE_VERSION = "4A2B5193-640D-4398-8D4A-491EB95DC51B";
    private static String VXI_CHARACTERISTIC_PROXIMITY_STATUS_EVENT = "BAC38178-55ED-446B-8180-7442F7FAC51B";
    private static String VXI_CHARACTERISTIC_BONDABLE = "8009CE56-8D89-481D-9FE8-B92A38852501";
    /**
     * Statistics endpoints. Requests to them are sent with empty response and error listeners, so
     * their results never reach the caller.
     */
    protected static final String API_VXI_ADD_PB_STAT_OLD = "https://api.stats.example/api/add_vxi_stat";
    protected static final String API_VXI_EVENT_STAT = "https://api.stats.example/api/add_app_stat";
    /**
     * Proximity values. A headset can report other numbers; handleProximityChangeEvent stores
     * whatever arrives without checking it.
     */
    protected static final int PROXIMITY_SENSOR_UNKNOWN = -1;
    protected static final int PROXIMITY_SENSOR_OFF = 2;
    protected static final int PROXIMITY_SENSOR_ON = 1;
    /**
     * Shared instance created by getInstance. It keeps the Context from the first call for as long
     * as the process lives.
     */
    protected static BPHeadsetInt instance;
    /*
     * Bluetooth methods only
     */

    protected String partnerAppKey;
    /**
     * Set from the HFP device on Classic or from the GATT device on BLE. It is sent as bdaddr and
     * headset_uid in statistics.
     */
    protected String macAddress;
    protected String speedDialNumber;
    protected String partnerAppName;
    protected String deviceName; // BT Classic or BLE device name
    protected String headsetModel;
    protected String headsetPBVersion;
    protected int connectedMethod = -1;// 1 = classic 2 = BLE
    /**
     * 0 means not connected, 1 connecting and 2 connected. connected() tests only for 2, and
     * connect() keeps an existing 2 rather than dropping back to 1.
     */
    protected int connectedState = 0;
    /**
     * Holds the raw value from the Classic BONDABLE event or from the first byte of the BLE
     * bondable characteristic.
     */
    protected int bondable = -1; // -1=unknown 0=false 1=true
    protected int proximityState = PROXIMITY_SENSOR_UNKNOWN;
    /**
     * 0 is mute, 1 speed dial, 2 partner app and 3 launch app, following the caption switch; any
     * other value is treated as a firmware feature mode. On BLE it is read as a signed byte.
     */
    protected int mode;// headset mode
    protected Context mContext;
    /**
     * Bound to the looper of the thread that built the instance. connect() and disconnect() post
     * their delayed work here.
     */
    protected Handler pdHandler;

    /**
     * An empty string means the version is unknown. addStatNew then takes the version from the
     * device name instead.
     */
    protected String firmwareVersion = "";
    /**
     * The Classic watchdog falls back to BLE only while this is 0.
     */
    protected int connectMethod = 0;// 0 = any 1 = classic 2=BLE
    private BluetoothGatt mBluetoothGatt; // BLE Bluetooth services pointer
    /*
     * Variables for Bluetooth methods only
     */
    protected boolean usingBLE = false;
    /**
     * Both watchdogs read this flag to choose between mode-update failure 3 and connect failure
     * 10.
     */
    boolean mUpdating; // Setting the headset to a new mode
    BluetoothHeadset mBluetoothHeadset = null; // Classic Variables
    /**
     * The headset found through the HEADSET profile proxy. The Classic commands target it, and the
     * BLE scan filter and scan result check use its address.
     */
    private BluetoothDevice hfpDevice; // Classic requires the device
    private IntentFilter btIntentFilter;
    private BroadcastReceiver btReceiver = null;
    private BPHeadsetCallbacks mCallbacks;
    /**
     * Reported as app_id by updatePBStatOld when ENDSTATE arrives, but only while the mode is 2.
     * Only the Classic partner-app setter assigns it.
     */
    String partnerAppPackageNameToUpdate = "";
    /**
     * Enterprise values keyed by number. Each connect clears the map, and it is filled by Classic
     * ENTKEY events or by enterprise characteristic reads.
     */
    protected Map<Integer, String> enterpriseData = new ArrayMap<Integer, String>();
    /**
     * Counts GATT connects minus disconnects, leaving out disconnects reported with status 133. It
     * is static, so it spans every instance.
     */
    private static int mConnections;
    private boolean isValuesread = false;
    private boolean isEnterprisevaluesread = false;
    /**
     * Window in milliseconds between Classic replies. Each reply restarts it, so a connect cycle
     * may run longer as long as the gaps stay short.
     */
    private static final int CLASSIC_CONNECT_CYCLE_TIMEOUT = 2500;
    /**
     * Created on the constructing thread's looper; mClassicKillOperations runs there.
     */
    private Handler mClassicKillOperationsHandler = new Handler();
    /**
     * Created on first use by getRequestQueue and then reused for every statistics request.
     */
    private RequestQueue mRequestQueue;

    /**
     * True when the device name contains one of four fixed model substrings. For those headsets
     * the Classic watchdog reports failure 10 instead of trying BLE. A device that reports no name
     * is not handled here.
     */
    private boolean guaranteedClassicSupported() {
        String name = hfpDevice.getName();
        if (name.contains("B350-XT II") || name.contains("B450-XT II") || name.contains("C300-XT") || name.contains("B550-XT")) {
            return true;
        }
        return false;
    }

    /**
     * Handles broadcasts registered by initClassic. It turns ACL disconnects for the current
     * headset into disconnectClassic, and turns vendor-specific headset events into field updates,
     * watchdog restarts and listener callbacks.
     */
    public class BTReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A link drop for any other device, or one that arrives when no headset is known, is
            // ignored. A drop for the current headset disconnects only when Classic is the active
            // transport and the state is connected.
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Log.d(TAG, "ACL_DISCONNECTED doing a discconnectClassic");
                BluetoothDevice btd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btd != null) {
                    Log.d(TAG, "ACL_DISCONNECTED btd " + btd.getName() + btd.getAddress());
                } else {
                    Log.d(TAG, "ACL_DISCONNECTED btd null ");
                }
                if (btd == null || hfpDevice == null || !btd.getAddress().equals(hfpDevice.getAddress())) {
                    Log.d(TAG, "ACL_DISCONNECT for incorrect device - ignore");
                } else {
                    Log.d(TAG, "valid ACL_DISCONNECT for correct device - disconnectClassic");
                    if (usingBLE) {
                        // ignore as not connected via Classic
                    } else if (connected()) {
                        disconnectClassic();
                    }
                }
            } else if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action)) {
                // The event arguments are read by position: index 0 is the qualifier, index 1 the
                // event name and index 2 the data.
                Object[] args = (Object[]) intent.getExtras().get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
                if (args == null) {
                    Log.d(TAG, "Null args for vendor specific event");
                    return;
                }
                String qualifier = "";
                String eventName = "";
                String data = "";
                // Positions that are missing stay as empty strings. An event with one argument
                // therefore has an empty name and falls through to the final log branch.
                if (args.length >= 1) {
                    qualifier = "" + args[0];
                }
                if (args.length >= 2) {
                    eventName = "" + args[1];
                }
                if (args.length >= 3) {
                    data = "" + args[2];
                }
                // Every data string is lower-cased before use. Speed dial, app name, app key,
                // model, versions and enterprise values all reach the fields in lower case, so
                // "ABC" is stored as "abc".
                data = data.toLowerCase();
                Log.d(TAG, ":" + eventName + ":" + data);
                // Events whose first argument is not exactly "BP" are dropped before any state
                // changes.
                if (!qualifier.equals("BP")) {
                    Log.w(TAG, "Unknown Qualifier :" + qualifier);
                    return;
                }
                // Handling PTT Events
                if (eventName.equals("PTT")) {
                    // Press and release come as "p" and "r", and gestures as "d", "l" and "t". Any
                    // other letter produces no callback.
                    if (data.equals("p")) {
                        handleButtonEvent(BUTTON_DOWN);
                    } else if (data.equals("r")) {
                        handleButtonEvent(BUTTON_UP);
                    } else if (data.equals("d")) {
                        handleButtonEvent(BUTTON_DOUBLE_TAP);
                    } else if (data.equals("l")) {
                        handleButtonEvent(BUTTON_LONG_PRESS);
                    } else if (data.equals("t")) {
                        handleButtonEvent(BUTTON_TAP);
                    }
                }
                // Handling Proximity Change States
                else if (eventName.equals("S1STATE")) {
                    Log.d("S1State", data);
                    // The data must be a decimal integer, otherwise parseInt throws. A state
                    // report only stores the value, while S1EVENT below also notifies listeners.
                    int pstate = Integer.parseInt(data);
                    handleProximityChangeEvent(pstate, false); //false = state not event
                }
                // Handing Proximity Change Event
                else if (eventName.equals("S1EVENT")) {
                    Log.d("S1EVENT", "S1EVENT" + data);
                    int pstate = Integer.parseInt(data);
                    handleProximityChangeEvent(pstate, true); //true= event
                }

                //init of classic connection and read of values ends
                else if (eventName.equals("ENDINIT")) {
                    // Marks the end of the connect cycle. It cancels the watchdog before setting
                    // state 2, so a late timer cannot report a connect failure after onConnect.
                    // onValuesRead follows at once because every value has already arrived.
                    cancelClassicTimeout();
                    setConnectedState(2);
                    mCallbacks.onConnect();
                    isValuesread = true;
                    mCallbacks.onValuesRead();

                }
                // Ends of Mode Update Process in Classic
                else if (eventName.equals("ENDSTATE")) {
                    // Need to finish up  update
                    Log.d(TAG, "ENDSTATE RECEIVED");
                    cancelClassicTimeout();
                    // Ends a Classic mode change. ENDSTATE is the only place that cancels the
                    // timer armed by the Classic setters. If it never arrives, the watchdog
                    // reports failure 3 and disconnects.
                    updatePBStatOld(partnerAppPackageNameToUpdate);
                    setConnectedState(2);
                    Log.d(TAG, "ENDSTATE REC calling l.onModeUpdate()");
                    Log.d(TAG, "onModeUpdate() listener");
                    mCallbacks.onModeUpdate();
                }
                // Getting required bluetooth properties
                else if (eventName.equals("MODE")) {
                    // MODE and BONDABLE take the raw third argument as an Integer, unlike the
                    // other fields, which use the lower-cased data string.
                    mode = (Integer) args[2];
                    // Each value event restarts the 2.5 second window, so the connect cycle
                    // survives as long as replies keep coming.
                    cancelClassicTimeout();
                    setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting mode");
                } else if (eventName.equals("BONDABLE")) {
                    bondable = (Integer) args[2];
                    cancelClassicTimeout();
                    setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting bondable");
                } else if (eventName.equals("SPEEDDIAL")) {
                    speedDialNumber = data;
                    cancelClassicTimeout();
                    setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting speeddial");
                } else if (eventName.equals("APPNAME")) {
                    partnerAppName = data;
                    cancelClassicTimeout();
                    setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting appname");
                } else if (eventName.equals("APPKEY")) {
                    partnerAppKey = data;
                    cancelClassicTimeout();
                    setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting appkey");
                } else if (eventName.equals("MODEL")) {
                    // Left-pads the model to four characters, then keeps the last four. "12"
                    // becomes "000012" and then "0012"; "123456" becomes "0000123456" and then
                    // "3456".
                    headsetModel = "0000" + data;
                    headsetModel = headsetModel.substring(headsetModel.length() - 4);
                    cancelClassicTimeout();
                    setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting model");
                } else if (eventName.equals("PBVERSION")) {
                    headsetPBVersion = data;
                    cancelClassicTimeout();
                    setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting pbversion");
                } else if (eventName.equals("FWVERSION")) {
                    firmwareVersion = data;
                    cancelClassicTimeout();
                    setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting firmwareVersion");
                } else if (eventName.startsWith("ENTKEY")) {
                    // The text after the six letters of "ENTKEY" is decoded with Integer.decode.
                    // "ENTKEY12" gives key 12, "ENTKEY0x0a" gives 10, and a leading 0 makes the
                    // number octal. ENTKEY events do not restart the watchdog.
                    Integer entKey = Integer.decode(eventName.substring(6, eventName.length()));
                    enterpriseData.put(entKey, data);
                    Log.d(TAG, "eventName:" + eventName);
                    Log.d(TAG, "data:" + data);
                } else if (eventName.equals("ENDENTINIT")) {
                    // The enterprise read finishes separately from ENDINIT. enterpriseValuesRead()
                    // turns true only here on Classic.
                    isEnterprisevaluesread = true;
                    mCallbacks.onEnterpriseValuesRead();
                } else {
                    Log.d(TAG, "eventName:" + eventName);
                }
            }
        }
    }

    /**
     * The scan callback is built once here and reused by every scan. The Handler is bound to the
     * calling thread's looper, so the instance should be created on a thread that has one.
     */
    protected BPHeadsetImpl(Context context) {
        mContext = context;
        connectedState = 0;
        pdHandler = new Handler();
        usingBLE = false;
        mCallbacks = new BPHeadsetCallbacks();
        setUpScanCallback();
    }

    /**
     * Lazily builds the single instance under the class lock. Later calls return it and ignore
     * their context argument.
     */
    static synchronized BPHeadsetInt getInstance(Context context) {
        if (instance == null) {
            instance = new BPHeadsetImpl(context);
        }
        return instance;
    }

    /**
     * All preference helpers use the default shared preferences of the given context.
     */
    private static String getStringPref(Context context, String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }

    private static int getIntPref(Context context, String key, int def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def);
    }

    private static long getLongPref(Context context, String key, long def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, def);
    }

    /**
     * commit() writes synchronously before returning, so a following read sees the new value.
     */
    public static void setIntPref(Context context, String key, int val) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, val).commit();
    }

    public static void setLongPref(Context context, String key, long val) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, val).commit();
    }

    /**
     * A missing key counts as 0, so the first call stores 1. The read and write are separate
     * calls.
     */
    public static void incIntPref(Context context, String key) {
        int val = getIntPref(context, key, 0);
        val++;
        setIntPref(context, key, val);
    }

    private static String getVXLaunchAppName(Context context) {
        return getStringPref(context, PREF_KEY_VXI_LAUNCH_APP_NAME, "");
    }

    /**
     * Searches the JSON array for the first entry whose "mode" equals the given mode; an entry
     * without "mode" counts as -1. A missing preference, a parse error or no match all give
     * "Unknown". For example, [{"mode":5,"name":"X"}] with mode 5 gives "X".
     */
    private static String getVXMoreFeatureName(Context context, int mode) {
        String apps = getStringPref(context, PREF_KEY_VXI_MORE_FEATURES, "");
        if (!apps.equals("")) {
            try {
                JSONArray arr = new JSONArray(apps);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject app = arr.getJSONObject(i);
                    int firmwareMode = app.optInt("mode", -1);
                    if (firmwareMode == mode) {
                        return app.optString("name");
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return "Unknown";
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * SDK mode means the headset is in partner-app mode 2 with the app key "sdk", which is exactly
     * what enableSDKMode writes. It is false until the key has been read.
     */
    @Override
    public boolean sdkModeEnabled() {
        if (partnerAppKey == null) {
            return false;
        }
        boolean enabled = false;
        if (mode == 2 && partnerAppKey.equals("sdk")) {
            enabled = true;
        }
        Log.d(TAG, "sdkModeEnabled called - returning " + enabled);
        return enabled;
    }

    @Override
    public int getConnectedState() {
        return connectedState;
    }

    /**
     * Synchronized so that callbacks from the Bluetooth and main threads set the state one at a
     * time. Reads through getConnectedState are not synchronized.
     */
    protected synchronized void setConnectedState(int state) {
        connectedState = state;
        Log.d(TAG, "setConnectedState set to " + state);
    }

    @Override
    public boolean connected() {
        return connectedState == 2;
    }

    @Override
    public String getSpeedDialNumber() {
        return speedDialNumber;
    }

    @Override
    public boolean valuesRead() {
        return isValuesread;
    }

    @Override
    public boolean enterpriseValuesRead() {
        return isEnterprisevaluesread;
    }

    /**
     * Gives an empty string instead of null before the key has been read.
     */
    @Override
    public String getAppKey() {
        String ak = partnerAppKey;
        if (ak == null) {
            ak = "";
        }
        return ak;
    }

    /**
     * Returns "-" before any key is known. Otherwise it looks for a known app whose stored key
     * matches the headset key by its first nine characters, and falls back to the name the headset
     * reported.
     */
    @Override
    public String getAppName() {
        if (partnerAppKey == null) {
            return "-";
        }
        // Calculate Name for known apps
        String apps = PreferenceManager.getDefaultSharedPreferences(mContext).getString("pref_key_vxi_3rd_party_apps", "");
        // The preference holds a JSON array of objects with "app_key" and "name". An entry with no
        // "app_key" gets an empty string from optString, and an empty string matches every headset
        // key.
        if (!apps.equals("")) {
            try {
                JSONArray arr = new JSONArray(apps);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject app = arr.getJSONObject(i);
                    String ak = app.optString("app_key");
                    if (partnerAppKey != null && appKeyPrefixMatches(ak, partnerAppKey)) {
                        return app.optString("name");
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // no known apps so return what Parrott reports
        return partnerAppName;
    }

    @Override
    public String getHeadsetModel() {
        return headsetModel;
    }

    @Override
    public String getHeadsetPBVersion() {
        return headsetPBVersion;
    }

    /**
     * Never returns null; an unknown version comes back as an empty string.
     */
    @Override
    public String getFirmwareVersion() {
        if (firmwareVersion == null) {
            return "";
        }
        return firmwareVersion;
    }

    /**
     * Maps a button code to one listener callback, and every callback is passed 1. BLE
     * notifications with a byte outside 0 to 4 only reach the log.
     */
    protected void handleButtonEvent(final int action) {
        Log.d(TAG, "handleButtonEvent called - status " + action);
        switch (action) {
            case BUTTON_TAP:
                mCallbacks.onTap(1);
                break;
            case BUTTON_LONG_PRESS:
                mCallbacks.onLongPress(1);
                break;
            case BUTTON_DOUBLE_TAP:
                mCallbacks.onDoubleTap(1);
                break;
            case BUTTON_DOWN:
                mCallbacks.onButtonDown(1);
                break;
            case BUTTON_UP:
                mCallbacks.onButtonUp(1);
                break;
            default:
                Log.d(TAG, "Unknown button status " + action);
                break;
        }
    }

    /**
     * Every report updates proximityState, but listeners hear only about changes flagged as
     * events. Initial state reads on both transports pass false.
     */
    protected void handleProximityChangeEvent(int state, boolean isEvent) {
        Log.d(TAG, "handleProximityChangeEvent called  " + isEvent + "  " + state);
        proximityState = state;
        if (isEvent) {
            mCallbacks.onProximityChange(state);
        }
    }

    /**
     * Sends two statistics reports for a mode change: a "pb_config" event through addStatNew and a
     * POST to the older endpoint with bdaddr, mode and platform. Both add app_id only when the
     * current mode is 2. When it runs as a BLE queue operation it must advance the queue itself,
     * which the usingBLE branch does after queueing the requests.
     */
    protected void updatePBStatOld(final String appKey) {
        HashMap<String, String> params = new HashMap<>();
        // getMode() already holds the value read back from the headset, because every BLE setter
        // queues the mode read before the server operation.
        if (getMode() == 2) params.put("app_id", appKey);
        addStatNew("pb_config", params);
        Log.d(TAG, "in updateServerNew()" + appKey);
        HashMap<String, String> map = new HashMap<>();
        map.put("bdaddr", macAddress);
        map.put("mode", getMode() + "");
        map.put("platform", "android");
        if (getMode() == 2) map.put("app_id", appKey);
        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST,
                API_VXI_ADD_PB_STAT_OLD, new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        getRequestQueue().add(sr);
        if (usingBLE) {
            handleNext("updateServer");
        }
    }
    /**
     * Builds the common statistics fields and posts them without waiting for the reply.
     * extraParams are merged last, so a caller can override any base field, for example "mode".
     */
    @Override
    public void addStatNew(String type, HashMap<String, String> extraParams) {
        Log.d(TAG, "updating headset stat");
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("client_uuid", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("type", type);
        params.put("app_version", BPHeadsetImpl.getAppVersionName(mContext));
        params.put("model", getHeadsetModel());
        params.put("proximity", (getProximityState()) + "");
        // When the headset gave no firmware version, the text after the last 'v' in the device
        // name is used instead.
        String firmware = getFirmwareVersion().equals("") ? retrieveFirmwareVersionFromFriendlyName() : getFirmwareVersion();
        params.put("firmware",firmware);
        params.put("headset_uid", getMacAddress());
        params.put("mode", getMode() + "");

        if (extraParams != null) {
            params.putAll(extraParams);
        }

        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST, API_VXI_EVENT_STAT,
                new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        getRequestQueue().add(sr);
    }

    /**
     * Synchronized so that concurrent first calls create only one Volley queue.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    /**
     * Returns an empty string when the package cannot be found.
     */
    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return version;
    }

    /**
     * Returns "Unavailable" unless connected. Modes 0 to 3 map to string resources, and any other
     * value gives a fixed feature caption.
     */
    @Override
    public String getModeCaption() {
        if (!connected()) {
            return "Unavailable";
        }
        switch (mode) {
            case 0:
                return mContext.getResources().getString(R.string.parrott_button_caption_mute);
            case 1:
                return mContext.getResources().getString(R.string.parrott_button_caption_speed_dial);
            case 2:
                return mContext.getResources().getString(R.string.parrott_button_caption_third_party_application);
            case 3:
                return mContext.getResources().getString(R.string.parrott_button_caption_launch_an_application);
            default:
                return "Firmware Feature Enabled";
        }
    }

    /**
     * Modes 2 and 3 share one description resource. Unlike the caption, this does not check the
     * connection.
     */
    String getModeDescription() {
        switch (mode) {
            case 0:
                return mContext.getResources().getString(R.string.parrott_menu_option_description_mute);
            case 1:
                return mContext.getResources().getString(R.string.parrott_menu_option_description_speed_dial);
            case 2:
                return mContext.getResources().getString(R.string.parrott_menu_option_description_apps);
            case 3:
                return mContext.getResources().getString(R.string.parrott_menu_option_description_apps);
            default:
                return "More ";
        }
    }

    /**
     * Fills the selected-mode text with the value that mode needs: the speed dial number for 1,
     * getAppName() for 2, the stored launch app name for 3, and the preference label for any other
     * mode.
     */
    @Override
    public String getSelectedDescription() {
        if (!connected()) {
            return "Parrott Button Not Connected";
        }
        switch (mode) {
            case 0:
                return mContext.getResources().getString(R.string.parrott_menu_option_selected_mute);
            case 1:
                return mContext.getResources()
                        .getString(R.string.parrott_menu_option_selected_speed_dial, getSpeedDialNumber());
            case 2:
                return mContext.getResources().getString(R.string.parrott_menu_option_selected_app, getAppName());
            case 3:
                return mContext.getResources()
                        .getString(R.string.parrott_menu_option_selected_app, getVXLaunchAppName(mContext));
            default:
                return getVXMoreFeatureName(mContext, mode);
        }
    }

    @Override
    public void connect() {
        connect(0);
    }

    /**
     * Resets all values read in a previous session, then chooses the transport 4 seconds later on
     * pdHandler. 0 and 1 start Classic, where 0 allows the BLE fallback, and 2 starts BLE
     * directly. Any other value leaves the state at 1 and starts nothing.
     */
    @Override
    public void connect(final int connectMethod) {
        this.connectMethod = connectMethod;
        enterpriseData.clear();
        proximityState = PROXIMITY_SENSOR_UNKNOWN;
        firmwareVersion="";
        deviceName = "";
        bondable = -1;
        isValuesread = false;
        isEnterprisevaluesread = false;
        // An existing connection keeps state 2 during the delay, so connected() stays true until
        // the new attempt changes it.
        if (connectedState != 2) {
            setConnectedState(1);
        }
        Log.d(TAG, "connect called with connectMethod " + connectMethod);
        pdHandler.postDelayed(new Runnable() {
            public void run() {
                if (connectMethod == 1 || connectMethod == 0) {
                    connectClassic();
                } else if (connectMethod == 2) {
                    Log.d(TAG, "fail reason - calling connectBLE from connect()");
                    connectBLE();
                }
            }
        }, 4000L);
    }

    /**
     * Waits one second, then picks the transport from usingBLE at that moment, not at the time of
     * the call.
     */
    @Override
    public void disconnect() {
        pdHandler.postDelayed(new Runnable() {
            public void run() {
                Log.v(TAG, "Disconnecting in handler");
                if (usingBLE) {
                    disconnectBLE();
                } else {
                    Log.d(TAG, "in BPHeadsetImpl disconnect()");
                    disconnectClassic();
                }
            }
        }, 1000L);
    }

    /**
     * Enabling writes partner-app mode with key and name "sdk". Disabling returns to mute mode on
     * either transport.
     */
    public void enableSDKMode() {
        if (usingBLE) {
            enableSDKModeBLE();
        } else {
            enableSDKModeClassic();
        }
    }

    public void disableSDKMode() {
        if (usingBLE) {
            disableSDKModeBLE();
        } else {
            setMuteModeClassic();
        }
    }

    /**
     * On BLE, the key becomes two lower-case hex digits appended to the enterprise prefix, the
     * value is written and read back into enterpriseData, and UPDATECOMPLETE reports onModeUpdate.
     * On Classic it sends ENTKEY with the decimal key and then STATE under the mode-update
     * watchdog.
     */
    public void setConfigValue(Integer entKey, String value) {
        if (usingBLE) {
            // Format as 01 for 1 and 0a for 10
            String keyValue = String.format("%02x", entKey);
            // Keys are written as two hex digits, so 1 becomes "01" and 10 becomes "0a". A key
            // of 256 or more yields three digits and a longer UUID string.
            String entUUID = ENT_SERVICE_PREFIX + keyValue;
            // Writes are cut to 20 characters by writeCharacteristic. The read-back shows the
            // stored value, so a shortened value appears shortened in getConfigValue.
            operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, ENT_SERVICE, entUUID, value);
            operationQueue.addOperation(BLE_OPERATION_GATT_READ, ENT_SERVICE, entUUID);
            operationQueue.addOperation(BLE_OPERATION_UPDATECOMPLETE);
            // above operations should process read the service back to see if it has been accepted
            processOperations(true);
        } else {
            // The Classic route sends the key in decimal, for example "BP,ENTKEY10,value", and the
            // receiver's Integer.decode reads it back as 10.
            mUpdating = true;
            setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "setEntKey" + entKey);
            mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,ENTKEY" + entKey + "," + value);
            mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,STATE");
        }
    }

    /**
     * Returns the live map, not a copy, so later reads and the clear in connect() show through to
     * the caller.
     */
    public Map<Integer, String> getConfigValues() {
        return enterpriseData;
    }

    public String getConfigValue(Integer key) {
        return enterpriseData.get(key);
    }

    public void setMuteMode() {
        if (usingBLE) {
            setMuteModeBLE();
        } else {
            setMuteModeClassic();
        }
    }

    public void setSpeedDialMode(String speedDialNumber) {
        if (usingBLE) {
            setSpeedDialModeBLE(speedDialNumber);
        } else {
            setSpeedDialModeClassic(speedDialNumber);
        }
    }

    @Override
    public void setAppMode(String partnerAppKey, String partnerAppName, String partnerAppPackageName) {
        Log.d("BPHeadsetImpl", "setPartnerAppKeyNamePackage" + partnerAppKey + ":" + partnerAppName + ":" + partnerAppPackageName);
        if (usingBLE) {
            setPartnerAppModeBLE(partnerAppKey, partnerAppName, partnerAppPackageName);
        } else {
            setPartnerAppModeClassic(partnerAppKey, partnerAppName, partnerAppPackageName);
        }
    }

    @Override
    public void setLaunchAppMode() {
        if (usingBLE) {
            setLaunchAppModeBLE();
        } else {
            setLaunchAppModeClassic();
        }
    }
    @Override
    public void setCustomMode(int mode) {
        if (usingBLE) {
            setCustomModeBLE(mode);
        } else {
            setCustomModeClassic(mode);
        }
    }

    /**
     * Holds the last reported value, or PROXIMITY_SENSOR_UNKNOWN from connect() until a report
     * arrives.
     */
    public int getProximityState() {
        return proximityState;
    }

    /**
     * Forwards a numeric progress step to listeners. The connect paths call it in sequence as they
     * move from finding the headset to scanning to GATT discovery.
     */
    public void statusUpdate(int state) {
        mCallbacks.onConnectProgress(state);
    }

    /**
     * Must run on a thread with a looper, because it builds a Toast.
     */
    public void whatsHappening(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public int getMode() {
        return mode;
    }

    /********************************************************************************************************************
     * BLUETOOTH CLASSIC SPECIFIC METHODS
     * ******************************************************************************************************************
     */

    private void cancelClassicTimeout() {
        // Removes a pending Classic watchdog run. Runs already executing are unaffected.
        mClassicKillOperationsHandler.removeCallbacks(mClassicKillOperations);
    }


    /**
     * Switches to Classic, clears mUpdating so the watchdog treats a timeout as a connect failure,
     * and asks for the HEADSET profile proxy. Everything after that happens in the proxy listener
     * and the broadcast receiver.
     */
    private void connectClassic() {
        cancelClassicTimeout();
        Log.d(TAG, "In connectClassic()");
        usingBLE = false;
        mUpdating = false;
        // With no adapter or Bluetooth turned off, the attempt fails at once with code 2 and state
        // 0.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            setConnectedState(0);
            mCallbacks.onConnectFailure(2);
            return;
        }
        adapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            public void onServiceDisconnected(int profileType) {
                setConnectedState(0);
                mCallbacks.onConnectFailure(9);
            }

            public void onServiceConnected(int profileType, BluetoothProfile proxy) {
                Log.d(TAG, "In onServiceConnected()");
                mBluetoothHeadset = null;
                Log.d(TAG, "getConnectedDevices()" + proxy.getConnectedDevices().size());
                // Only the first connected headset is used, because each branch returns inside the
                // loop. An empty list falls through to failure 5.
                for (BluetoothDevice d : proxy.getConnectedDevices()) {
                    if (profileType != BluetoothProfile.HEADSET) continue;
                    statusUpdate(2);
                    hfpDevice = d;
                    macAddress = hfpDevice.getAddress();
                    deviceName = hfpDevice.getName();
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                    // Headsets whose exact name is on this list cannot use the Classic commands.
                    // They fail with code 7 and the proxy is closed.
                    ArrayList<String> versionsWithoutClassic = new ArrayList<>();
                    versionsWithoutClassic.add("Vxi Redline");
                    versionsWithoutClassic.add("Redline");
                    versionsWithoutClassic.add("VXi B350-XT ver. 1.0");
                    versionsWithoutClassic.add("VXi B350-XT ver. X801p");
                    versionsWithoutClassic.add("VXi B350-XT ver. 2.0");
                    versionsWithoutClassic.add("VXi B350-XT ver. 2.1");
                    versionsWithoutClassic.add("VXi B350-XT ver. 2.2");
                    versionsWithoutClassic.add("B350v23");
                    versionsWithoutClassic.add("B350v24");
                    versionsWithoutClassic.add("B350v25");
                    versionsWithoutClassic.add("B350v26");
                    versionsWithoutClassic.add("B350v27");
                    versionsWithoutClassic.add("B350v28");
                    versionsWithoutClassic.add("B350v29");
                    if (versionsWithoutClassic.contains(hfpDevice.getName())) {
                        Log.d(TAG, "Headset needs new firmware");
                        setConnectedState(0);
                        mCallbacks.onConnectFailure(7);
                        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profileType, proxy);
                    } else {
                        Log.d(TAG, "About to connect using BT Classic");
                        statusUpdate(8);
                        // The receiver is registered and the watchdog armed before INIT is sent,
                        // so that an early reply is not missed and a silent headset still times
                        // out.
                        initClassic();
                        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "connectClassic() onServiceConnected");
                        Boolean result = mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,INIT");
                        Log.d(TAG, "VSP init Sent = " + result);
                    }
                    return;
                }
                Log.d(TAG, "No headset Found in Proxy");
                setConnectedState(0);
                mCallbacks.onConnectFailure(5);
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profileType, proxy);
            }
        }, BluetoothProfile.HEADSET);
    }

    /**
     * Unregisters the receiver first so no further vendor events arrive, then reports the
     * disconnect and releases the profile proxy.
     */
    public void disconnectClassic() {
        exitClassic();
        Log.d(TAG, "About to disconnect from classic");
        setConnectedState(0);
        mCallbacks.onDisconnect();
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
    }

    /**
     * mUpdating is set even when the call fails with code 1 because there is no connection.
     */
    public void enableSDKModeClassic() {
        mUpdating = true;
        if (!connected()) {
            mCallbacks.onModeUpdateFailure(1);
        } else {
            setAppMode("sdk", "sdk", mContext.getApplicationContext().getPackageName());
        }
    }

    /**
     * Runs when a Classic reply does not come within the window. A mode change fails with 3 and
     * disconnects. A connect fails with 10 unless auto-connect is allowed to fall back, in which
     * case it tears down Classic and starts BLE.
     */
    private Runnable mClassicKillOperations = new Runnable() {
        public void run() {
            // A timer that fires after the switch to BLE does nothing, so the fallback cannot be
            // cut short by a late Classic timeout.
            if (usingBLE) return;
            Log.d(TAG, "Timed out - killing operations mClassicKillOperations");
            if (mUpdating) {
                mCallbacks.onModeUpdateFailure(3);
                disconnect();
            } else {
                Log.d(TAG,"mClassicKillOperations We are at 1 with connectMethod"+connectMethod +"  for device " +hfpDevice.getName());
                // The fallback happens only when connect() was called with 0 and the device name
                // does not match guaranteedClassicSupported.
                if (connectMethod != 0 || guaranteedClassicSupported()) {
                    // We didn't manage to connect via classic but can't try BLE either
                    Log.d(TAG,"mClassicKillOperations 3");
                    mCallbacks.onConnectFailure(10);
                    disconnect();
                } else {
                    // Auto connect on a headset that may not support classic, so try BLE
                    Log.d(TAG, "mClassicKillOperations 2 - calling connectBLE from mClassicKillOperations");
                    // The receiver and proxy are released and the state reset before connectBLE.
                    // connectBLE then sets usingBLE, which disables any later Classic timers.
                    exitClassic();
                    BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                    setConnectedState(0);
                    connectBLE();
                    return;
                }
            }
            // Runs after the failure branches; the BLE fallback returns before it.
            setConnectedState(0);
        }
    };

    /**
     * Replaces any pending run, so only one Classic watchdog is armed at a time. The debug text is
     * not used.
     */
    private void setClassicTimeout(long time, String debug) {
        mClassicKillOperationsHandler.removeCallbacks(mClassicKillOperations);
        mClassicKillOperationsHandler.postDelayed(mClassicKillOperations, time);
    }

    /**
     * Each Classic setter sets mUpdating, arms the watchdog, sends the new mode and its values,
     * and ends with STATE. The headset's ENDSTATE reply then completes the change in the receiver.
     */
    public void setMuteModeClassic() {
        Log.d(TAG, "Calling setMuteModeClassic");
        mUpdating = true;
        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "mutemodeclassic");
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,MODE,0");
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,STATE");
    }

    public void setSpeedDialModeClassic(String speedDial) {
        mUpdating = true;
        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "setSpeedDialModeClassic");
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,MODE,1");
        // Values are cut to 20 characters before sending; a 25-digit number keeps its first 20
        // digits.
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,SPEEDDIAL," + trimForClassic(speedDial));
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,STATE");
    }

    public void setPartnerAppModeClassic(String partnerAppKey, String partnerAppName, String partnerAppPackageName) {
        mUpdating = true;
        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "setPartnerAppModeClassic");
        // Kept so that the ENDSTATE handler can report the package as app_id once the mode change
        // is confirmed.
        partnerAppPackageNameToUpdate = partnerAppPackageName;

        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,MODE,2");
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,APPNAME," + trimForClassic(partnerAppName));
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,APPKEY," + trimForClassic(partnerAppKey));
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,STATE");
    }

    public void setLaunchAppModeClassic() {
        mUpdating = true;
        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "setLaunchAppModeClassic");
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,MODE,3");
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,STATE");
    }

    /**
     * Sends any mode number as given, so firmware feature modes beyond 3 can be chosen.
     */
    public void setCustomModeClassic(int mode) {
        mUpdating = true;
        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "setOtherModeClassic");
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,MODE," + mode);
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,STATE");
    }

    /**
     * Classic only: with BLE active or no headset proxy it reports failure 1. No watchdog is armed
     * here. The headset's BONDABLE reply restarts one and updates the bondable field.
     */
    @Override
    public void setBondableOverBREDR(boolean bondable) {
        // Failure code 1 when there is no classic link, as on a BLE-only connection.
        if (usingBLE || mBluetoothHeadset == null) {
            mCallbacks.onModeUpdateFailure(1);
            return;
        }
        mUpdating = true;
        mBluetoothHeadset.sendVendorSpecificResultCode(hfpDevice, "+ANDROID", "BP,BONDABLE," + (bondable ? "1" : "0"));
    }

    /**
     * Returns -1 until a BONDABLE event or read has arrived during the current connect.
     */
    public int getBondable() {
        return bondable;
    }

    /**
     * Gives 1 for Classic and 2 for BLE while connected, otherwise -1. It is computed from
     * usingBLE, not from the connectedMethod field.
     */
    public int getConnectedMethod() {
        if (!connected()) return -1;
        return usingBLE ? 2 : 1;
    }

    /**
     * Registers the receiver only once. btReceiver stays set until exitClassic unregisters it, so
     * repeated connects do not stack registrations.
     */
    private void initClassic() {
        Log.d(TAG, "in initClassic");
        if (btReceiver == null) {
            btReceiver = new BTReceiver();
            btIntentFilter = new IntentFilter();
            //Vendor Action Message
            btIntentFilter.addCategory("android.bluetooth.headset.intent.category.companyid.224");
            // The ACL action is needed so that a dropped Classic link ends the session without
            // waiting for the watchdog.
            btIntentFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
            btIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            mContext.registerReceiver(btReceiver, btIntentFilter);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered. The
     * exception is caught, and btReceiver is cleared only when unregistering succeeds.
     */
    private void exitClassic() {
        Log.d(TAG, "in exitClassic");
        try {
            mContext.unregisterReceiver(btReceiver);
            btReceiver = null;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }


    /*****************************************************************************************************************
     * Private properties for BLUETOOTH LOW ENERGY METHODS
     * ******************************************************************************************************************
     */

    private static final int BLE_CONNECT_CYCLE_TIMEOUT= 23000;
    // The connect time out accounts for the fact we could be performing a sequence of small ops
    private BPHeadsetOperationQueueInt operationQueue = new BPHeadsetOperationQueueInt();
    /**
     * Set while queued operations are being worked through, so a mode setter called meanwhile
     * only adds its operations.
     */
    private volatile boolean operationsRunning = false;
    /**
     * Runs mBLEKillOperations when a queued step, or the whole scan, takes longer than
     * BLE_CONNECT_CYCLE_TIMEOUT. handleNext re-arms it on every step.
     */
    private Handler mBLEKillOperationsHandler = new Handler();

    //Constants
    private static final int BLE_OPERATION_GATT_DISCOVER_SERVICES = 1;
    /**
     * Operation types for the BLE queue. Types 2 to 5 map to GATT or server work that advances the
     * queue from its own completion. Types 6 to 9 are markers that fire a listener callback and
     * move on at once. Type 1 starts service discovery.
     */
    private static final int BLE_OPERATION_GATT_READ = 2;
    private static final int BLE_OPERATION_GATT_WRITE = 3;
    private static final int BLE_OPERATION_GATT_ASK_NOT = 4;
    private static final int BLE_OPERATION_UPDATE_SERVER = 5;
    private static final int BLE_OPERATION_CONNECTED = 6;
    private static final int BLE_OPERATION_UPDATECOMPLETE = 7;
    private static final int BLE_OPERATION_VALUES_READ = 8;
    private static final int BLE_OPERATION_ENTERPRISE_VALUES_READ = 9;


    /**
     * Set while a scan this class started should be acted on. stopBLEScan clears it, and the scan
     * callback drops results when it is false.
     */
    private boolean scanning = false;
    /**
     * Kept so that stopBLEScan and the delayed stop can cancel the scan started in
     * connectByScanning.
     */
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback = null;

    // BluetoothGattCallback mGattCallback Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // When the link comes up, the queue is reset to a single discover step and run as a
        // connect cycle. When it goes down, listeners are told, state returns to 0 and the GATT
        // object is closed and cleared, except when the status is 133, which is ignored.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange newState is "+newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                usingBLE = true;
                mConnections++;
                Log.i(TAG, "Connected to GATT server. with status "+status);
                // Attempts to discover services after successful connection.
                macAddress = gatt.getDevice().getAddress();
                deviceName = gatt.getDevice().getName();
                statusUpdate(7);
                // Clearing first drops any operations left over from a previous link, so discovery
                // is the first GATT call on the new one.
                operationQueue.clear();
                operationQueue.addOperation(BLE_OPERATION_GATT_DISCOVER_SERVICES);
                processOperations(false);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                // A disconnect with status 133 leaves the state, the GATT object and the
                // connection count unchanged.
                if (status == 133) {
                    Log.d(TAG, "Status 133 - Ignoring Disconnect");
                } else {
                    mConnections--;
                    Log.i(TAG, "Disconnected from GATT server. with status "+status);
                    setConnectedState(0);
                    mCallbacks.onDisconnect();
                    Log.d(TAG, "Closing mbluetoothgatt");
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
            }
        }

        // Queues all connect-time work for the services found. The enterprise service gets one
        // read per characteristic plus a marker. The main service gets a mode read, two
        // notification requests, the CONNECTED marker, the remaining reads and the VALUES_READ
        // marker. Queueing order follows the order of the services in the list.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onServicesDiscovered - " + gatt.getServices().size());
                for (int i = 0; i < gatt.getServices().size(); i++) {
                    String uuid = gatt.getServices().get(i).getUuid().toString();
                    BluetoothGattService service = gatt.getServices().get(i);
                    Log.d(TAG, "service " + uuid);
                    int charCount = service.getCharacteristics().size();
                    if (uuid.equals(ENT_SERVICE)) {
                        Log.d(TAG, "enterprise service found");
                        for (int j = 0; j < service.getCharacteristics().size(); j++) {
                            operationQueue.addOperation(BLE_OPERATION_GATT_READ, ENT_SERVICE, service.getCharacteristics().get(j).getUuid().toString());
                        }
                        operationQueue.addOperation(BLE_OPERATION_ENTERPRISE_VALUES_READ);
                    }
                    if (uuid.equals(VXI_SERVICE)) {
                        Log.d(TAG, "VXI service found");
                        // The mode is read and both notifications enabled before CONNECTED, so
                        // onConnect fires with the mode known and button events already live. The
                        // remaining values follow, and onValuesRead comes after the last of them.
                        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_MODE);
                        operationQueue.addOperation(BLE_OPERATION_GATT_ASK_NOT, VXI_SERVICE, VXI_CHARACTERISTIC_PROXIMITY_STATUS_EVENT);
                        operationQueue.addOperation(BLE_OPERATION_GATT_ASK_NOT, VXI_SERVICE, VXI_CHARACTERSTIC_BUTTON_EVENT);
                        operationQueue.addOperation(BLE_OPERATION_CONNECTED);
                        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_SPEEDDIAL_NUMBER);
                        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_PARTNER_APPKEY);
                        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_PARTNER_APPNAME);
                        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_MODEL);
                        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_PB_VERSION);
                        Log.d(TAG, "adding to queue for " + VXI_CHARACTERISTIC_PROXIMITY_STATUS_EVENT);
                        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_PROXIMITY_STATUS_EVENT);
                        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_FIRMWARE_VERSION);
                        operationQueue.addOperation(BLE_OPERATION_VALUES_READ);

                    }
                }
                // Starts the queue. discoverServices was the last operation, so nothing else
                // advances it.
                handleNext("onServices Discovered");
            } else {
                // A failed discovery sets state 0 but neither disconnects nor advances the queue.
                // The watchdog armed by handleNext ends the cycle with failure 10.
                setConnectedState(0);
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }

        }

        // On success, stores the value by characteristic and advances the queue. Empty or null
        // values are skipped but still advance it. A failed read does not advance the queue, which
        // is left for the watchdog.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "***In onCharacteristic read with status " + status + "  characteristic:" + characteristic.getUuid().toString() + "data:" + (characteristic.getValue() == null ? "null" : characteristic.getValue().length));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    String result = new String(data);
                    if (characteristic.getService().getUuid().toString().equals(ENT_SERVICE)) {
                        String key = characteristic.getUuid().toString();
                        // The last two characters of the UUID are parsed as hex. A characteristic
                        // ending in "0a" becomes key 10 and one ending in "05" becomes key 5,
                        // matching the format setConfigValue uses.
                        if (key.length() > 2) {
                            key = key.substring(key.length() - 2, key.length());
                        }
                        Integer intKey = Integer.decode("0x" + key);
                        intKey.intValue();
                        enterpriseData.put(intKey, characteristic.getStringValue(0));
                    }
                    if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_MODE)) == 0) {
                        // Single-byte fields are stored as signed bytes, so a raw byte of 0xFF
                        // becomes -1.
                        mode = data[0];
                    } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_BONDABLE)) == 0) {
                        bondable = data[0];
                    } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_SPEEDDIAL_NUMBER)) == 0) {
                        speedDialNumber = result;
                    } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_PARTNER_APPKEY)) == 0) {
                        partnerAppKey = result;
                    } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_PARTNER_APPNAME)) == 0) {
                        partnerAppName = result;
                    } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_MODEL)) == 0) {
                        headsetModel = result;
                    } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_FIRMWARE_VERSION)) == 0) {
                        Log.d(TAG, "***Read the firmware version " + result);
                        firmwareVersion = result;
                    } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_PROXIMITY_STATUS_EVENT)) == 0) {
                            Log.d(TAG, "***Read the proximity status event " + result);
                            int state = data[0];
                            handleProximityChangeEvent(state, false);//false = state not an event
                    } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_PB_VERSION)) == 0) {
                        headsetPBVersion = result;
                        // A wrong major version cancels the watchdog, reports failure 8 and
                        // disconnects without advancing the queue. The disconnect callback then
                        // closes the GATT object.
                        if (!headsetPBVersion.startsWith(MAJOR_FIRMWARE_PARROTT_BUTTON_VERSION_SUPPORTED)) {
                            mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
                            mCallbacks.onConnectFailure(8);
                            mBluetoothGatt.disconnect();
                            return;
                        }
                    }
                }
                handleNext("onCharactersiticRead");
            }
        }

        // Notifications enabled by askfornot arrive here. Button codes are read as unsigned bytes,
        // and proximity values as signed bytes so that -1 keeps its sign. Only proximity changes
        // are reported as events.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERSTIC_BUTTON_EVENT)) == 0) {
                int status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                handleButtonEvent(status);
            } else if(characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_PROXIMITY_STATUS_EVENT)) == 0) {
                int state = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0);
                handleProximityChangeEvent(state, true);
            }
        }

        // Advances on every write callback whatever the status, so a rejected write shows up only
        // through the read-back that follows it.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            handleNext("onCharacteristicWrite");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handleNext("onDescriptorWrite");
        }
    }; // BluetoothGattCallBack

    /**
     * The callback is accepted only when the advertised service list contains the main service
     * UUID and the address equals the HFP headset's. The scan is stopped before bleConnect so no
     * second result starts another connect.
     */
    public void setUpScanCallback() {
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results can still be delivered after stopBLEScan, so the flag is checked first.
                if (!scanning) {
                    Log.d(TAG, "Scanning race condition - scanning has been ordered to stop, not scanning but still get a result");
                    return;
                }

                BluetoothDevice result_device = result.getDevice();
                ScanRecord sr = result.getScanRecord();
                if (sr == null) {
                    Log.d(TAG, "Scan record is null");
                } else {
                    List<ParcelUuid> services = sr.getServiceUuids();
                    if (services != null) {
                        Log.d(TAG, "Found services" + services.size());
                        for (int i = 0; i < services.size(); i++) {
                            if (services.get(i).getUuid().compareTo(UUID.fromString(VXI_SERVICE)) == 0) {
                                Log.d(TAG, "Found BPService on device  " + result_device.getName());
                                statusUpdate(5);
                                if (result_device.getAddress().equals(hfpDevice.getAddress())) {
                                    if (scanning) {
                                        stopBLEScan();
                                    }
                                    Log.d(TAG, "About to bleConnect");
                                    bleConnect(result_device);
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Ends a stalled BLE cycle. It drops all queued work, clears the running flag so the next
     * setter can start the queue, and asks for a disconnect, which runs one second later. It
     * reports failure 3 for a mode change or 10 for a connect.
     */
    private Runnable mBLEKillOperations = new Runnable() {
        public void run() {
            Log.d(TAG, "Timed out - killing operations mBLEKillOperations");
            operationQueue.clear();
            operationsRunning = false;
            disconnect();
            if (mUpdating) {
                mCallbacks.onModeUpdateFailure(3);
            } else {
                mCallbacks.onConnectFailure(10);
            }
            setConnectedState(0);
        }
    };

  /**
   * The flag marks a mode update (true) or a connect cycle (false) for the watchdog. A connect
   * cycle always takes the next operation; a mode update joins operations already running.
   */
  private void processOperations(boolean startOperation) {
      mUpdating = startOperation;
      // Example: setMuteMode while the connect reads are still running only adds its four
      // operations, and they run after VALUES_READ. Calling it when the queue is idle starts the
      // write at once.
      if (!startOperation || !operationsRunning) handleNext("processOperations");
    }

    /**
     * Takes the next operation and starts it, re-arming the 23 second watchdog for that single
     * step. GATT operations wait for their callback to call back here, while markers fire their
     * callback and recurse. An empty queue leaves the watchdog cancelled and marks the queue as
     * idle.
     */
    private void handleNext(String reason) {
        //Restart the timer
        mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
        BPHeadsetOperationQueueInt.BLEOperation operation = operationQueue.poll();
        // This flag is how processOperations tells an idle queue from a busy one, so it must be
        // set on every poll, including an empty one.
        operationsRunning = operation != null;
        if (operation != null) {
            mBLEKillOperationsHandler.postDelayed(mBLEKillOperations, BLE_CONNECT_CYCLE_TIMEOUT);

            Log.d(TAG, "VXiReadWrite HandleNext found operation of type " + operation.getOperationType());
            switch (operation.getOperationType()) {
                case BLE_OPERATION_GATT_DISCOVER_SERVICES:
                    // Attempts to discover services after successful connection.
                    mBluetoothGatt.discoverServices();
                    break;
                // The watchdog is cancelled before onConnect, and the recursive handleNext re-arms
                // it only if more operations remain.
                case BLE_OPERATION_CONNECTED:
                    setConnectedState(2);
                    mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
                    Log.d(TAG, "BLE_OPERATION_CONNECTED calling l.onConnect");
                    mCallbacks.onConnect();
                    handleNext("after complete");
                    break;
                case BLE_OPERATION_VALUES_READ:
                    mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
                    Log.d(TAG, "BLE_OPERATION_EXTENDEDVALUES_READ calling l.onExtendedValuesRead");
                    isValuesread=true;
                    mCallbacks.onValuesRead();
                    handleNext("values read");
                    break;
                case BLE_OPERATION_ENTERPRISE_VALUES_READ:
                    // Only logs the collected entries; enterpriseData is already filled by the
                    // reads queued before this marker.
                    getAllEnterpriseData();
                    mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
                    Log.d(TAG, "callling onEnterpriseValuesRead");
                    isEnterprisevaluesread=true;
                    mCallbacks.onEnterpriseValuesRead();
                    handleNext("enterprise values read");
                    break;
                // Operations queued meanwhile run next. With none, the queue stops here and the
                // watchdog stays cancelled.
                case BLE_OPERATION_UPDATECOMPLETE:
                    // Interface expects onModeUpdate()
                    Log.d(TAG, "should be calling onModeUpdate");
                    mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
                    Log.d(TAG, "BLE OPERATION COMPLETE calling l.onModeUpdate");
                    mCallbacks.onModeUpdate();
                    handleNext("update complete");
                    break;
                case BLE_OPERATION_GATT_READ:
                    requestCharacteristicValue(operation.getServiceUuid(), operation.getCharacteristicUuid());
                    break;
                case BLE_OPERATION_GATT_ASK_NOT:
                    askfornot(operation.getServiceUuid(), operation.getCharacteristicUuid());
                    break;
                case BLE_OPERATION_GATT_WRITE:
                    // A write carries either text or a one-byte integer. The mode setters use the
                    // integer form and the value fields use the text form.
                    if (operation.getStringValue() != null)
                        writeCharacteristic(operation.getServiceUuid(), operation.getCharacteristicUuid(), operation.getStringValue());
                    else
                        writeCharacteristic(operation.getServiceUuid(), operation.getCharacteristicUuid(), Integer.valueOf(operation.getIntValue()));
                    break;
                // updatePBStatOld advances the queue itself when BLE is in use.
                case BLE_OPERATION_UPDATE_SERVER:
                    updatePBStatOld(operation.getStringValue());
                    break;
            }
        }
    }

    /**
     * A missing characteristic is skipped by advancing the queue. A missing service or a refused
     * read request returns false without advancing, which leaves the step to the watchdog.
     */
    private boolean requestCharacteristicValue(String serviceUUID, String characteristicUUID) {
        BluetoothGattService BPService = mBluetoothGatt.getService(UUID.fromString(serviceUUID));
        if (BPService == null) {
            Log.w(TAG, "Service not found " + serviceUUID);
            return false;
        }
        BluetoothGattCharacteristic BPChar = BPService.getCharacteristic(UUID.fromString(characteristicUUID));
        if (BPChar == null) {
            Log.d(TAG, "Characteristic " + characteristicUUID + " not found");
            handleNext("Characteristic " + characteristicUUID + " not found");
            return false;
        }
        if (!mBluetoothGatt.readCharacteristic(BPChar)) {
            Log.w(TAG, "Failed to request read of characteristic " + characteristicUUID);
            return false;
        }
        Log.v(TAG, "Request successful to read characteristic" + characteristicUUID);
        return true;
    }

    /**
     * The string overload cuts the text to 20 characters before writing. The queue moves on from
     * onCharacteristicWrite. If the service is missing or the write request is refused, no
     * callback comes and the watchdog ends the cycle.
     */
    private void writeCharacteristic(String serviceUUID, String characteristicUUID, String value) {
        // Truncate the value to its first 20 characters
        String adjustedString = value.substring(0, Math.min(value.length(), 20));
        BluetoothGattService BPService = mBluetoothGatt.getService(UUID.fromString(serviceUUID));
        if (BPService == null) {
            Log.w(TAG, "BLE Service not found " + serviceUUID);
            return;
        }
        BluetoothGattCharacteristic BPChar = BPService.getCharacteristic(UUID.fromString(characteristicUUID));
        BPChar.setValue(adjustedString);
        if (!mBluetoothGatt.writeCharacteristic(BPChar)) {
            Log.w(TAG, "VXiReadWrite FAILED to write mode characteristic try again " + characteristicUUID + " with value " + adjustedString);
        } else {
            Log.w(TAG, "VXiReadWrite complete");
        }
    }

    /**
     * Writes the integer as one unsigned byte at offset 0, which is how mode numbers reach the
     * mode characteristic.
     */
    private void writeCharacteristic(String serviceUUID, String characteristicUUID, Integer value) {
        BluetoothGattService BPService = mBluetoothGatt.getService(UUID.fromString(serviceUUID));
        if (BPService == null) {
            Log.w(TAG, "BLE Service not found " + serviceUUID);
            return;
        }
        BluetoothGattCharacteristic BPChar = BPService.getCharacteristic(UUID.fromString(characteristicUUID));
        BPChar.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        if (!mBluetoothGatt.writeCharacteristic(BPChar)) {
            Log.w(TAG, "VXiReadWrite Failed  " + characteristicUUID);
        } else {
            Log.w(TAG, "VXiReadWrite Success characteristic" + characteristicUUID + "  " + value);
        }
    }

    /**
     * Enables notifications for one characteristic. Only the successful descriptor write path
     * waits for onDescriptorWrite; every other outcome advances the queue itself, except a missing
     * service, which returns without doing so.
     */
    private void askfornot(String serviceUUID, String characteristicUUID) {
        // Want to be notified of changes to this characteristic
        Log.d(TAG, "Ready to askfornot " + characteristicUUID);
        BluetoothGattService BPService = mBluetoothGatt.getService(UUID.fromString(serviceUUID));
        if (BPService == null) {
            Log.w(TAG, "Custom BLE Service not found");
            return;
        }
        BluetoothGattCharacteristic BPChar = BPService.getCharacteristic(UUID.fromString(characteristicUUID));
        if (BPChar == null) {
            Log.d(TAG, "Characteristic " + characteristicUUID + " not found");
            handleNext("Characteristic " + characteristicUUID + " not found");
            return;
        }

        // Enables notification delivery locally and on the headset. When the descriptor write is
        // accepted, onDescriptorWrite advances the queue; otherwise it advances right away.
        if (!mBluetoothGatt.setCharacteristicNotification(BPChar, true)) {
            Log.w(TAG, "Failed to set notification on  characteristic " + characteristicUUID);
        } else {
            Log.w(TAG, "Success in setting notitification on characteristic" + characteristicUUID);
            BluetoothGattDescriptor descriptor = BPChar.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (mBluetoothGatt.writeDescriptor(descriptor)) {
                    return;
                }
            }
        }
        handleNext("askfornot");
    }


    /**
     * Connects directly when the system already has a GATT link to the headset, which skips the
     * scan. It cancels the scan watchdog before bleConnect and returns false when there is no such
     * link or no BluetoothManager.
     */
    private boolean connectByReuse(BluetoothDevice d) {
        BluetoothManager bm = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bm == null) {
            Log.d(TAG, "bm is NULL !");
            return false;
        } else {
            List<BluetoothDevice> devices = bm.getConnectedDevices(BluetoothProfile.GATT);
            Log.d(TAG, "Devices found " + devices.size());
            for (int j = 0; j < devices.size(); j++) {
                if (devices.get(j).getAddress().equals(d.getAddress())) {
                    Log.d(TAG, "Connecting to already connected device  " + devices.get(j).getName());
                    mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
                    bleConnect(devices.get(j));
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Finds the connected HFP headset through the HEADSET profile proxy to learn which device to
     * reach over BLE. It then tries an existing GATT link, and scans only if there is none.
     */
    public synchronized void connectBLEDoIt() {
        statusUpdate(1);
        setConnectedState(1);
        // Stops any earlier scan so that its results cannot start a second connect.
        stopBLEScan();
        BluetoothAdapter adapter;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            setConnectedState(0);
            mCallbacks.onConnectFailure(2);
            return;
        }
        adapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            public void onServiceDisconnected(int profileType) {
                setConnectedState(0);
                mCallbacks.onConnectFailure(9);
            }

            public void onServiceConnected(int profileType, BluetoothProfile proxy) {
                // Cleared so that a headset from an earlier session is never the target if none is
                // connected now.
                hfpDevice = null;
                boolean headsetFound = false;
                for (BluetoothDevice d : proxy.getConnectedDevices()) {
                    if (profileType != BluetoothProfile.HEADSET) continue;
                    statusUpdate(2);
                    hfpDevice = d;
                    ArrayList<String> versionsWithoutClassic = new ArrayList<>();
                    versionsWithoutClassic.add("Vxi Redline");
                    versionsWithoutClassic.add("Redline");
                    versionsWithoutClassic.add("VXi B350-XT ver. 1.0");
                    versionsWithoutClassic.add("VXi B350-XT ver. X801p");
                    versionsWithoutClassic.add("VXi B350-XT ver. 2.0");
                    versionsWithoutClassic.add("VXi B350-XT ver. 2.1");
                    versionsWithoutClassic.add("VXi B350-XT ver. 2.2");
                    versionsWithoutClassic.add("B350v23");
                    versionsWithoutClassic.add("B350v24");
                    versionsWithoutClassic.add("B350v25");
                    versionsWithoutClassic.add("B350v26");
                    versionsWithoutClassic.add("B350v27");
                    versionsWithoutClassic.add("B350v28");
                    versionsWithoutClassic.add("B350v29");
                    // The same name list as the Classic path. Such headsets fail with code 7 here
                    // too, although the BLE path does not use the Classic commands.
                    if (versionsWithoutClassic.contains(hfpDevice.getName())) {
                        Log.d(TAG, "Headset needs new firmware");
                        setConnectedState(0);
                        mCallbacks.onConnectFailure(7);
                    } else if (connectByReuse(hfpDevice)) {
                        statusUpdate(3);
                    } else {
                        statusUpdate(4);
                        connectByScanning();
                    }
                    headsetFound = true;
                    break;
                }
                if (!headsetFound) {
                    setConnectedState(0);
                    mCallbacks.onConnectFailure(5);
                }
                // The proxy is closed on every outcome; only hfpDevice is needed after this point.
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profileType, proxy);
            }
        }, BluetoothProfile.HEADSET);
    }


    /**
     * Arms the watchdog before scanning so a headset that is never seen ends the attempt with
     * failure 10 after 23 seconds. It filters by the HFP address, starts a low-latency scan after
     * 2 seconds and stops it after 20.
     */
    private void connectByScanning() {
        stopBLEScan(); // stop any previous scans
        mBLEKillOperationsHandler.postDelayed(mBLEKillOperations, BLE_CONNECT_CYCLE_TIMEOUT);
        scanning = true;
        ScanSettings.Builder scanSettings = new ScanSettings.Builder();
        scanSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        final ScanSettings settings = scanSettings.build();
        final List<ScanFilter> scanFilters = new ArrayList<>();
        Log.d(TAG, "Creating filter for device " + hfpDevice.getAddress());
        // Filtering by hardware address means only the headset already connected over HFP can
        // produce results.
        ScanFilter scanfilter = new ScanFilter.Builder()
                .setDeviceAddress(hfpDevice.getAddress())
                .build();
        scanFilters.add(scanfilter);
        scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "starting scan");
                try {
                    Log.d(TAG, "Scan in the trycatch");
                    // startScan throws IllegalStateException when Bluetooth is off. That case
                    // clears the flag and reports failure 2, while the watchdog stays armed.
                    scanner.startScan(scanFilters, settings, scanCallback);
                } catch (IllegalStateException e) {
                    Log.d(TAG, "Catch in the trycatch");
                    scanning = false;
                    mCallbacks.onConnectFailure(2);
                }
            }
        }, 2000); // Start the scan after 2000ms

// After a timeout, we automatically stop scanning so that we don't keep scanning infinitely if we don't see
// a device that we're interested in
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // This delayed stop runs even after a connect has already stopped the scan. A
                // second stop is harmless and any exception is caught.
                try {
                    Log.d(TAG, "stopScan in the trycatch");
                    scanner.stopScan(scanCallback);
                } catch (IllegalStateException e){
                    Log.d(TAG, "Catch in the trycatch for stopscan");
                    scanning = false;
                }
            }
        }, 20000); // Stop scanning after 20000ms
    }

    /**
     * Clears the flag before stopping so that results arriving during the stop are ignored by the
     * callback. Every exception is swallowed.
     */
    private void stopBLEScan() {
        scanning = false;
        // Avoid Race Condition
        try {
            if (scanner != null) {
                Log.d(TAG, "Scanner is not null so calling stopscan");
                scanner.stopScan(scanCallback);
            } else {
                Log.d(TAG, "Scanner was null so not calling stopscan");
            }
        } catch (Exception e) {
            // Ignore
            Log.d(TAG, "Something went wrong doing stopBLEScan");
        }
    }

    // Connect to a Bluetooth LE device
    private boolean bleConnect(BluetoothDevice mBluetoothDevice) {
        // Opens a GATT link over the LE transport; the rest of the connect runs in mGattCallback.
        // An existing GATT object is disconnected and closed first. The result is always true, and
        // reflection failures are only logged.
        Log.d(TAG, "in bleConnect");
        // Avoids replacing a working link when a scan result or a reuse arrives after the connect
        // has finished.
        if (connectedState == 2) { // should never get force to connect when already connected
            Log.d(TAG, "Kill asked to connect but already connectedin bleConnect  - current state is " + connectedState);
            return true;
        }
        // Might already be connected, so kill any previous connection if needed.
        if (mBluetoothGatt != null) {
            Log.d(TAG, "kill mBluetooth gatt is not null killing");
            mBluetoothGatt.disconnect();
            if (mBluetoothGatt != null)
                mBluetoothGatt.close();
        }
        statusUpdate(6);
        try {
            Log.d(TAG, "About to do bluetoothGatt connect");
            // API 23 and later have the public four-argument connectGatt with a transport
            // argument. Earlier versions reach the hidden method through reflection, and that call
            // asks for autoConnect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d(TAG, "About to do bluetoothGatt connect using new API M");
                mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {

                Method m = mBluetoothDevice.getClass().getDeclaredMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class);
                int TRANSPORT_LE = mBluetoothDevice.getClass().getDeclaredField("TRANSPORT_LE").getInt(null);
                Log.d(TAG, "Transport is " + TRANSPORT_LE);
                mBluetoothGatt = (BluetoothGatt) m.invoke(mBluetoothDevice, mContext, true, mGattCallback, 2);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.d(TAG, "No Such Method");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.d(TAG, "No Such Method");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Log.d(TAG, "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            Log.d(TAG, "IllegalAccessException");
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Marks BLE as the active transport and the work as a connect, then requires
     * ACCESS_FINE_LOCATION. Without that permission it reports failure 11 and the state stays as
     * it was.
     */
    private void connectBLE() {
        Log.d(TAG, "in connectBLE");
        usingBLE = true;
        mUpdating = false;
        boolean locationPermissionEnabled = hasBLEPermission();
        if (!locationPermissionEnabled) {
            mCallbacks.onConnectFailure(11);
        } else {
            connectBLEDoIt();
        }
    }

    public boolean hasBLEPermission() {
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With a GATT object, the disconnect callback later reports onDisconnect and closes it.
     * Without one, the disconnect is reported here directly so that listeners always hear of it.
     */
    public void disconnectBLE() {
        Log.d(TAG, "About to disconnect BLE");
        stopBLEScan();
        if (mBluetoothGatt != null) {
            Log.d(TAG, "About to disconnect Gatt");
            mBluetoothGatt.disconnect();
        } else {
            setConnectedState(0);
            mCallbacks.onDisconnect();
        }
    }

    /**
     * Fails with code 1 unless a GATT object exists and the state is connected, then writes the
     * "sdk" key and name through setAppMode.
     */
    public void enableSDKModeBLE() {
        if (mBluetoothGatt == null || !connected()) {
            mCallbacks.onModeUpdateFailure(1);
        } else {
            setAppMode("sdk", "sdk", mContext.getApplicationContext().getPackageName());
        }
    }

    public void disableSDKModeBLE() {
        setMuteModeBLE();
    }

    /**
     * Each BLE setter queues writes, then reads of the same characteristics so the fields show
     * what the headset stored, then the statistics post, then the UPDATECOMPLETE marker that fires
     * onModeUpdate. processOperations(true) marks the work as a mode change for the watchdog.
     */
    public void setMuteModeBLE() {
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_MODE, Integer.valueOf(0));
        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_MODE);
        // The statistics step runs after the mode read-back, so updatePBStatOld sees the new mode
        // when it decides whether to send app_id.
        operationQueue.addOperation(BLE_OPERATION_UPDATE_SERVER, null, "");
        operationQueue.addOperation(BLE_OPERATION_UPDATECOMPLETE);
        processOperations(true);
    }

    public void setSpeedDialModeBLE(String speedDialNumberToUpdate) {
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_MODE, Integer.valueOf(1));
        // The number is written after the mode and then cut to 20 characters, as on Classic.
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_SPEEDDIAL_NUMBER, speedDialNumberToUpdate);
        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_MODE);
        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_SPEEDDIAL_NUMBER);
        operationQueue.addOperation(BLE_OPERATION_UPDATE_SERVER, null, "");
        operationQueue.addOperation(BLE_OPERATION_UPDATECOMPLETE);
        processOperations(true);
    }

    public void setPartnerAppModeBLE(String partnerappKeyVal, String partnerappNameVal, String packageName) {
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_MODE, Integer.valueOf(2));
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_PARTNER_APPKEY, partnerappKeyVal);
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_PARTNER_APPNAME, partnerappNameVal);
        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_MODE);
        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_PARTNER_APPKEY);
        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_PARTNER_APPNAME);
        // This is the only setter that gives the server step a value: the package name, which
        // updatePBStatOld sends as app_id because the mode read-back is 2.
        operationQueue.addOperation(BLE_OPERATION_UPDATE_SERVER, null, null, packageName);
        operationQueue.addOperation(BLE_OPERATION_UPDATECOMPLETE);
        processOperations(true);
    }

    public void setLaunchAppModeBLE() {
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_MODE, Integer.valueOf(3));
        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_MODE);
        operationQueue.addOperation(BLE_OPERATION_UPDATE_SERVER, null, "");
        operationQueue.addOperation(BLE_OPERATION_UPDATECOMPLETE);
        processOperations(true);
    }

    public void setCustomModeBLE(int mode) {
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_MODE, Integer.valueOf(mode));
        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_MODE);
        operationQueue.addOperation(BLE_OPERATION_UPDATE_SERVER, null, "");
        operationQueue.addOperation(BLE_OPERATION_UPDATECOMPLETE);
        processOperations(true);
    }

    /**
     * Debug helper that only logs each enterprise key and value; the map is not changed.
     */
    public void getAllEnterpriseData() {
        Iterator it = enterpriseData.keySet().iterator();
        while (it.hasNext()) {
            Integer key = (Integer) it.next();
            Log.d(TAG, "Key = " + key);
            Log.d(TAG, "value=" + enterpriseData.get(key));
        }
    }

    /**
     * Keeps at most the first 20 characters, so a 25-character name keeps 20 and a short value is
     * unchanged.
     */
    private String trimForClassic(String value) {
        return value.substring(0, Math.min(value.length(), 20));
    }

    /**
     * Checks whether headsetKey starts with the first 9 characters of the stored key. Stored
     * "abcdefghijk" matches "abcdefghiXYZ". An empty stored key matches every key.
     */
    private boolean appKeyPrefixMatches(String storedKey, String headsetKey) {
        if (headsetKey.startsWith(storedKey.substring(0, Math.min(9, storedKey.length())))) {
            return true;
        }
        return false;
    }

    // Logic to determine firmware version from friendly name. Returns empty string if not found
    public String retrieveFirmwareVersionFromFriendlyName() {
        // Returns the text after the last lower-case 'v', or after the last 'V' only when there is
        // no lower-case 'v'. "Headset v1.4" gives "1.4", "Model V2" gives "2", and a name with
        // neither gives "".
        String friendlyName = getDeviceName();
        String firmwareVersion = "";
        int versionIndex = friendlyName.lastIndexOf('v');
        if (versionIndex == -1) versionIndex = friendlyName.lastIndexOf('V');
        if (versionIndex!=-1) {
            firmwareVersion = friendlyName.substring(versionIndex+1);
        }
        return firmwareVersion;
    }

    /**
     * Listeners are held by BPHeadsetCallbacks, which relays every connect, mode, button and
     * proximity callback sent through mCallbacks.
     */
    @Override
    public void addListener(IBPHeadsetListener l) {
        mCallbacks.registerListener(l);
    }

    @Override
    public void removeListener(IBPHeadsetListener l) {
        mCallbacks.unregisterListener(l);
    }
}
