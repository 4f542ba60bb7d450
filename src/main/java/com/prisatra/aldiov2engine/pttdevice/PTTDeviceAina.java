/*
 * Drives a Bluetooth SPP keypad as a PTT device. startDevice asks the base class to find a
 * connected headset-profile device whose upper-cased name contains the prefix and to open an
 * RFCOMM link to it. The reader thread for that link passes each received chunk to
 * handleSppCommand, which turns "+PTT=P" and "+PTT=R" into push and release calls on pttEvent.
 * Stop and suspend both close the link and clear pttHolding, but only stop also drops the
 * Bluetooth receiver.
 */
package com.prisatra.aldiov2engine.pttdevice;

import android.content.Context;

import com.prisatra.aldiov2engine.Engine;

/*
 * PTTDeviceAina
 * 
 * Implement PTT (Push-to-Talk) functionality with AINA device
 */
public class PTTDeviceAina extends AldioPttDevice {

	// command sent from AINA kepad device via Bluetooth SPP
	private static final String AINA_COMMAND_BUTTON_LEFT	= "+PTTB1";
	private static final String AINA_COMMAND_BUTTON_RIGHT	= "+PTTB2";
	private static final String AINA_COMMAND_BUTTON_PTT		= "+PTT";
	private static final String AINA_COMMAND_BUTTON_PTT2	= "+PTTS";
	private static final String AINA_COMMAND_ACTION_PUSH	= "P";
	private static final String AINA_COMMAND_ACTION_RELEASE	= "R";

	public PTTDeviceAina( Context inContext, Engine inEngine ) {
		super( inContext, inEngine );
	}

	@Override
	public int startDevice()
	{
		// startSppDevice returns E_ACCESS_ERROR unless status is IDLE, and 0 otherwise; the
		// connection finishes later, so a failure shows up in status and returnCode, not in rc.
		int rc = startSppDevice();
		registerBluetoothEventReceiver();
		
		return rc;
	}
	
	@Override
	public void stopDevice()
	{
		unRegisterBluetoothEventReceiver();
		stopSppDevice();
		pttHolding = false;
	}
	
	@Override
	public void suspendDevice()
	{
		stopSppDevice();
		pttHolding = false;
	}
	
	@Override
	public void restartDevice()
	{
		// The return code is discarded, so a call made while status is not IDLE silently does
		// nothing.
		startSppDevice();
	}

	
	@Override
	public String getDeviceName()
	{
		return "AINA";
	}
	
	@Override
	public String getDevicePrefixName()
	{
		// The base class tests each connected device's upper-cased name with contains, so this
		// prefix must stay upper case.
		return "AINA";
	}
	
	/********************************************************
	 * handleSppCommand( sppCommand )
	 * handle incomming Bluetooth SPP command from AINA keypad device
	 ************************************************************/
	@Override
	public void handleSppCommand( byte[] sppCommand )
	{
		String s;
		try {
			s = new String(sppCommand, "UTF-8");
			
			// For example, the bytes "+PTT=P" decode and split into ["+PTT","P"], which reaches
			// pttEvent(ACTION_PUSH).
			String[] values = s.split("=" , 0);
			
			switch (values[0]) {
			case AINA_COMMAND_BUTTON_PTT:
				// A "+PTT" chunk with no '=' leaves only one entry in values, so values[1] throws
				// and the catch below drops the command.
				switch (values[1]) {
				case AINA_COMMAND_ACTION_PUSH:
					pttEvent( ACTION_PUSH );
					break;
				case AINA_COMMAND_ACTION_RELEASE:
					pttEvent( ACTION_RELEASE );
					break;
				default:
				}
				break;
			case AINA_COMMAND_BUTTON_PTT2:
				break;
			case AINA_COMMAND_BUTTON_LEFT:
				break;
			case AINA_COMMAND_BUTTON_RIGHT:
				break;
			default:
			}

		} catch ( Exception e ) {
		}
	}
	
	@Override
	public int getDeviceType() {
		return TYPE_BLUETOOTH_SPP;
	}

	@Override
	/********************************************************
	 * PTT action of AINA keypad device, nothing is done here
	 * @param pttAction = PTT action
	 *********************************************************/
	public void pttEvent( int pttAction )
	{
	}

}	// End of class PTTDeviceAina
