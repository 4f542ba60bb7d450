/*
 * Listens for a broadcast from the phone's PTT key and maps its key-down and key-up to push and
 * release calls on pttEvent. startDevice only registers the receiver with the engine and always
 * returns 0; stopDevice unregisters it and clears pttHolding. No audio routing is changed, and
 * suspend and restart keep the base no-ops, so the receiver stays active while suspended.
 */
package com.prisatra.aldiov2engine.pttdevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.prisatra.aldiov2engine.Engine;

/*
 * class PTTDeviceKyocera
 *
 * Handle Ptt button of Kyocera phones, which broadcast
 * "Ptt Key down" and "Ptt Key up" events.
 */
public class PTTDeviceKyocera extends AldioPttDevice {

	// intent action of kyocera for handling side Ptt key press
	public static final String ACTION_PTT_KEY = "com.kyocera.intent.action.PTT_BUTTON";
	/**
	 * Null means not registered; both register and unregister check it, so repeated calls do
	 * nothing extra.
	 */
	private BroadcastReceiver pttKeyEventReceiver = null;
	
	public PTTDeviceKyocera( Context inContext, Engine inEngine ) {
		super( inContext, inEngine );
	}
	
	@Override
	public int startDevice()
	{
		registerPttKeyEventReceiver();
		
		return 0;
	}

	@Override
	public void stopDevice()
	{
		unRegisterPttKeyEventReceiver();
		pttHolding = false;
	}
	
	@Override
	public int getDeviceType() {
		return TYPE_NONE;
	}
	
	@Override
	public String getDeviceName()
	{
		return "Kyocera PTT Button";
	}

	/********************************************************
	 * handle Ptt button event of Kyocera phone
	 * @param pttAction = action
	 *********************************************************/
	@Override
	public void pttEvent( int pttAction )
	{
	}
	
	protected void registerPttKeyEventReceiver() {
	    if (pttKeyEventReceiver == null) {
			pttKeyEventReceiver = new BroadcastReceiver() {
	    		@Override
				public void onReceive(Context context, Intent intent) {
	    			String action    = intent.getAction();
	    			
				    // This key string equals Intent.EXTRA_KEY_EVENT, the same extra the media
				    // session path reads.
				    KeyEvent event = (KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
				    
	    			int action1 = event.getAction();

	    			// The filter admits only ACTION_PTT_KEY, so this check holds for every
	    			// delivered intent; key actions other than down and up are ignored.
	    			if (action.equals(ACTION_PTT_KEY)) {
	    				if (action1 == KeyEvent.ACTION_DOWN) {
	    		    		pttEvent( ACTION_PUSH );
	    				}
	    				else if (action1 == KeyEvent.ACTION_UP) {
	    		    		pttEvent( ACTION_RELEASE );
	    				}
	    			}
	    		}
			};
			
	    	IntentFilter filter = new IntentFilter();
	    	filter.addAction(ACTION_PTT_KEY);
			// The receiver is registered on the engine, not on context, so unregistering must go
			// through the engine too.
			engine.registerReceiver(pttKeyEventReceiver, filter);
	    }
	}
	
	protected void unRegisterPttKeyEventReceiver() {
	    if (pttKeyEventReceiver != null) {
	    	engine.unregisterReceiver(pttKeyEventReceiver);
	    	pttKeyEventReceiver = null;
	    }
	}

}
