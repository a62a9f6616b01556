/*
 * Log sends each message to the DebugLog that TypeFactory supplies, and DoLog here discards it.
 */
package com.taldeza.lib.abstracted.util;

public class DebugLog
{
	public void DoLog(String tag, String message) {}
	
	public static void Log(String tag, String message)
	{
		TypeFactory.GetInstance().GetDebugLog().DoLog(tag, message);
	}
}
