/*
 * Extends java.text.SimpleDateFormat with the given pattern. formatLocal returns null for any
 * PF_Date in this class.
 */
package com.taldeza.lib.abstracted.util;

import com.taldeza.lib.PF_Date;

public class SimpleDateFormat extends java.text.SimpleDateFormat
{
	public SimpleDateFormat(String format)
	{
		super(format);
	}
	public String formatLocal(PF_Date date)
	{
		return null;
	}
}
