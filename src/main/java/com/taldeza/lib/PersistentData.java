/*
 * Wraps one keyed object from the platform persistent store as a string-keyed table. Shared
 * instances for user settings, provider settings and the transaction log are created lazily. The
 * constructor loads the table or creates it, callers change entries with SetValue or setContents,
 * and setContents commits after merging. The constructor, setContents, getContents and
 * DestroyAllContents synchronize on the store object.
 */
package com.taldeza.lib;

import android.content.res.Resources;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.lib.abstracted.system.ApplicationDescriptor;
import com.taldeza.lib.abstracted.system.CodeSigningKey;
import com.taldeza.lib.abstracted.system.ControlledAccess;
import com.taldeza.lib.abstracted.system.PersistentObject;
import com.taldeza.lib.abstracted.system.PersistentStore;
import com.taldeza.lib.abstracted.util.DebugLog;
import com.taldeza.lib.abstracted.util.TypeFactory;

import java.util.Enumeration;

public class PersistentData {

	private PersistentObject store;
	private PFHashtable<String, Object> data;
	private static PersistentData userSettings;
	private static PersistentData providerSettings;
	private static PersistentData transactionLog;
	
	public static final long USER_SETTINGS_KEY = -684566008790023319L;
	public static final long PROVIDER_SETTINGS_KEY = -8916869945578206131L;
	public static final long HISTORY_KEY = 4886945077650652625L;
	
	private static final String codeSigningKey = "DDCK";
	
	/**
	 * Shared by all instances and reassigned by every constructor. deleteContents relies on it, so
	 * it is null until some instance has been built.
	 */
	static PersistentStore m_Storage = null;
	
	/**
	 * Loads the table stored under key. If there is none, it creates one, wraps it in a
	 * ControlledAccess bound to the code signing key, and then stores and commits it.
	 */
	public
	PersistentData(final long key) {
		TypeFactory factory = TypeFactory.GetInstance();
		m_Storage = factory.GetPersistentStore();
		store = m_Storage.getPersistentObject(key);
		synchronized (store) {
			data = (PFHashtable<String, Object>)store.getContents();
			
			//nothing stored yet, so create it
			if(data == null) {
				data = factory.CreateHashtable(key);
				Object code_signing_key = CodeSigningKey.get(ApplicationDescriptor.currentApplicationDescriptor().getModuleHandle(), codeSigningKey);
				ControlledAccess<String, Object> controlled_access = new ControlledAccess<String, Object>(data, code_signing_key);
				store.setContents(controlled_access);
				store.commit();
				// Only user settings get defaults, which are stored as strings such as false and
				// 0.0; provider settings and the log start empty. The table is read again from the
				// store before the defaults are written and committed.
				if(key == USER_SETTINGS_KEY) {
					data = (PFHashtable<String, Object>)store.getContents();
					TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
					Resources resources = app.getResources();
					// default user settings
					data.put("merchantName", resources.getString(R.string.brand));
					data.put("isActivated","false");
					data.put("bccEmail", " ");
					data.put("taxPercentage", "0.0");
					data.put("useTipScreen", "false");
					data.put("useTax", "false");
					data.put("lastDemoID", "0");
					store.commit();
				}
			}
		}
	}
	
	/**
	 * Built on the first call and reused afterwards, as are the other two shared instances.
	 */
	public static
	PersistentData GetUserSettings()
	{
		if(null == userSettings)
		{
			userSettings = new PersistentData(USER_SETTINGS_KEY);
		}
		
		return userSettings;
	}

	public static
	PersistentData GetProviderSettings()
	{
		if(null == providerSettings)
		{
			providerSettings = new PersistentData(PROVIDER_SETTINGS_KEY);
		}
		
		return providerSettings;
	}
	
	public static
	PersistentData sharedTransactionLog()
	{
		if(null == transactionLog)
		{
			transactionLog = new PersistentData(HISTORY_KEY);
		}
		
		return transactionLog;
	}

	
	/**
	 * Changes only the in-memory table and commits nothing.
	 */
	public
	void SetValue(String key, Object value)
	{
		if(data != null) {
			data.put(key, value);
		}
	}
	
	public
	Object GetData(String key)
	{
		return data.get(key);
	}
	
	/**
	 * Merges rather than replaces. Each non-null value overwrites its key, keys absent from
	 * save_data keep their values, and one commit then stores the result. A non-String key throws
	 * ClassCastException, and nothing happens when data is null.
	 */
	public void setContents(PFHashtable save_data)
	{
		synchronized (store) {

			if(data != null) {
				Enumeration keys = save_data.keys();
				while(keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					Object value = save_data.get(key);
					if(value != null) {
						SetValue(key, value);
					}
				}
				store.commit();
				DebugLog.Log("done", "");
			}
		}
	}
	
	/**
	 * Reloads data from the store, so later SetValue and GetData calls use the object the store
	 * returned.
	 */
	public
	PFHashtable getContents()
	{
		synchronized (store) {
			data = store.getContents();
			return data;
		}
	}
	
	public
	void DestroyAllContents()
	{
		synchronized (store) {
			store.DestroyAllContents();
		}
	}
	
	/**
	 * Static, so it works through the shared m_Storage and needs an instance to have been
	 * constructed first.
	 */
	public
	static
	void deleteContents(long key) {
		m_Storage.destroyPersistentObject(key);
	}
}
