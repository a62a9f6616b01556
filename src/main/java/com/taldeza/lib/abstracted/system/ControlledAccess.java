/*
 * Wraps a PFHashtable and returns it from GetData. The code-signing key argument is accepted but
 * never stored.
 */
package com.taldeza.lib.abstracted.system;

import com.taldeza.lib.PFHashtable;

public class ControlledAccess<T, U>
{
	public PFHashtable<T, U> GetData() { return m_Data; }
	
	private PFHashtable<T, U> m_Data;

    public ControlledAccess(PFHashtable<T, U> data, Object code_signing_key)
	{
		m_Data = data;
	}
}
