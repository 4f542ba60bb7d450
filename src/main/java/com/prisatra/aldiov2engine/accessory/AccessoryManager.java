/*
 * Coordinates push-to-talk accessories and audio-route state for the engine. The constructor
 * registers broadcast and media-session receivers and builds an ordered list of device classes. It
 * then asks Android for the Bluetooth headset profile proxy, scans bonded LE devices and attaches
 * itself as a listener to the headset SDK object. Bonded devices are matched against that list by
 * reflection, started, and tracked in currentPTTDevices, which the holding, button-count, battery
 * and event-dispatch methods all walk. Headset and Bluetooth flags, set by receivers and the
 * profile listener, drive the engine's echo setting and the reported audio route name, and
 * unregisterReceivers tears the registrations down again.
 */
package com.prisatra.aldiov2engine.accessory;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.rennotia.blueparrottsdk.BPHeadset;
import com.rennotia.blueparrottsdk.BPSdk;
import com.rennotia.blueparrottsdk.IBPHeadsetListener;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.R;
import com.prisatra.aldiov2engine.receiver.AldioPTTReceiver;
import com.prisatra.aldiov2engine.receiver.AtomPTTReceiver;
import com.prisatra.aldiov2engine.receiver.BluetoothBatteryLevelReceiver;
import com.prisatra.aldiov2engine.receiver.BluetoothHeadsetAudioStateReceiver;
import com.prisatra.aldiov2engine.receiver.BluetoothHeadsetConnectionStateReceiver;
import com.prisatra.aldiov2engine.receiver.BuddycomCommandReceiver;
import com.prisatra.aldiov2engine.receiver.EcomPTTReceiver;
import com.prisatra.aldiov2engine.receiver.GenericPTTReceiver;
import com.prisatra.aldiov2engine.receiver.HeadsetPlugReceiver;
import com.prisatra.aldiov2engine.receiver.HoneywellPTTReceiver;
import com.prisatra.aldiov2engine.receiver.KyoceraPTTReceiver;
import com.prisatra.aldiov2engine.receiver.MediaSessionCompatReceiver;
import com.prisatra.aldiov2engine.receiver.RealWearReceiver;
import com.prisatra.aldiov2engine.receiver.ToughPadPTTReceiver;
import com.prisatra.aldiov2engine.receiver.ZelloPTTReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import java8.util.concurrent.CompletableFuture;

/**
 * Implements the headset SDK listener so that SDK callbacks arrive here; only onConnect,
 * onButtonDown, onButtonUp, onDisconnect and onConnectFailure do any work, and the rest are empty.
 */
public class AccessoryManager implements IBPHeadsetListener {

    /**
     * Context and event sink for everything here: receivers are registered on it, system services
     * are fetched from it, and every action or state change is forwarded to it.
     */
    public Engine engine;

    /**
     * Held in fields so that unregisterReceivers can pass the same instances back to the engine;
     * all three are registered together by registerHSPReceivers.
     */
    private BluetoothHeadsetConnectionStateReceiver bluetoothHeadsetConnectionStateReceiver;
    private BluetoothHeadsetAudioStateReceiver bluetoothHeadsetAudioStateReceiver;
    private BluetoothBatteryLevelReceiver bluetoothBatteryLevelReceiver;

    /**
     * Obtained from the SDK in the constructor; startBPHeadsetDevice and stopBPHeadsetDevice drive
     * its connection, and unregisterReceivers removes this listener from it.
     */
    private BPHeadset bpHeadset;
    /**
     * Each PTT receiver registers itself through register() and is later unregistered through the
     * engine, some through unregisterReceiver and some through unregisterInternalReceiver.
     */
    private AldioPTTReceiver genericPTTReceiver;
    private AldioPTTReceiver kyoceraPTTReceiver;
    private AldioPTTReceiver zelloPTTReceiver;
    private AldioPTTReceiver atomPTTReceiver;
    private AldioPTTReceiver toughPadPTTReceiver;
    private AldioPTTReceiver honeywellPTTReceiver;
    private AldioPTTReceiver headsetPlugReceiver;
    private AldioPTTReceiver realWearReceiver;
    /**
     * Kept in a field so the headset profile listener is not lost while Android binds the profile
     * asynchronously.
     */
    private BluetoothProfile.ServiceListener profileListener;
    private AldioPTTReceiver buddycomCommandReceiver;
    private AldioPTTReceiver ecomPTTReceiver;
    private ComponentName mediaButtonEventReceiver;
    private RemoteControlClient myRemoteControlClient;

    private MediaSessionCompatReceiver mediaSessionCompatReceiver;

    /**
     * Guard the matching halves of unregisterReceivers so it does not unregister receivers that
     * were never registered.
     */
    private boolean receiversRegistered = false;
    private boolean hspReceiversRegistered = false;

    /**
     * Devices that have been started and added; addPTTDevice keeps entries unique by equals, and
     * removePTTDevice increments pttDeviceDisconnectCount on each actual removal.
     */
    private List <PTTDevice> currentPTTDevices;
    /**
     * Probed in insertion order by findKnownPTTDevice, so the first class whose isKnownDevice
     * accepts a device wins; the general class sits at the end to act as the fallback.
     */
    private List <Class> knownDevices;
    /**
     * Set only once the headset profile service connects; the voice-recognition methods
     * dereference it, so they must not run before that callback.
     */
    public BluetoothHeadset bluetoothHeadsetProxy;
    /**
     * Pending decision on whether to restart voice recognition after it has been stopped; it is
     * handed out through getHSPDeviceFuture so another component can complete it.
     */
    private CompletableFuture <Boolean> hspDeviceFuture;

    /**
     * Wired-headset and Bluetooth route flags; either one being true enables echo in
     * updateCurrentSpeakerPort and changes how setAudioRouteDeviceName picks a name.
     */
    private boolean isHeadset = false;
    private boolean isBluetooth = false;
    /**
     * Starts as the phone model name and is replaced only when setAudioRouteDeviceName finds a
     * different non-empty name.
     */
    private String audioRouteDevice;
    private String bluetoothAudioRouteDeviceName = "";

    public AccessoryManager(Engine engine) {
        this.engine = engine;
        // Receivers are registered before the device lists exist; the lists are only read later,
        // from callbacks or from the scans below.
        registerReceivers();

        currentPTTDevices = new ArrayList <>();
        knownDevices = new ArrayList <>();
        knownDevices.add(PTTDeviceBTR155.class);
        knownDevices.add(PTTDeviceAPTT.class);
        knownDevices.add(PTTDeviceSCP960.class);
        knownDevices.add(PTTDeviceSCP960Plus.class);
        knownDevices.add(PTTDeviceZeromic.class);
        knownDevices.add(PTTDeviceBTCom.class);
        knownDevices.add(PTTDeviceBBRadio.class);
        knownDevices.add(PTTDeviceASB.class);
        knownDevices.add(PTTDeviceWT01.class);
        knownDevices.add(PTTDeviceMESHButton.class);
        knownDevices.add(PTTDeviceBonxGrip.class);
        knownDevices.add(PTTDeviceBonxBoost.class);
        knownDevices.add(PTTDeviceSLSPTT.class);
        knownDevices.add(PTTDeviceBluRSM.class);
        knownDevices.add(PTTDeviceBluPTT.class);
        knownDevices.add(PTTDeviceLEMAG.class);
        knownDevices.add(PTTDeviceDsmbt.class);
        knownDevices.add(PTTDeviceR2GEAR.class);
        knownDevices.add(PTTDeviceSHM612.class);
        knownDevices.add(PTTDeviceSHM912.class);
        knownDevices.add(PTTDeviceNBT912.class);
        knownDevices.add(PTTDeviceBTH300.class);
        knownDevices.add(PTTDeviceBTH500.class);
        knownDevices.add(PTTDeviceNYSNO100.class);
        knownDevices.add(PTTDeviceCSEM200BT.class);
        knownDevices.add(PTTDeviceSSW1015B.class);
        knownDevices.add(PTTDeviceNoSpeakers.class);
        knownDevices.add(PTTDeviceBPB350XT.class);
        knownDevices.add(PTTDeviceBPB450XT.class);
        knownDevices.add(PTTDeviceBPC300XT.class);
        knownDevices.add(PTTDeviceBPC400XT.class);
        knownDevices.add(PTTDeviceBPM300XT.class);
        knownDevices.add(PTTDeviceBPS450XT.class);
        knownDevices.add(PTTDeviceBPJabra45.class);
        knownDevices.add(PTTDeviceDellKing.class);
        knownDevices.add(PTTDeviceB02.class);
        knownDevices.add(PTTDeviceSEV300.class);
        knownDevices.add(PTTDeviceEFDF1.class);
        knownDevices.add(PTTDeviceATHCC500BT.class);
        knownDevices.add(PTTDeviceAMTW02.class);
        // The general device class must remain the last entry so the more specific classes are
        // tried first.
        knownDevices.add(PTTDeviceGeneral.class); // always last
        // Runs after knownDevices is filled, because the proxy callback and the GATT scan both
        // look devices up in it.
        registerHSPReceivers();
        startConnectedHSPDevice();
        scanGATTDevice();

        // Default route name, used until setAudioRouteDeviceName finds an output that applies.
        audioRouteDevice = Build.MODEL;

        bpHeadset = BPSdk.getBPHeadset(engine);
        bpHeadset.addListener(this);
    }

    /**
     * Requests the HEADSET profile proxy; the result arrives later through the listener, which
     * starts every bonded, connected headset that matches a known class.
     */
    public void startConnectedHSPDevice() {
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        profileListener = new BluetoothProfile.ServiceListener() {

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                Log.d("sample", "Bluetooth headset onServiceConnected profile = " + profile);
                // On Android 12 and later, reading connected devices needs BLUETOOTH_CONNECT, so
                // without it the callback does nothing and the proxy is not stored.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionChecker.checkSelfPermission(engine, Manifest.permission.BLUETOOTH_CONNECT) != PermissionChecker.PERMISSION_GRANTED)
                    return;
                if (profile == BluetoothProfile.HEADSET) {
                    bluetoothHeadsetProxy = (BluetoothHeadset) proxy;

                    List <BluetoothDevice> devices = proxy.getConnectedDevices();
                    for (BluetoothDevice dev : devices) {
                        if (dev.getBondState() == BluetoothDevice.BOND_BONDED) {
                            PTTDevice pttDevice = findKnownPTTDevice(dev, BluetoothProfile.HEADSET);
                            if (pttDevice != null) {
                                Const.BtConnectionState state = pttDevice.getConnectionState();
                                // Only a device in Disconnected or Reconnecting state is started,
                                // which avoids starting an instance that is already running.
                                if (state == Const.BtConnectionState.Disconnected || state == Const.BtConnectionState.Reconnecting) {
                                    pttDevice.startDevice(dev);
                                    addPTTDevice(pttDevice);
                                    // Battery level is read by reflection; -1 means it could not
                                    // be read, and then the stored level is left untouched.
                                    int batteryLevel = getBatteryLevel(pttDevice);
                                    if (batteryLevel != -1) {
                                        setBatteryLevel(pttDevice.getBluetoothDevice(), batteryLevel);
                                    }
                                    // Sets the Bluetooth flag, which also enables echo and on API
                                    // 23 and later refreshes and posts the audio route.
                                    setBluetoothActive(true);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                Log.d("sample", "Bluetooth headset onServiceDisconnected profile = " + profile);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionChecker.checkSelfPermission(engine, Manifest.permission.BLUETOOTH_CONNECT) != PermissionChecker.PERMISSION_GRANTED)
                    return;
                if (profile == BluetoothProfile.HEADSET) {
                    // Losing the profile service stops and removes every tracked device, not only
                    // the headsets, and releases all shared instances.
                    stopPTTDevices();

                    Log.d("sample", "Bluetooth headset disconnected");
                    setBluetoothActive(false);
                }
            }
        };
        // With no Bluetooth adapter on the device, no proxy is requested and bluetoothHeadsetProxy
        // stays null.
        if (blueAdapter != null)
            blueAdapter.getProfileProxy(engine, profileListener, BluetoothProfile.HEADSET);
    }

    /**
     * Echo is allowed only when audio leaves through a wired headset or Bluetooth; with both flags
     * false it is turned off.
     */
    public void updateCurrentSpeakerPort() {
        if (this.isHeadset || this.isBluetooth)
            engine.setCanEcho(true);
        else
            engine.setCanEcho(false);
    }

    /**
     * Called when a wired headset is plugged in or out; the route name is refreshed only on API 23
     * and later, because the output device query needs it.
     */
    public void setHeadsetActive(boolean active) {
        isHeadset = active;
        updateCurrentSpeakerPort();
        engine.postHeadSetPlugEvent(active);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setAudioRouteDeviceName();
            postAudioRouteChangeEvent();
        }
    }

    public boolean isHeadsetActive() {
        return isHeadset;
    }

    public void setBluetoothActive(boolean active) {
        isBluetooth = active;
        updateCurrentSpeakerPort();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setAudioRouteDeviceName();
            postAudioRouteChangeEvent();
        }
    }

    /**
     * Walks bonded LE devices and starts those that match a known class. The return is -3 without
     * permission on Android 12 and later, 0 if any device was started, 4 if some LE device was
     * already tracked and none was started, and -5 otherwise. For example, a tracked device
     * followed by a newly started one gives 4 and then 0; in the reverse order, the 0 is kept
     * because 4 is assigned only while the result is not 0.
     */
    public short scanGATTDevice() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionChecker.checkSelfPermission(engine, Manifest.permission.BLUETOOTH_CONNECT) != PermissionChecker.PERMISSION_GRANTED)
            return -3;
        // -5: nothing found, 4: already connected, 0: a device was started
        short result = -5;
        BluetoothAdapter blueAdapter = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BluetoothManager bluetoothManager = ((BluetoothManager) engine.getSystemService(Context.BLUETOOTH_SERVICE));
            blueAdapter = bluetoothManager.getAdapter();
        } else {
            blueAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Assumes the adapter exists; on a device without Bluetooth the adapter lookup yields
        // nothing to enumerate.
        Set <BluetoothDevice> pairedDevices = blueAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                PTTDevice pttDevice = findPTTDevice(device);
                if (pttDevice != null) {
                    if (result != 0)
                        result = 4;
                } else {
                    // Matching here uses the GATT profile, so known classes can distinguish LE
                    // control buttons from HSP headsets; a started device is not added to
                    // currentPTTDevices by this method.
                    pttDevice = findKnownPTTDevice(device, BluetoothProfile.GATT);
                    if (pttDevice != null) {
                        Const.BtConnectionState state = pttDevice.getConnectionState();
                        if (state == Const.BtConnectionState.Disconnected || state == Const.BtConnectionState.Reconnecting) {
                            pttDevice.startDevice(device);
                            result = 0;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Registers the headset connection, headset audio and battery-level broadcasts and sets the
     * flag that lets unregisterReceivers remove them.
     */
    public void registerHSPReceivers() {
        bluetoothHeadsetConnectionStateReceiver = new BluetoothHeadsetConnectionStateReceiver(this);
        IntentFilter iff = new IntentFilter();
        iff.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        engine.registerReceiver(bluetoothHeadsetConnectionStateReceiver, iff);

        bluetoothHeadsetAudioStateReceiver = new BluetoothHeadsetAudioStateReceiver(this);
        iff = new IntentFilter();
        iff.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        engine.registerReceiver(bluetoothHeadsetAudioStateReceiver, iff);
        iff = new IntentFilter();
        //noinspection deprecation
        iff.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

        bluetoothBatteryLevelReceiver = new BluetoothBatteryLevelReceiver(this);
        // The battery broadcast is matched by its action string rather than a framework constant.
        iff = new IntentFilter("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED");
        engine.registerReceiver(bluetoothBatteryLevelReceiver, iff);

        hspReceiversRegistered = true;
    }

    /**
     * Sets up the media-button session first, then creates and registers each PTT broadcast
     * receiver; the flag set at the end is what unregisterReceivers checks.
     */
    public void registerReceivers() {
        registerMediaButtonEventReceiver();
        genericPTTReceiver = new GenericPTTReceiver(this);
        genericPTTReceiver.register();
        kyoceraPTTReceiver = new KyoceraPTTReceiver(this);
        kyoceraPTTReceiver.register();
        zelloPTTReceiver = new ZelloPTTReceiver(this);
        zelloPTTReceiver.register();
        atomPTTReceiver = new AtomPTTReceiver(this);
        atomPTTReceiver.register();
        toughPadPTTReceiver = new ToughPadPTTReceiver(this);
        toughPadPTTReceiver.register();
        headsetPlugReceiver = new HeadsetPlugReceiver(this);
        headsetPlugReceiver.register();
        realWearReceiver = new RealWearReceiver(this);
        realWearReceiver.register();
        honeywellPTTReceiver = new HoneywellPTTReceiver(this);
        honeywellPTTReceiver.register();
        buddycomCommandReceiver = new BuddycomCommandReceiver(this);
        buddycomCommandReceiver.register();
        ecomPTTReceiver = new EcomPTTReceiver(this);
        ecomPTTReceiver.register();
        receiversRegistered = true;
    }

    /**
     * Removes receivers only for the groups whose flags are set, closes the headset proxy if one
     * was obtained, and detaches from the headset SDK object.
     */
    public void unregisterReceivers() {
        if (hspReceiversRegistered) {
            engine.unregisterReceiver(bluetoothHeadsetConnectionStateReceiver);
            engine.unregisterReceiver(bluetoothHeadsetAudioStateReceiver);
            engine.unregisterReceiver(bluetoothBatteryLevelReceiver);
        }
        if (receiversRegistered) {
            unRegisterMediaButtonEventReceiver();
            engine.unregisterReceiver(zelloPTTReceiver);
            engine.unregisterReceiver(kyoceraPTTReceiver);
            engine.unregisterReceiver(genericPTTReceiver);
            engine.unregisterReceiver(atomPTTReceiver);
            // These three receivers are removed through the engine's internal-receiver path,
            // unlike the others.
            engine.unregisterInternalReceiver(toughPadPTTReceiver);
            engine.unregisterReceiver(headsetPlugReceiver);
            engine.unregisterReceiver(realWearReceiver);
            engine.unregisterReceiver(honeywellPTTReceiver);
            engine.unregisterInternalReceiver(buddycomCommandReceiver);
            engine.unregisterInternalReceiver(ecomPTTReceiver);
        }
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        if (blueAdapter != null && bluetoothHeadsetProxy != null)
            blueAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadsetProxy);
        bpHeadset.removeListener(this);
    }

    private void registerMediaButtonEventReceiver() {
        mediaSessionCompatReceiver = new MediaSessionCompatReceiver(engine);
        mediaSessionCompatReceiver.init();
    }

    private void unRegisterMediaButtonEventReceiver() {
        mediaSessionCompatReceiver.uninit();
    }

    /**
     * Re-runs init on the existing media session receiver, for use after the session has been
     * released or taken over.
     */
    public void activateMediaSession() {
        mediaSessionCompatReceiver.init();
    }

    /**
     * Ignores a device already present by equals; only a newly added device is marked Connected,
     * with the boolean argument passed through to setConnectionState.
     */
    public void addPTTDevice(PTTDevice device) {
        if (!currentPTTDevices.contains(device)) {
            if (currentPTTDevices.add(device)) {
                device.setConnectionState(Const.BtConnectionState.Connected, true);
            }
        }
    }

    private int pttDeviceDisconnectCount = 0;

    /**
     * Does nothing for a device not in the list, so the disconnect counter counts only real
     * removals.
     */
    public void removePTTDevice(PTTDevice device) {
        if (currentPTTDevices.remove(device)) {
            device.setConnectionState(Const.BtConnectionState.Disconnected, true);

            pttDeviceDisconnectCount++;
        }
    }

    /**
     * Matches by the wrapped BluetoothDevice; entries whose device is still null are skipped.
     * Returns null when the device is not tracked.
     */
    public PTTDevice findPTTDevice(BluetoothDevice device) {
        for (PTTDevice pttDevice : currentPTTDevices) {
            BluetoothDevice bluetoothDevice = pttDevice.getBluetoothDevice();
            if (bluetoothDevice != null && bluetoothDevice.equals(device))
                return pttDevice;
        }
        return null;
    }

    /**
     * Calls the static isKnownDevice(BluetoothDevice, int) on each class in order and, for the
     * first match, the static getInstance(String) with the class name. It returns null if that
     * instance is already tracked (checked by identity) or if getInstance yields null, without
     * trying later classes. Otherwise it returns the instance after init(this). A reflection
     * failure is printed and the next class is tried.
     */
    public PTTDevice findKnownPTTDevice(BluetoothDevice device, int type) {
        for (Class classObject : knownDevices) {
            try {
                Method method = classObject.getMethod("isKnownDevice", BluetoothDevice.class, int.class);
                boolean result = (boolean) method.invoke(null, device, type);
                if (result) {
                    method = classObject.getMethod("getInstance", String.class);
                    PTTDevice pttDevice = (PTTDevice) method.invoke(null, classObject.getName());
                    if (pttDevice != null) {
                        // if already running
                        for (PTTDevice dev : currentPTTDevices) {
                            if (dev == pttDevice)
                                return null;
                        }
                        pttDevice.init(this);
                        return pttDevice;
                    } else
                        return null;
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * True as soon as any tracked device reports that its PTT button is held; false for an empty
     * list.
     */
    public boolean isPTTHolding() {
        for (PTTDevice pttDevice : currentPTTDevices) {
            if (pttDevice.getPttHolding())
                return true;
        }

        return false;
    }

    public List <PTTDevice> getCurrentPTTDevices() {
        return currentPTTDevices;
    }

    /**
     * Each pass takes the current last element, stops it and removes it, so the list empties from
     * the end. For three devices the loop runs three times, on indices 2, 1 and 0.
     * releaseAllInstance then drops the shared per-class instances that getInstance hands out.
     */
    public void stopPTTDevices() {
        PTTDevice pttDevice;
        for (int i = currentPTTDevices.size() - 1; i >= 0; i--) {
            pttDevice = currentPTTDevices.get(currentPTTDevices.size() - 1);
            pttDevice.stopDevice(false);
            removePTTDevice(pttDevice);
        }
        // release all PTTDevice Instance when all devices are disconnected
        PTTDevice.releaseAllInstance();
    }

    /**
     * Pause and resume are passed to every tracked device, with no change to the list.
     */
    public void pausePTTDevices() {
        for (PTTDevice pttDevice : currentPTTDevices) {
            pttDevice.pauseDevice();
        }
    }

    public void resumePTTDevices() {
        for (PTTDevice pttDevice : currentPTTDevices) {
            pttDevice.resumeDevice();
        }
    }

    /**
     * If SCO audio is already connected, it cancels any pending restart by completing that future
     * with false, and creates a new future that restarts recognition when completed with true. It
     * then stops recognition, leaving the restart to whoever completes the future. Otherwise it
     * tries to start directly and, if that fails, retries once with retry set to true.
     */
    public void startVoiceRecognition(final BluetoothDevice paramBluetoothDevice, boolean retry) {
        if (bluetoothHeadsetProxy.isAudioConnected(paramBluetoothDevice)) {
            if (hspDeviceFuture != null && !hspDeviceFuture.isDone())
                hspDeviceFuture.complete(false);
            hspDeviceFuture = new CompletableFuture <>();
            hspDeviceFuture.whenComplete((aBoolean, throwable) -> {
                if (aBoolean)
                    bluetoothHeadsetProxy.startVoiceRecognition(paramBluetoothDevice);
            });
            bluetoothHeadsetProxy.stopVoiceRecognition(paramBluetoothDevice);
        } else if (!bluetoothHeadsetProxy.startVoiceRecognition(paramBluetoothDevice)) {
            if (!retry)
                startVoiceRecognition(paramBluetoothDevice, true);
        }
    }

    /**
     * Stops recognition only while audio is connected to that device; otherwise the call is a
     * no-op.
     */
    public void stopVoiceRecognition(final BluetoothDevice paramBluetoothDevice) {
        if (bluetoothHeadsetProxy.isAudioConnected(paramBluetoothDevice))
            bluetoothHeadsetProxy.stopVoiceRecognition(paramBluetoothDevice);
    }

    public CompletableFuture <Boolean> getHSPDeviceFuture() {
        return hspDeviceFuture;
    }

    /**
     * Forwards to the engine unchanged; PTT devices and receivers call these three methods to
     * reach the engine.
     */
    public void requestAction(int action, int param) {
        engine.requestAction(action, param);
    }

    public void requestMFBAction(int action, int param) {
        engine.requestMFBAction(action, param);
    }

    public void requestRemoteAction(int action, int param) {
        engine.requestRemoteAction(action, param);
    }

    /**
     * Pushes the same holding state to every tracked device so that they all agree.
     */
    public void setPttHolding(boolean holding) {
        for (PTTDevice pttDevice : currentPTTDevices) {
            pttDevice.setPttHolding(holding);
        }
    }

    /**
     * Returns the largest button count among tracked devices, 0 when none are tracked; devices
     * with 2 and 4 buttons give 4.
     */
    public int getNumberOfButtons() {
        int nButtons = 0;
        for (PTTDevice pttDevice : currentPTTDevices) {
            if (nButtons < pttDevice.getNumberOfButtons())
                nButtons = pttDevice.getNumberOfButtons();
        }
        return nButtons;
    }

    /**
     * True only if the device is in the bonded set and has type LE; a bonded classic or dual-mode
     * device gives false.
     */
    public boolean isPairedBLE(BluetoothDevice device) {
        Set <BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice dev : pairedDevices) {
            if (dev.getType() == BluetoothDevice.DEVICE_TYPE_LE && dev.equals(device))
                return true;
        }
        return false;
    }

    public void postAudioRouteChangeEvent() {
        engine.postAudioRouteChangeEvent(getAudioRouteDeviceName());
    }

    /**
     * Scans output devices in the order returned by AudioManager, and a name is chosen only if it
     * fits the current flags: Headphones text for wired outputs when only the headset flag is set,
     * the product name of A2DP or SCO outputs when Bluetooth is active, and built-in or telephony
     * product names when neither flag is set. ret carries over between iterations, and the loop
     * stops at the first non-empty name that differs from the stored one. With Bluetooth active
     * and outputs [speaker, SCO headset], the speaker is skipped, the headset's name is stored,
     * and the loop breaks.
     */
    public void setAudioRouteDeviceName() {
        String ret = "";
        AudioManager audioManager = (AudioManager) engine.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : audioDevices) {
            int type = device.getType();
            switch (type) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                    if (!isBluetooth && isHeadset)
                        ret = engine.getResources().getString(R.string.Headphones);
                    break;
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    if (isBluetooth)
                        ret = device.getProductName().toString();
                    break;
                case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                case AudioDeviceInfo.TYPE_TELEPHONY:
                    if (!isBluetooth && !isHeadset)
                        ret = device.getProductName().toString();
                    break;
                default:
                    break;
            }

            // The Bluetooth-only name follows ret on every iteration while the flag is set and is
            // cleared otherwise, so it ends up holding the last candidate seen.
            if (isBluetooth) {
                bluetoothAudioRouteDeviceName = ret;
            } else {
                bluetoothAudioRouteDeviceName = "";
            }

            if (!ret.isEmpty() && !ret.equals(audioRouteDevice)) {
                audioRouteDevice = ret;
                break;
            }
        }
    }

    public String getAudioRouteDeviceName() {
        return audioRouteDevice;
    }

    public String getBluetoothAudioRouteDeviceName() {
        return bluetoothAudioRouteDeviceName;
    }

    /**
     * Connects only when not already connected, so repeated calls, including the retries from
     * onConnectFailure, do not start a second bind.
     */
    public void startBPHeadsetDevice() {
        if (!bpHeadset.connected())
            bpHeadset.connect(Context.BIND_AUTO_CREATE);
    }

    public void stopBPHeadsetDevice() {
        bpHeadset.disconnect();
    }

    /**
     * Switches the headset into SDK mode once per connection, passing the app name for all three
     * mode strings, so its buttons are reported through this listener.
     */
    @Override
    public void onConnect() {
        if (!bpHeadset.sdkModeEnabled()) {
            bpHeadset.enableSDKMode();
            bpHeadset.setAppMode(engine.getResources().getString(R.string.app_name), engine.getResources().getString(R.string.app_name), engine.getResources().getString(R.string.app_name));
        }
    }

    @Override
    public void onTap(int i) {

    }

    @Override
    public void onDoubleTap(int i) {

    }

    @Override
    public void onModeUpdate() {

    }

    @Override
    public void onLongPress(int i) {

    }

    /**
     * Press and release map to the same engine action, with parameter 0 on press and 1 on release.
     */
    @Override
    public void onButtonDown(int i) {
        requestAction(0, 0);
    }

    @Override
    public void onButtonUp(int i) {
        requestAction(0, 1);
    }

    /**
     * A clean disconnect resets the failure counter so the next connection gets the full retry
     * budget.
     */
    @Override
    public void onDisconnect() {
        errorCount = 0;
    }

    @Override
    public void onProximityChange(int i) {

    }

    /**
     * Counts consecutive connect failures that have been retried; reset by onDisconnect or when
     * the retry limit is reached.
     */
    private int errorCount;

    @Override
    public void onConnectProgress(int i) {

    }

    /**
     * Retries while the count is 4 or less. Failures one to five raise it from 0 to 5 and each
     * triggers a reconnect; the sixth sees 5, resets the count to 0 and gives up.
     */
    @Override
    public void onConnectFailure(int i) {
        if (errorCount > 4)
            errorCount = 0;
        else {
            errorCount++;
            startBPHeadsetDevice();
        }
    }

    @Override
    public void onValuesRead() {

    }

    @Override
    public void onEnterpriseValuesRead() {

    }

    @Override
    public void onModeUpdateFailure(int i) {

    }

    /**
     * Calls getBatteryLevel on the BluetoothDevice by reflection, because it is not part of the
     * public API; any reflection failure yields -1.
     */
    public int getBatteryLevel(PTTDevice pttDevice) {
        BluetoothDevice btDevice = pttDevice.getBluetoothDevice();

        try {
            Method method = btDevice.getClass().getMethod("getBatteryLevel");
            return (Integer) method.invoke(btDevice);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            return -1;
        }
    }

    /**
     * Updates only the first tracked device whose BluetoothDevice equals the given one; an
     * untracked device changes nothing.
     */
    public void setBatteryLevel(BluetoothDevice bluetoothDevice, int batteryLevel) {
        for (PTTDevice pttDevice : currentPTTDevices) {
            BluetoothDevice btDevice = pttDevice.getBluetoothDevice();

            if (btDevice.equals(bluetoothDevice)) {
                pttDevice.setBatteryLevel(batteryLevel);
                break;
            }
        }
    }

    /**
     * Posts both the named state-change event and the alert event, so the device's BluetoothDevice
     * must already be set.
     */
    public void postBtConnectionStateChangeEvents(Const.BtConnectionState state, PTTDevice device) {
        engine.postBtConnectionStateChangeEvent(state, device.getBluetoothDevice().getName());
        engine.postBluetoothAlertEvent(state, device.getBluetoothDevice());
    }

    /**
     * Holds the list's monitor while dispatching so that other code synchronizing on the same list
     * cannot change it during the loop.
     */
    public <E> void handleEventsInCurrentPttDevices(E event) {
        synchronized (currentPTTDevices) {
            for (PTTDevice pttDevice : currentPTTDevices) {
                pttDevice.handleEvents(event);
            }
        }
    }

    public boolean isBluetoothConnectingAllowed() {
        // API level 31 is Android 12, the first release that requires the runtime
        // BLUETOOTH_CONNECT permission; older releases are always allowed.
        if (Build.VERSION.SDK_INT < 31)
            return true;
        return ActivityCompat.checkSelfPermission(engine.getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True if any tracked device needs a delay before sampling starts; false when the list is
     * empty.
     */
    public boolean isRecordDelayNeededForStartSampling() {
        for (PTTDevice pttDevice : currentPTTDevices) {
            if(pttDevice.isRecordDelayNeededForStartSampling())
                return true;
        }
        return false;
    }

    /**
     * Read and reset by callers to see how many devices were removed since the last reset.
     */
    public int getPttDeviceDisconnectCount() {
        return pttDeviceDisconnectCount;
    }

    public void resetPttDeviceDisconnectCount() {
        pttDeviceDisconnectCount = 0;
    }
}
