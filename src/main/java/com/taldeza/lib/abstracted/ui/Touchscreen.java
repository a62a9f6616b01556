/*
 * Reports touch support, and isSupported returns false unconditionally.
 */
package com.taldeza.lib.abstracted.ui;

public class Touchscreen
{
	public static boolean isSupported()
	{
		return false;
	}
}
