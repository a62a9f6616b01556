/*
 * stringToWords returns null for every input instead of an array of words.
 */
package com.taldeza.lib.abstracted.util;

public class StringUtilities
{
	public static String[] stringToWords(String data) {return null;}
}
