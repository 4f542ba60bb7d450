package com.prisatra.aldiov2engine.pttdevice;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.prisatra.aldiov2engine.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/*
 * AldioPttDevice
 * 
 * Base class for various of PTT (Push-to-Talk) devices.
 * 
 * Pre-defined derived classes:
 * - PTTDeviceKyocera	: PTT button of Kyocera phones
 * - PTTDeviceAina		: AINA Bluetooth SPP keypad device
 * - PTTDeviceGeneralBT	: General Bluetooth headset with button
 * - PTTDeviceGeneralWired: General wired headset
 * 
 */
public class AldioPttDevice {
	// PTT Device starting errors
	public static final int OK = 0;
	public static final int E_ACCESS_ERROR 			= -103;
	public static final int E_START_FAIL   			= -104;
	public static final int E_NO_CONNECTED_DEVICE	= -105;

	// PTT Device starting status
	public static final int IDLE = 0;		// just created
	public static final int STARTING = 1;	// starting, connect thread started
	public static final int STARTED = 2;	// started, device connected

	// PTT Device type, must be defined in drived class and overriden for correct operation
	public static final int TYPE_NONE 				= 0;	// devices that do not detect PTT button
	public static final int TYPE_BLUETOOTH_SPP 		= 1;	// Bluetooth SPP keypad device
	public static final int TYPE_BLUETOOTH_GENERAL	= 2;	// Bluetooth device with button
	public static final int TYPE_WIRED 				= 3;	// Wired headset
	
	// PTT Actions passed to pttEvent()
	public static final int ACTION_TOGGLE	= 0;
	public static final int ACTION_PUSH		= 1;
	public static final int ACTION_RELEASE	= 2;

	/********************************************************
	 * The following member variables and functions are for usage in derived classes
	 ********************************************************/
	// UUID for general SPP device (AINA)
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	
	// variables to be used in derived class
	protected Context context;						// context of Aldio App
	protected Engine engine;						// current running instance of Engine
	protected volatile int status;					// one of IDLE, STARTING, STARTED, the value of status is volatile therefore it can be accessible by any thread 
	protected volatile int returnCode;				// starting return code
	protected boolean pttHolding = false;			// true if a device detection holds PTT button to start Talk
	
	public AldioPttDevice() {
	}

	// basic initialization
	public AldioPttDevice( Context inContext, Engine inEngine ) {
		context = inContext;
		engine = inEngine;
	}
	
	// SPP Bluetooth Support
	private List<BluetoothDevice> connectedDevices;		// connected devices of the headset profile
	
	/*******************************************************
	 * class SppConnectThread
	 * try connecting to the Bluetooth SPP device
	 *******************************************************/
	private SppConnectThread sppConnectThread = null;
	private class SppConnectThread extends Thread {
		private BluetoothSocket btSocket = null;
		private volatile boolean cancelRequested; 
		
		public SppConnectThread(BluetoothDevice dev)
		{
			try {
				btSocket = dev.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		public void run()
		{
			try {
				if (btSocket == null) throw new IOException("socket not created");
				btSocket.connect();
			} catch (IOException e) {
				try {
					if (btSocket != null) btSocket.close();
				} catch (IOException e2) {}

				status = IDLE;
				returnCode = cancelRequested ? OK : E_START_FAIL;
				e.printStackTrace();
				Log.d("test", "SppConnectThread start error ");
				synchronized (this) {
			        this.notify();
				}
				return;
			}

			stopSppConnectedThread();
			
			sppConnectedThread = new SppConnectedThread(btSocket);
			status = STARTED;
			sppConnectedThread.start();
			Log.d("test", "SppConnectThread started ");
			synchronized (this) {
		        this.notify();
			}
		}

		public void cancel()
		{
			if (this.isAlive()) {
				synchronized (this) {
					cancelRequested = true;
					try {
						btSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						this.wait(1000);
					} catch (InterruptedException e) {}
				}
			}
		}
	}	// of class SppConnectThread
	private void stopSppConnectThread() {
		if (sppConnectThread != null) {
			sppConnectThread.cancel();
			sppConnectThread = null;
		}
	}
	
	/*******************************************************
	 * class SppConnectedThread
	 * handling communication with SPP device when connected
	 ********************************************************/
	private SppConnectedThread sppConnectedThread = null;
	private class SppConnectedThread extends Thread {
		private final BluetoothSocket bluetoothSocket;
		private InputStream inputStream = null;
		private OutputStream outputStream;
		private volatile boolean cancelRequested;

		public SppConnectedThread(BluetoothSocket socket)
		{
			bluetoothSocket = socket;
			inputStream  = null;
			cancelRequested = false;
			
			try {
				inputStream = bluetoothSocket.getInputStream();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		public void run()
		{
			byte[] buffer = new byte[1024];

			while (true) {
				try {
					int	bytes = inputStream.read(buffer);
					// end of stream: the device closed the connection
					if (bytes < 0) {
						status = IDLE;
						returnCode = cancelRequested ? OK : E_ACCESS_ERROR;
						return;
					}
					byte[] cmd = new byte[bytes];
					for (int i=0; i<bytes; i++) cmd[i] = buffer[i];
					handleSppCommand(cmd);
				} catch (IOException ex) {
					status = IDLE;
					returnCode = cancelRequested ? OK : E_ACCESS_ERROR;
					return;
				}
			}
		}

		public void cancel()
		{
			if (this.isAlive()) {
				synchronized (this) {
					cancelRequested = true;
					try { bluetoothSocket.close();
					} catch (IOException ex) { ex.printStackTrace(); }
					try { this.wait(1000);
					} catch (InterruptedException ex) {}
				}
			}
		}
	} // of class SppConnectedThread
	private void stopSppConnectedThread() {
		if (sppConnectedThread != null) {
			sppConnectedThread.cancel();
			sppConnectedThread = null;
		}
	}

	// start a SPP Bluetooth device communication
	protected int startSppDevice()
	{
		if (status != IDLE) return E_ACCESS_ERROR;

		returnCode = OK;
		status = STARTING;

		synchronized (this) {
			// Get a proxy to the headset object
			BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, new BluetoothProfile.ServiceListener() {
			    @Override
			    public void onServiceConnected(int profile, BluetoothProfile proxy) {
					Log.d("test", "getProfileProxy onServiceConnected ");
			    	synchronized (this) {
				    	// look for a connected device whose name contains the prefix name
			    		connectedDevices = proxy.getConnectedDevices();
				    	
						BluetoothDevice dev = null;
			    		String devicePrefixName = getDevicePrefixName();
				    	for( BluetoothDevice ntry : connectedDevices )
				    		if (ntry.getName().toUpperCase().contains(devicePrefixName)) {
				    			dev = ntry;
				    			break;
				    		}
				    	
				    	if (dev != null) {
				    		stopSppConnectThread();
				    		stopSppConnectedThread();
				    		sppConnectThread = new SppConnectThread(dev);
				    		sppConnectThread.start();
				    	}
				    	else {
				    		status = IDLE;
				    		returnCode = E_NO_CONNECTED_DEVICE;
				    	}
			    	}
			    	
			    	if (proxy != null)
			    		BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, proxy);

			    	if (returnCode == E_NO_CONNECTED_DEVICE) return;

			    	// open SCO channel for Bluetooth device
					AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					audioManager.startBluetoothSco();
					audioManager.setBluetoothScoOn(true);
					audioManager.setSpeakerphoneOn(false);
			    }

				@Override
				public void onServiceDisconnected(int profile) {
				}
			}, BluetoothProfile.HEADSET);
		}
		
		return 0;
	}
	
	// this method should be override in derived class
	public String getDevicePrefixName()
	{
		return null;
	}
	
	protected void stopSppDevice()
	{
		stopSppConnectThread();
		stopSppConnectedThread();

		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
        audioManager.setSpeakerphoneOn(true);
	}
	// End of SPP Bluetooth Support
	
	// Wired Headset Prediction
	protected int startWiredDevice()
	{
    	if (status != IDLE) return E_ACCESS_ERROR;

    	AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	if (audioManager.isWiredHeadsetOn()) {
    		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    		audioManager.stopBluetoothSco();
    		audioManager.setBluetoothScoOn(false);
    		audioManager.setSpeakerphoneOn(false);
    	}
    	else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
			audioManager.setSpeakerphoneOn(true);
    	}

		return 0;
	}
	
	protected void stopWiredDevice() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setBluetoothScoOn(false);
		audioManager.stopBluetoothSco();
		audioManager.setSpeakerphoneOn(true);
	}
	// End of Wired Headset Prediction
	
	// General Bluetooth headset Prediction
	private BluetoothHeadset bluetoothHeadsetProxy;
	private BluetoothDevice bluetoothDevice;

	// start a General Bluetooth device communication
	protected int startGeneralBtDevice()
	{
		status = STARTING;
		BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, new BluetoothProfile.ServiceListener() {
	    	
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				bluetoothHeadsetProxy = (BluetoothHeadset) proxy;
				if (bluetoothHeadsetProxy.getConnectedDevices().size() > 0) {
					bluetoothDevice = bluetoothHeadsetProxy.getConnectedDevices().get(0);
					AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					audioManager.startBluetoothSco();
					audioManager.setBluetoothScoOn(true);
					audioManager.setSpeakerphoneOn(false);
					bluetoothHeadsetProxy.startVoiceRecognition(bluetoothDevice);
					
					status = STARTED;
					returnCode = OK;
				}
				else {
					status = IDLE;
					returnCode = E_NO_CONNECTED_DEVICE;
				}
				Log.d("test", "BluetoothProfile.ServiceListener onServiceConnected returnCode=" + returnCode);
			}

			@Override	    	
			public void onServiceDisconnected(int profile) {
				Log.d("test", "BluetoothProfile.ServiceListener onServiceDisconnected");
			}
		}, BluetoothProfile.HEADSET);

		return 0;
	}
	
	protected void stopGeneralBtDevice()
	{
		if (bluetoothHeadsetProxy != null) {
			bluetoothHeadsetProxy.stopVoiceRecognition(bluetoothDevice);
			BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadsetProxy);
		}
		
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setBluetoothScoOn(false);
		audioManager.stopBluetoothSco();
		audioManager.setSpeakerphoneOn(true);
	}
	// End of General Bluetooth headset
	
	/*****************************************************************
	 *  Here is the processing of media button event
	 ****************************************************************/
	private MediaSessionCompat		mediaSession;
	private ComponentName			mbrComponent;
	private RemoteControlClient		myRemoteControlClient;
	
	/*******************************************************************
	 * handleMediaButtonEvent()
	 * this method should be override in derived class
	 ********************************************************************/
	public void handleMediaButtonEvent(int action, int keyCode)
	{
	}
	
	protected void registerMediaButtonEventReceiver()
	{
		if (mediaSession != null) {
			mediaSession.setActive(false);
			mediaSession.release();
		}
		
		mediaSession = new MediaSessionCompat(context, context.getPackageName());
	    PlaybackStateCompat state = new PlaybackStateCompat.Builder()
	        .setActions(
            	PlaybackStateCompat.ACTION_PLAY_PAUSE |
            	PlaybackStateCompat.ACTION_PLAY |
            	PlaybackStateCompat.ACTION_PAUSE |
            	PlaybackStateCompat.ACTION_STOP )
	        .build();
		mediaSession.setPlaybackState(state);

	    MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
	        
	    	@Override
	        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
		    	Bundle bundle = mediaButtonEvent.getExtras();
		    	KeyEvent keyEvent = (KeyEvent)bundle.get(Intent.EXTRA_KEY_EVENT);
		    	if (keyEvent == null) return false;

	    		int keyCode = keyEvent.getKeyCode();
	    		int keyAction = keyEvent.getAction();
	    		
	    		handleMediaButtonEvent(keyAction, keyCode);
	    		
	    		// return true if it's consumed, false if not.
		        return false;
	        }
	    };

	    mediaSession.setCallback(mediaSessionCallback);
		mediaSession.setFlags( MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
							   MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS );
	    mediaSession.setActive(true);
	}

	protected void unRegisterMediaButtonEventReceiver()
	{
		if (mediaSession == null) return;
		mediaSession.setCallback(null);
		mediaSession.setActive(false);
		mediaSession.release();
		mediaSession = null;
	}
	
	/*********************************************************** 
	 * Device events detection
	 */
	private BroadcastReceiver headsetPlugEventReceiver = null;
	private BroadcastReceiver bluetoothConnectEventReceiver = null;
	private BroadcastReceiver bluetoothA2dpEventReceiver = null;
	
	protected void unRegesiterReceivers()
	{
		unRegisterBluetoothEventReceiver();
		unRegisterHeadsetPlugEventReceiver();
	}
	
	protected void registerHeadsetPlugEventReceiver()
	{
		if (headsetPlugEventReceiver == null) {
			headsetPlugEventReceiver = new BroadcastReceiver() { 
	    		@Override
				public void onReceive(Context context, Intent intent) {
	    			String action    = intent.getAction();
	    			int state = intent.getExtras().getInt("state");
	    		}
	    	};

	    	IntentFilter filter = new IntentFilter();
	    	filter.addAction(Intent.ACTION_HEADSET_PLUG);
			engine.registerReceiver(headsetPlugEventReceiver, filter);
		}
	}

	protected void unRegisterHeadsetPlugEventReceiver()
	{
		if (headsetPlugEventReceiver != null) {
			engine.unregisterReceiver(headsetPlugEventReceiver);
			headsetPlugEventReceiver = null;
		}
	}

	protected void registerBluetoothEventReceiver()
	{
		if (bluetoothConnectEventReceiver == null) {
			bluetoothConnectEventReceiver = new BroadcastReceiver() { 
	    		@Override
				public void onReceive(Context context, Intent intent) {
		    		int state = intent.getExtras().getInt(BluetoothProfile.EXTRA_STATE);
		    		BluetoothDevice remoteDevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	    		}
	    	};

	    	IntentFilter filter = new IntentFilter();
	    	filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			engine.registerReceiver(bluetoothConnectEventReceiver, filter);
		}
	}
	
	protected void unRegisterBluetoothEventReceiver()
	{
		if (bluetoothConnectEventReceiver != null) {
			engine.unregisterReceiver(bluetoothConnectEventReceiver);
			bluetoothConnectEventReceiver = null;
		}
	}

	protected void registerBluetoothA2dpEventReceiver()
	{
		if (bluetoothA2dpEventReceiver == null) {
			bluetoothA2dpEventReceiver = new BroadcastReceiver() { 
	    		@Override
				public void onReceive(Context context, Intent intent) {
		    		int state = intent.getExtras().getInt(BluetoothProfile.EXTRA_STATE);
	    		}
	    	};

	    	IntentFilter filter = new IntentFilter();
	    	filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
			engine.registerReceiver(bluetoothA2dpEventReceiver, filter);
		}
	}
	
	protected void unRegisterBluetoothA2dpEventReceiver()
	{
		if (bluetoothA2dpEventReceiver != null) {
			engine.unregisterReceiver(bluetoothA2dpEventReceiver);
			bluetoothA2dpEventReceiver = null;
		}
	}

	/********************************************************
	 * class methods to be used in derived class
	 */
	// Start detect device
	public int startDevice() {
		return 0;
	}
	
	// Permanently stop detection of device
	public void stopDevice() {
	}
	
	// Suspend detection of device
	public void suspendDevice() {
	}

	// Restart detection of already started device
	public void restartDevice() {
	}
	
	// Get device name
	public String getDeviceName()
	{
		return "";
	}
	
	// Get device type
	public int getDeviceType() {
		return TYPE_NONE;
	}
	
	// Check Ptt key is holding?
	public boolean getPttHolding()
	{
		return pttHolding;
	}
	
	// Ptt key action
	public void pttEvent(int pttAction)
	{
	}
	
	// Handle Bluetooth SPP command
	public void handleSppCommand( byte[] sppCommand )
	{
	}
}	// End of AldioPttDevice class
