/*
 * Sends the shared DebugLog output to Android's Log at debug level, using the first argument as
 * the tag.
 */
package com.taldeza.android.util;

import android.util.Log;

import com.taldeza.lib.abstracted.util.DebugLog;

public class PFA_DebugLog extends DebugLog 
{
	public void DoLog(String message, String data)
	{
		Log.d(message,data);
	}
}
