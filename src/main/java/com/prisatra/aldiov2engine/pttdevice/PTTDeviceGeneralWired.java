/*
 * Makes a wired headset act as a PTT switch. startDevice sets audio routing through
 * startWiredDevice: communication mode with the speaker off if a headset is plugged in, otherwise
 * normal mode on the speaker. It then registers a media session and a headset-plug receiver. A
 * key-down of KEYCODE_HEADSETHOOK reaches handleMediaButtonEvent, which calls pttEvent, which
 * toggles Talk on the engine. Suspend and restart only switch audio routing and leave both
 * registrations in place.
 */
package com.prisatra.aldiov2engine.pttdevice;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.prisatra.aldiov2engine.Engine;

/*
 * class PTTDeviceGeneralWired
 * 
 * Wired headset whose PTT action is detected with the KEYCODE_HEADSETHOOK key event.
 */
public class PTTDeviceGeneralWired extends AldioPttDevice {

	public PTTDeviceGeneralWired( Context inContext, Engine inEngine )
	{
		super( inContext, inEngine );
	}

	@Override
	public int startDevice()
	{
		// When status is not IDLE this returns E_ACCESS_ERROR without touching audio, yet the
		// registrations below still run.
		int ret = startWiredDevice();
		// Any earlier session is released before a new one is made, so repeated starts do not
		// stack sessions.
		registerMediaButtonEventReceiver();
		registerHeadsetPlugEventReceiver();
		
		return ret;
	}

	@Override
	public void stopDevice()
	{
		unRegisterMediaButtonEventReceiver();
		unRegisterHeadsetPlugEventReceiver();
		stopWiredDevice();
	}

	@Override
	public void suspendDevice()
	{
    	AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setBluetoothScoOn(false);
		audioManager.stopBluetoothSco();
		audioManager.setSpeakerphoneOn(true);
	}

	@Override
	public void restartDevice()
	{
    	AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Unlike startWiredDevice, this skips the isWiredHeadsetOn check and always takes
		// communication mode with the speaker off.
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.stopBluetoothSco();
		audioManager.setBluetoothScoOn(false);
		audioManager.setSpeakerphoneOn(false);
	}
	
	@Override
	public int getDeviceType() {
		return TYPE_WIRED;
	}
	
	@Override
	public String getDeviceName()
	{
		return "General Wired Headset";
	}

	/********************************************************
	 * handle Ptt button event of general wired headset
	 * @param pttAction = action
	 *********************************************************/
	@Override
	public void pttEvent( int pttAction )
	{
		engine.toggleTalk(null);
	}
	
	@Override
	public void handleMediaButtonEvent(int action, int keyCode)
	{
		// Only the key-down toggles, so one press means one toggle whatever the key-up does.
		if ((action == KeyEvent.ACTION_DOWN) &
			(keyCode == KeyEvent.KEYCODE_HEADSETHOOK)) {
			pttEvent( ACTION_TOGGLE );
		}
	}

}	// End of class PTTDeviceGeneralWired
