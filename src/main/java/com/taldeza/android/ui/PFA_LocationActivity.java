package com.taldeza.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.android.util.PFA_LocationManager;
import com.taldeza.android.util.PFA_TypeFactory;
import com.taldeza.lib.manager.HistoryEntry;

/**
 * Class for derived Activities that will have access to location data.
 *
 */
public abstract class PFA_LocationActivity extends Activity
{
	protected Location                  m_Location = null;		   // instance var for location
	protected boolean                   m_UseLocation = true;      // boolean for using location
	
	private AlertDialog                 m_Dialog;				   // AlertDialog Message box
	private PFA_TransactionHistoryEntryDetailsScreen m_EntryDetailsScreen;
	private PFA_TransactionResultsScreen m_ResultsScreen;

	/**
	 * Static, so one entry is shared by every activity derived from this class.
	 */
	protected static HistoryEntry       m_HistoryEntry = null;     // History entry for metadata support.
	private static boolean 				m_wasExternalLaunch = false; // Storage for launch type

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
	
        TaldeZaAndroidActivity.NotifyEnteredActivity();
        
		Init();
	}
	
	/**
	 * Initializes the LocationManager.
	 * Calls DerivedInit before establishing location.
	 */
	private void Init()
	{
		PFA_TypeFactory factory = (PFA_TypeFactory)PFA_TypeFactory.GetInstance();
		// Registered before any location call or derived init, so both run with this activity
		// current.
		PFA_TypeFactory.SetCurrentActivity(this);
		
		// Called early only to start acquisition. The result is ignored here and fetched again in
		// EstablishLocation.
		PFA_LocationManager.GetInstance(this).GetLocation(); // force startup of gps signal acquisition
		
		// call derived class one-off init code
		DerivedInit();
		
		// estalish the location var
		EstablishLocation();
	}
	
	/**
	 * Derived class can perform it's own init code here.
	 */
	protected abstract void DerivedInit();

	/** 
	 * Asks GPS module for location data.
	 * @return Location
	 */
	protected Location EstablishLocation()
	{
		// When location can't be used, the previous m_Location (initially null) is kept and
		// returned.
		if (CanUseLocation())
			m_Location = PFA_LocationManager.GetInstance(this).GetLocation();
		return m_Location;
	}

	/**
	 * Get the Location value.
	 * Used by derived classes to access the m_Location.
	 * @return
	 */
	public Location GetLocation()
	{
		return m_Location;
	}

	/**
	 * Checks to see if the AirplaneModeOn setting is on or off.
	 * @return boolean
	 */
	public boolean IsAirplaneModeEnabled()
	{
		boolean rv = false;
		// A missing setting reads as 0, which means off.
		int on = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		if (on > 0) {
			rv = true;
		}
		return rv;
		
	}

	/**
	 * Checks to see if device is connected to a network.
	 * @return boolean
	 */
	public boolean IsConnectedToNetwork()
	{
		//initially set the boolean use location to true
		m_UseLocation = true;

		boolean rv = false;

		ConnectivityManager connectivity_manager =
			(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info[] = connectivity_manager.getAllNetworkInfo();
		
		for (int i=0; i<info.length; i++)
		{
			// Any one connected network is enough. An empty array gives false.
			if (info[i].isConnected()) rv = true;
		}

		return rv;
	}
	
	/**
	 * Returns whether location can be used: GPS is enabled, there is a
	 * network connection and Airplane Mode is off.
	 * @return
	 */
	public boolean CanUseLocation()
	{
		// Must run first: it resets m_UseLocation to true before the checks below can clear it.
		boolean use_location = IsConnectedToNetwork();

		if (!PFA_LocationManager.GetInstance(this).IsGpsEnabled())
		{
			 m_UseLocation = false;
		}

		// is not connected to network or is in airplane mode.
		if (!use_location || IsAirplaneModeEnabled()) 
		{
			m_UseLocation = false;
		}
		return m_UseLocation;
	}

	/**
	 * Set history entry for meta data support.
	 * @param entry
	 */
	public static void SetHistoryEntry(HistoryEntry entry)
	{
		m_HistoryEntry = entry;
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Sends message to handler to initialize the current history entry.
	 * Sends a message out from here.
	 */
	protected void InitTransactionDetailsScreen() 
	{
		RequestScreenChangeMessage(TaldeZaAndroidActivity.e_TransactionEntryDetailsScreen);
	}

	/**
	 * Sends message to handler to initialize the transaction results screen.
	 */
	public void InitTransactionResultsScreen() 
	{
		RequestScreenChangeMessage(TaldeZaAndroidActivity.e_TransactionResultScreen);
	}

	/**
	 * Requests a change to the screen identified by the message.
	 * Implemented by the derived activity.
	 * @param msg
	 */
	public abstract void RequestScreenChangeMessage(int msg);

	/**
	 * get the wasExternalLaunch boolean
	 * @return
	 */
	public static boolean WasExternalLaunch()
	{
		return m_wasExternalLaunch;
	}
}
