/*
 * Drives a headset-profile accessory whose button arrives as LE notifications on a single
 * characteristic. Button bytes are turned into press and release events on the bit edges of bit 0.
 * Start and end audio frame events from EventBus are mirrored back to the device by writing
 * two-byte values to that same characteristic. The object registers with EventBus in its
 * constructor and again on start, and unregisters on stop.
 */
package com.prisatra.aldiov2engine.accessory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.telephony.TelephonyManager;

import com.prisatra.aldiov2engine.events.onAudioFrameEvent;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PTTDeviceEFDF1 extends PTTDeviceDual {
    private final static String MY_DEVICE_NAME = "EFDF1";
    /**
     * Bit 0 of the button byte is the push-to-talk bit.
     */
    private final static int ACTION_PTT_PUSH = 1;

    private final static UUID SERVICE = UUID.fromString("0000380a-0000-1000-8000-00805f9b34fb");
    private final static UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private final static UUID BUTTON_CHAR = UUID.fromString("00004a23-0000-1000-8000-00805f9b34fb");
    private final static UUID BATTERY_CHAR = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * The last button byte acted on; only a different byte can produce an event.
     */
    private int lastPushedVal = 0;

    public PTTDeviceEFDF1() {
        super(BluetoothProfile.HEADSET, SERVICE, BATTERY_SERVICE, BUTTON_CHAR, BATTERY_CHAR);
        //
        // subscribe event types that are posted via EventBus
        //
        EventBus.getDefault().register(this);
    }

    /**
     * A device object that was stopped registers again on its next start.
     */
    @Override
    public int startDevice(BluetoothDevice bluetoothDevice) {
        // EventBus throws if the same subscriber registers twice, so registration after the
        // constructor is guarded.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return super.startDevice(bluetoothDevice);
    }

    /**
     * Once stopped, the device no longer mirrors audio frames.
     */
    @Override
    public void stopDevice(boolean switchToFallbackDevice) {
        EventBus.getDefault().unregister(this);
        super.stopDevice(switchToFallbackDevice);
    }

    /**
     * Matches by name prefix; getName can throw SecurityException when Bluetooth permission is
     * missing, and that counts as not known.
     */
    public static boolean isKnownDevice(BluetoothDevice device, int profile) {

        if(profile != BluetoothProfile.HEADSET)
            return false;

        try{
            String deviceName = device.getName();
            return deviceName != null && deviceName.startsWith(MY_DEVICE_NAME);
        }
        catch (SecurityException se){
            return false;
        }

    }

    public void setIGOActive(boolean state) {
        // Writes {0x00, 0x03} when a frame starts and {0x00, 0x02} when it ends; the write result
        // is ignored.
        byte[] val = state ? new byte[] { 0x00, 0x03} : new byte[] {0, 0x02};
        writeCharacteristic(SERVICE, BUTTON_CHAR, val);
    }

    //
    // handle the audio framing events
    //
    // Host -> Dongle: 0x0003 when a start audio frame is sent
    // Host -> Dongle: 0x0002 when an end audio frame is sent
    //
    public <E> void handleEvents (E object) {
        // Objects of other types and frame types other than Start and End are ignored.
        if( object instanceof onAudioFrameEvent) {
            onAudioFrameEvent event = (onAudioFrameEvent) object;

            switch (event.type) {
                case Start: {
                    setIGOActive(true /*state*/);
                    break;
                }
                case End: {
                    setIGOActive(false /*state*/);
                    break;
                }
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        // Values arriving during a call are dropped without updating lastPushedVal, so the first
        // value after the call is compared with the one before it.
        if( accessoryManager.engine.getCallState() != TelephonyManager.CALL_STATE_IDLE)
            return;

        byte val = characteristic.getValue()[0];

        // Traces: 0→1 presses and 1→0 releases. 1→3 presses again because bit 0 is set, while 2→0
        // sends nothing because the previous byte lacked bit 0.
        if(lastPushedVal != val) {
            if(val == 0) {
                if((lastPushedVal & ACTION_PTT_PUSH) != 0) {
                    buttonReleased(0);
                }
            } else if ((val & ACTION_PTT_PUSH) != 0) {
                buttonPressed(0);
            }
            lastPushedVal = val;
        }
    }

    /**
     * EventBus delivers on the main thread, so the device writes triggered by frames also start
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioFrameEvent(onAudioFrameEvent e) {
        handleEvents( e);
    }

    // PTT button count
    public int getNumberOfButtons() {
        return 1;
    }

    public boolean isRecordDelayNeededForStartSampling() { return true; }
}
