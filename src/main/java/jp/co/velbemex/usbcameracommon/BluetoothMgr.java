/*
 * Tracks whether a Bluetooth headset is connected and routes audio through it over SCO. init asks
 * the adapter for a HEADSET profile proxy. The service listener stores the proxy and the list of
 * devices connected at that moment, then reports the result to the ConnectChangeListener.
 * scoEnable switches AudioManager into call mode with SCO on or off and starts or stops voice
 * recognition on the first connected device. It also stores the choice in mEnable, which onPause
 * and onResume use to drop and restore the routing.
 */
package jp.co.velbemex.usbcameracommon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.List;

public class BluetoothMgr {
    private static final String TAG = "BluetoothMgr";
    private BluetoothHeadset mBluetoothHeadset = null;
    private boolean mConnectedBtHeadset = false;
    private ConnectChangeListener mConnectChangeListener = null;
    private List<BluetoothDevice> mConnectedDevice = null;
    private static BluetoothMgr _bluetoothMgr = null;
    private boolean mEnable = false;

    /**
     * Once started, this timer fires every second for ten seconds and re-requests voice
     * recognition on each tick.
     */
    private static CountDownTimer mCountDown = new CountDownTimer(10000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
            BluetoothMgr.getInstance().startRec();
            Log.d(TAG, "onTick startVoiceRecognition   " + millisUntilFinished);
		}

		@Override
		public void onFinish() {
			Log.d(TAG, "onFinish");
		}
    };
    
    /**
     * The instance is created lazily on the first call.
     */
    public static BluetoothMgr getInstance() {
        if (_bluetoothMgr == null) {
            _bluetoothMgr = new BluetoothMgr();
        }
        return _bluetoothMgr;
    }

    public void init(Context context, ConnectChangeListener listener) {

        mConnectChangeListener = listener;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If Bluetooth is missing or off, the listener is told at once. Otherwise it hears later
        // from onServiceConnected, and not at all if getProfileProxy returns false.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // Bluetooth機能有効
            if (bluetoothAdapter.getProfileProxy(context, mProfileListener, BluetoothProfile.HEADSET)) {
                Log.v(TAG, "getProfileProxy ok");
            }
        } else {
            // Bluetooth無効
            Log.v(TAG, "bluetooth disabled");
            if (mConnectChangeListener != null) {
                mConnectChangeListener.onChange(isBluetoothHeadsetConnected());
            }
        }
    }

    public boolean isBluetoothHeadsetConnected() {
        // This needs both a live proxy and at least one device seen when the proxy arrived. Losing
        // the proxy makes it false even though the device list is kept.
        return mBluetoothHeadset != null && mConnectedBtHeadset;
    }

    public List<BluetoothDevice> getConnectedDevice() {
        // The list is null when no headset was connected when the proxy arrived.
        return mConnectedDevice;
    }

    public void startRec() {
        if (isBluetoothHeadsetConnected()) {
            // Only the first connected device receives the request; without a proxy and a device
            // nothing happens.
            if ( (mBluetoothHeadset != null) && (mConnectedDevice != null) && (mConnectedDevice.size() > 0) ) {
                mBluetoothHeadset.startVoiceRecognition(mConnectedDevice.get(0));
            }
        }
    }


    public void stopRec() {
        if (isBluetoothHeadsetConnected()) {
            if ( (mBluetoothHeadset != null) && (mConnectedDevice != null) && (mConnectedDevice.size() > 0) ) {
                mBluetoothHeadset.stopVoiceRecognition(mConnectedDevice.get(0));
            }
        }
    }

    public void enable(boolean enable) {
    	// This only records the choice; scoEnable and the lifecycle hooks act on it.
    	mEnable = enable;
    }

    public boolean isEnable() {
    	return mEnable;
    }

	private BluetoothProfile.ServiceListener mProfileListener =
            new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset)proxy;

                // 接続しているデバイス一覧を取得する
                List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
                if (devices.size() > 0) {
                    mConnectedBtHeadset = true;
                    mConnectedDevice = devices;
                } else {
                    mConnectedBtHeadset = false;
                    mConnectedDevice = null;
                }

                if (mConnectChangeListener != null) {
                    mConnectChangeListener.onChange(isBluetoothHeadsetConnected());
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                // The device list and flag are left as they were, but the connection now reports
                // false because the proxy is null.
                mBluetoothHeadset = null;

                if (mConnectChangeListener != null) {
                    mConnectChangeListener.onChange(isBluetoothHeadsetConnected());
                }
            }
        }
    };

    public interface ConnectChangeListener {
        public void onChange(boolean isConnected);
    }
    
    /**
     * Applies the routing at once and remembers the choice, so onPause and onResume can undo and
     * redo it.
     */
    public static void scoEnable(Context context, boolean enable) {
    	Log.v(TAG, "----------- scoEnable( " + enable + " )");
    	getInstance().enableBtHeadset(context, enable);
    	getInstance().enable(enable);
    }
    
    public static void onPause(Context context) {
        Log.d(TAG, "onPause ************************************** " + getInstance().isEnable());
    	if (getInstance().isEnable()) {
    		// mEnable stays true here, so onResume restores SCO routing.
    		getInstance().enableBtHeadset(context, false);
    	}
    }
    
    public static void onResume(Context context) {
        Log.d(TAG, "onResume ************************************** " + getInstance().isEnable());
    	if (getInstance().isEnable()) {
    		getInstance().enableBtHeadset(context, true);
    	}
    }
    
    private void enableBtHeadset(Context context, boolean enable) {
    	final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	// Enabling sets call mode before starting SCO; disabling stops SCO first and then returns
    	// to normal mode. Voice recognition follows the routing in both cases.
    	if (enable) {
        	audioManager.setMode(AudioManager.MODE_IN_CALL);
        	audioManager.startBluetoothSco();
        	audioManager.setBluetoothScoOn(true);
        	startRec();
    	} else {
        	audioManager.stopBluetoothSco();
        	audioManager.setBluetoothScoOn(false);
        	audioManager.setMode(AudioManager.MODE_NORMAL);
        	stopRec();
    	}
    }
    
}
