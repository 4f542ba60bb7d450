package com.prisatra.aldiov2engine.pttdevice;

import android.content.Context;
import android.view.KeyEvent;

import com.prisatra.aldiov2engine.Engine;

/*
 * class PTTDeviceGeneralBT
 * 
 * The Bluetooth headset with button.
 *  
 * It uses media button events of a media session for button event detection.
 */
public class PTTDeviceGeneralBT extends AldioPttDevice {

	public PTTDeviceGeneralBT( Context inContext, Engine inEngine ) {
		super( inContext, inEngine );
	}

	@Override
	public int startDevice()
	{
		int rc = startGeneralBtDevice();
		registerBluetoothA2dpEventReceiver();
		registerMediaButtonEventReceiver();
		return rc;
	}

	@Override
	public void stopDevice()
	{
		unRegisterMediaButtonEventReceiver();
		unRegisterBluetoothA2dpEventReceiver();
		stopGeneralBtDevice();
		
		status = IDLE;
	}

	@Override
	public void suspendDevice()
	{
		unRegisterMediaButtonEventReceiver();
		stopGeneralBtDevice();
	}

	@Override
	public void restartDevice()
	{
		registerMediaButtonEventReceiver();
		startGeneralBtDevice();
	}
	
	@Override
	public int getDeviceType() {
		return TYPE_BLUETOOTH_GENERAL;
	}

	@Override
	public String getDeviceName()
	{
		return "General BT Headset";
	}
	
	/********************************************************
	 * handle Ptt button event of general Bluetooth headset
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
		if ((action == KeyEvent.ACTION_DOWN) &
			(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)) {
			pttEvent( ACTION_TOGGLE );
		}
	}

}	// End of class PTTDeviceGeneralBT
