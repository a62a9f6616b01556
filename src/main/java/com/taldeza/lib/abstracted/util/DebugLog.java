package com.taldeza.lib.abstracted.util;

public class DebugLog
{
	public void DoLog(String msg, String url) {}
	
	/**
	 * Needs both TypeFactory.GetInstance and GetDebugLog to be non-null, or this throws.
	 */
	public static void Log(String msg, String url)
	{
		TypeFactory.GetInstance().GetDebugLog().DoLog(msg, url);
	}
}
