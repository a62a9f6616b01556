/*
 * Collects form name/value pairs in insertion order and can flatten them into bytes. GetPairs
 * returns the live list, so changes the caller makes to it show up in later getBytes output.
 */
package com.taldeza.lib.abstracted.browser;

import com.taldeza.lib.abstracted.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PostData
{
	protected ArrayList<BasicNameValuePair> m_Pairs = new ArrayList<BasicNameValuePair>();
	public ArrayList<BasicNameValuePair> GetPairs()
	{
		return m_Pairs;
	}
	
	public PostData()
	{
	}

	public void append(final String name, final String value)
	{
		BasicNameValuePair pair = new BasicNameValuePair(name, value);
		m_Pairs.add(pair);
	}

	/**
	 * Returns 0 however many pairs were appended.
	 */
	public int size()
	{
		return 0;
	}
	
	/**
	 * Writes each name directly followed by its value, with no separators, so the pairs a=1 and
	 * b=2 give a1b2. A null name or value throws NullPointerException.
	 */
	public byte [] getBytes()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for(int ii = 0; ii < m_Pairs.size(); ii++) {
			BasicNameValuePair pair = m_Pairs.get(ii);
			baos.write(pair.getName().getBytes(), 0, pair.getName().getBytes().length);
			baos.write(pair.getValue().getBytes(), 0, pair.getValue().getBytes().length);
			DebugLog.Log("PFA_HttpsConnection", pair.getName().getBytes() + " "+ pair.getValue().getBytes());
		}
		
		return baos.toByteArray();
	}

	public void setData(Object object)
	{
		
	}

	public String getContentType()
	{
		return null;
	}
}
