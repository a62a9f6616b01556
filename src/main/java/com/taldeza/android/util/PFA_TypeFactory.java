/*
 * Android implementation of the shared TypeFactory: each Get or Create method returns the
 * Android-backed class for an abstract library type, some as shared singletons and others new on
 * every call. GetInstance lazily makes the one factory instance. The class also keeps static UI
 * state, the current Activity and one progress dialog. SetCurrentActivity must be called before
 * ShowProgressDialog, because the dialog is shown on that activity.
 */
package com.taldeza.android.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.taldeza.PFA_ApplicationDescriptor;
import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.android.net.PFA_ActivationPostCallback;
import com.taldeza.android.net.PFA_HttpPost;
import com.taldeza.android.net.PFA_NetworkThread;
import com.taldeza.android.net.PFA_TransactionCallback;
import com.taldeza.android.ui.PFA_StringPersistentObject;
import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PF_Date;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.browser.PostData;
import com.taldeza.lib.abstracted.net.HttpPostHelper;
import com.taldeza.lib.abstracted.net.HttpPostHelperCallback;
import com.taldeza.lib.abstracted.net.NetworkThread;
import com.taldeza.lib.abstracted.system.ApplicationDescriptor;
import com.taldeza.lib.abstracted.system.PersistentObject;
import com.taldeza.lib.abstracted.system.PersistentStore;
import com.taldeza.lib.abstracted.util.ActivationCallback;
import com.taldeza.lib.abstracted.util.MD5Digest;
import com.taldeza.lib.abstracted.util.NameValuePair;
import com.taldeza.lib.abstracted.util.SimpleDateFormat;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.HistoryEntry;

public class PFA_TypeFactory extends TypeFactory
{
    /**
     * The one progress dialog this factory tracks. Each ShowProgressDialog call replaces it, and
     * it stays set after dismissal, so the isShowing check guards against dismissing it twice.
     */
    private static ProgressDialog pgDialog;
    static PFA_DebugLog m_DebugLog = null;
    /**
     * Activity that progress dialogs attach to. It is static, so every caller shares it, and it
     * stays null until SetCurrentActivity is called.
     */
    static Activity m_CurrentActivity;

    public PFA_TypeFactory()
    {
        // Do nothing
    }

    /**
     * Creates the instance lazily into the m_Instance field inherited from TypeFactory, then
     * returns that same object on later calls.
     */
    public static TypeFactory GetInstance()
    {

        if (m_Instance == null) {
        
            m_Instance = new PFA_TypeFactory();
        
        }

        return m_Instance;
    }

    public MD5Digest GetMD5Digest()
    {
        return new PFA_MD5Digest();
    }

    public NameValuePair GetNameValuePair( String name, String value )
    {
        return new PFA_NameValuePair(name, value);
    }

    public PersistentStore GetPersistentStore()
    {
        return PFA_PersistentStorage.GetInstance();
    }

    /**
     * The history key maps to one shared object, while any other key gets a new string-backed
     * object on every call.
     */
    public PersistentObject GetPersistentObject( long key )
    {
        if( key == PersistentData.HISTORY_KEY )
        {
            // History Manager persistent object
            return PFA_HistoryEntryPersistentObject.GetInstance();
        }
        // Generic persistent object
        return new PFA_StringPersistentObject(key);
    }

    public HistoryEntry GetHistoryEntry( long key )
    {
    	return PFA_HistoryEntry.GetEntry(key);
    }

    public ApplicationDescriptor GetApplicationDescriptor()
    {
        return PFA_ApplicationDescriptor.currentApplicationDescriptor();
    }
    
    public SimpleDateFormat GetSimpleDateFormat( String format )
    {
        return new PFA_SimpleDateFormat(format);
    }

    public PF_Date GetDate()
    {
        return new PFA_Date();
    }


    /**
     * Lazily creates one debug log and keeps it in a static field, so all factory instances share
     * it.
     */
    public PFA_DebugLog GetDebugLog()
    {
        if(m_DebugLog == null)
        {
            m_DebugLog = new PFA_DebugLog();
        }
        return m_DebugLog;
    }

    /**
     * Chooses the table type by the same key split as GetPersistentObject, so history data gets
     * history-entry tables and every other key gets string tables.
     */
    public PFHashtable CreateHashtable( long key )
    {
        if(key == PersistentData.HISTORY_KEY )
        {
            // History Manager persistent object
            return new PFA_HistoryEntryHashtable();
        }
        else
        {
            return new PFA_StringHashtable();
        }
    }

    public NetworkThread GetNetworkThread()
    {
        return PFA_NetworkThread.GetInstance();
    }

    public ActivationCallback CreateActivationCallback()
    {
        return new PFA_ActivationCallback();
    }

    public HttpPostHelper CreateHttpPostHelper( String url, PostData post_data )
    {
        return new PFA_HttpPost(url, post_data);
    }

	@Override
	public void ShowTransactionResultScreen() {
		TaldeZaAndroidActivity.GetInstance().ShowTransactionResultScreen();
	}

	@Override
	public HttpPostHelperCallback CreateActivationPostCallback(HttpPostHelper post) {
		return new PFA_ActivationPostCallback(post);
	}

	@Override
	public HttpPostHelperCallback CreateTransactionCallback(HttpPostHelper post) {
		return new PFA_TransactionCallback(post);
	}
	
	public static void SetCurrentActivity(Activity activity)
	{
		m_CurrentActivity = activity;
	}
	
	public static Activity GetCurrentActivity()
	{
		return m_CurrentActivity;
	}

	/**
	 * A dialog that is still showing is dismissed before the new one replaces the field, so a
	 * visible dialog is not lost from tracking.
	 */
	@Override
	public void ShowProgressDialog(String title, String message) {
		if(pgDialog != null)
			if(pgDialog.isShowing())
				pgDialog.dismiss();
		
		pgDialog = ProgressDialog.show(m_CurrentActivity, title, message);
	}

	@Override
	public void DismissProgressDialog() {
		if(pgDialog != null)
			if(pgDialog.isShowing())
				pgDialog.dismiss();
		
	}
	
}
