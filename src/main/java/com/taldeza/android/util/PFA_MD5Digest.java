/*
 * Adapts java.security.MessageDigest's MD5 to the library's MD5Digest interface. The digester is
 * created lazily on the first update, so getDigest and getDigestLength need an earlier update.
 * getDigest ignores its arguments and, as MessageDigest.digest does, resets the digester for the
 * next message.
 */
package com.taldeza.android.util;

import com.taldeza.lib.abstracted.util.MD5Digest;

import java.security.MessageDigest;

/**
 * This the MD5 message digest implementation.
 */

public class PFA_MD5Digest implements MD5Digest 
{
	MessageDigest m_Digester;
	//***********************************************************************************
	@Override
	public byte[] getDigest(int length, boolean b) 
	{
		return m_Digester.digest();
	}

    
	//***********************************************************************************	
	@Override
	public int getDigestLength() 
	{
		return m_Digester.getDigestLength();
	}

	@Override
	public void update(byte[] value, int start, int length) 
	{
		try 
		{
			if( m_Digester == null )
			{
				m_Digester = MessageDigest.getInstance("MD5");
			}
			m_Digester.update(value,start,length);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}
	
	
}
