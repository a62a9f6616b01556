package com.taldeza.android.util;

import com.taldeza.lib.abstracted.util.NameValuePair;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * Wrapper class for sending name value pairs.
 */

public class PFA_NameValuePair extends BasicNameValuePair implements NameValuePair
{
	/**
	 * Package-private, so only this package creates pairs. Name and value go to BasicNameValuePair
	 * as given.
	 */
	PFA_NameValuePair(String name, String value)
	{
		super(name,value);
	}
}
