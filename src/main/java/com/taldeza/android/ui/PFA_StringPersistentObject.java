package com.taldeza.android.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.android.util.PFA_StringHashtable;
import com.taldeza.lib.abstracted.system.ControlledAccess;
import com.taldeza.lib.abstracted.system.PersistentObject;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps string pairs in a private SharedPreferences file named after the key in decimal, e.g. key
 * 42 uses file "42".
 */
public class PFA_StringPersistentObject implements PersistentObject
{
    private TaldeZaAndroidActivity m_App = TaldeZaAndroidActivity.GetInstance(); // Access to resources

	private long m_Key;
	protected PFA_StringHashtable m_Contents;
	SharedPreferences m_SharedData;  // document's raw data store
	
	public PFA_StringPersistentObject(long key)
	{
		m_Key = key;
		ReadData();
	}
	
	/**
	 * Returns true only when stored pairs were copied into a new table. An empty file or an
	 * activation test leaves m_Contents untouched, which is null right after construction.
	 */
	protected boolean ReadData()
	{
		String key_name = ""+GetKey();
		boolean found = false;
		m_SharedData = m_App.getSharedPreferences(key_name, Context.MODE_PRIVATE);
		if ((m_SharedData == null) || (m_App.IsDoingActivationTest() == true))
		{
			return false;  // nothing to read
		}
		// copy what's in the shared data into the string table we'll work with
		Map<String, String> save_data = (Map<String, String>)m_SharedData.getAll();
		if (save_data.size() > 0)
		{
			m_Contents = new PFA_StringHashtable();
		       // Get a set of the entries
	        Set<Map.Entry<String, String>> set = save_data.entrySet();
	        // Get an iterator
	        Iterator<Map.Entry<String, String>> i = set.iterator();
	        String temp_key, value;
	        while(i.hasNext()) {
	           Map.Entry<String, String> me = i.next();
	           temp_key = me.getKey();
	           value = me.getValue();
	           m_Contents.put(temp_key, value);
	        }
			return true;
		}
			
		return found;
	}
	
	/**
	 * Only puts values, so keys dropped from m_Contents stay in the file. During an activation
	 * test the file is cleared instead. Editor.commit writes synchronously.
	 */
	public void commit()
	{
		// open preferences editor:
		SharedPreferences.Editor editor = m_SharedData.edit();
		if (m_App.IsDoingActivationTest() == false)
		{
			// now commit whatever's in our contents dictionary:
			String key;
			String value;
			Enumeration<String> keys = m_Contents.keys();
			while (keys.hasMoreElements()) 
			{
				key = keys.nextElement();
				value = m_Contents.get(key);
				editor.putString(key, value);
			}
		}
		else
		{
			editor.clear();
		}
		editor.commit();	  // save the preferences file
	}

	public PFA_StringHashtable getContents()
	{
		return m_Contents;
	}

	public void setContents(ControlledAccess controlledAccess) {
		// the data is assumed to be a string hashtable
		m_Contents = (PFA_StringHashtable)controlledAccess.GetData();
	}

	public long GetKey() { return m_Key; }

	@Override
	public void DestroyAllContents()
	{
		SharedPreferences.Editor editor = m_SharedData.edit();
		editor.clear();
		editor.commit();
	}
	
	
}
