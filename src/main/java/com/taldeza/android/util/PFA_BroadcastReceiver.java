/*
 * Listens for headset plug broadcasts and turns card swiping on when a headset is attached.
 * onReceive reads the "microphone" and "state" extras, both defaulting to 0, logs them, and calls
 * SetAllowSwiping(true, false) on the activity captured when the receiver was built.
 */
package com.taldeza.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.lib.abstracted.util.DebugLog;

public class PFA_BroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Taken from the activity singleton when the receiver is constructed, not when each broadcast
	 * arrives.
	 */
	TaldeZaAndroidActivity m_App = TaldeZaAndroidActivity.GetInstance();
	
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{

		
		int microphone = intent.getIntExtra( "microphone", 0 );
		DebugLog.Log("com.taldeza", "microphone state: " + microphone );
		int headSetStatus = intent.getIntExtra( "state", 0 );
		
		
		// check here for a headset plugged in
		if( ( 1 <= headSetStatus && 0 != microphone ) || 2 == headSetStatus )
		{
			// Passes for a state of 1 or more with a non-zero microphone, or for state 2 whatever
			// the microphone value; e.g. state 1 with microphone 0 falls to the unplugged branch.
			DebugLog.Log("UniMagCardReader", "ACTION_HEADSET_PLUG state: " + headSetStatus );
			
			DebugLog.Log("UniMagCardReader", "HEADSET PLUGGED IN!");
			m_App.SetAllowSwiping(true,false);
		}
		else
		{
			// Nothing is turned off on unplug; swiping stays as it was.
			DebugLog.Log("UniMagCardReader", "HEADSET UNPLUGGED!");
		}
		
	}

}
