/*
 * Holds one provider setting as three strings: a display name, a lookup key and an entered value.
 * Each setter ignores null, so once a field is set it can only be replaced by another non-null
 * string.
 */
package com.taldeza.lib.manager.provider;

// holds the name, key and value of an arbitrary provider item
// The name is what is displayed to the user in a listbox or similar, while the value would just be
// a placeholder for the value they type in.

public final class ProviderSetting {
	protected String m_Name;
	protected String m_Key;
	protected String m_Value;

	public ProviderSetting ()
	{
		m_Name = new String();
		m_Key = new String();
		m_Value = new String();
	}
		
	/**
	 * Leaves m_Value null, so GetValue returns null until SetValue receives a non-null string.
	 */
	public ProviderSetting (String name, String key)
	{
		m_Name = name;
		m_Key = key;
	}

	public ProviderSetting (String name, String key, String value)
	{
		m_Name = name;
		m_Key = key;
		m_Value = value;
	}

	
	public void SetKey(String key)
	{
		if(key != null) m_Key = key;
	}
	
	public String GetKey()
	{
		return m_Key;
	}
	
	public void SetName(String name)
	{
		if(name != null) m_Name = name;
	}
	
	public String GetName()
	{
		return m_Name;
	}
	
	public void SetValue(String value)
	{
		if(value != null) m_Value = value;
	}
	
	public String GetValue()
	{
		return m_Value;
	}
}
