/*
 * Central factory singleton that DebugLog and ApplicationDescriptor reach through GetInstance to
 * obtain platform objects. These include digests, persistent storage, history entries, dates,
 * logging, the network thread, HTTP helpers and their callbacks, and progress-dialog control. Each
 * factory method here returns null or does nothing. GetInstance hands back whatever m_Instance
 * currently holds, and only this class or a subclass can assign it because the field is protected.
 */
package com.taldeza.lib.abstracted.util;

import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PF_Date;
import com.taldeza.lib.abstracted.browser.PostData;
import com.taldeza.lib.abstracted.net.HttpPostHelper;
import com.taldeza.lib.abstracted.net.HttpPostHelperCallback;
import com.taldeza.lib.abstracted.net.NetworkThread;
import com.taldeza.lib.abstracted.system.ApplicationDescriptor;
import com.taldeza.lib.abstracted.system.PersistentObject;
import com.taldeza.lib.abstracted.system.PersistentStore;
import com.taldeza.lib.manager.HistoryEntry;

public class TypeFactory
{
	/**
	 * Returns null until m_Instance is assigned, so DebugLog.Log and
	 * ApplicationDescriptor.currentApplicationDescriptor throw NullPointerException if called
	 * before then.
	 */
	public static TypeFactory GetInstance()
	{
		return m_Instance;
	}
	
	public MD5Digest GetMD5Digest() { return null; }
	
	public NameValuePair GetNameValuePair(String name, String data) { return null; }
	
	public PersistentStore GetPersistentStore() { return null; }
	
	public PersistentObject GetPersistentObject(long key) { return null; }
	
	public HistoryEntry GetHistoryEntry(long key) { return null; }
	
	public ApplicationDescriptor GetApplicationDescriptor() { return null; }
	
	public SimpleDateFormat GetSimpleDateFormat(String format) { return null; }
	
	public PF_Date GetDate() { return null; }
	
	public DebugLog GetDebugLog() { return null; }
	
	/**
	 * The key is the persistent object's key, as PersistentData passes it; the returned table may
	 * be null.
	 */
	public PFHashtable CreateHashtable(long key) { return null; }
	
	public NetworkThread GetNetworkThread() { return null; }
	
	public ActivationCallback CreateActivationCallback() { return null; }
	
	public HttpPostHelper CreateHttpPostHelper(String address, PostData post) { return null; }
	
	public void ShowTransactionResultScreen() {}
	
	public HttpPostHelperCallback CreateActivationPostCallback(HttpPostHelper helper) { return null; }

	public HttpPostHelperCallback CreateTransactionCallback(HttpPostHelper helper) { return null; }
	
	public void ShowProgressDialog(String title, String text) {}
	public void DismissProgressDialog() {}
	
	protected TypeFactory()
	{
		m_Instance = null;
	}
	
	/**
	 * Shared instance returned by GetInstance. It starts as null and is protected so that a
	 * subclass can store itself here.
	 */
	protected static TypeFactory m_Instance = null;
}
