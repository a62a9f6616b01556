/*
 * Shows a transaction's result or its stored details on one layout, with a map marker. onCreate
 * calls Init. Init reads an optional "screen_type" extra and the app's current history entry, then
 * builds one of two screens. The results screen may warn about a decline and then pins the
 * device's location if location can be used. The details screen pins the entry's stored
 * coordinates. For an external launch, ReturnResult packs the last transaction's data into the
 * activity result before finishing. The static external-launch flag is shared with other screens,
 * and ReturnResult clears it.
 */
package com.taldeza.android.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.android.util.PFA_LocationManager;
import com.taldeza.lib.PFResponse;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.PFTransactionType;
import com.taldeza.lib.manager.provider.ProviderUtilities;

import java.util.List;
import java.util.Locale;

public class PFA_MapActivity extends MapActivity
{
	/**
	 * Looked up from R.id.mapview by EstablishLocation or AddMarker(Double, Double). The content
	 * view is set only inside the Init paths, so it can't be looked up any earlier.
	 */
	protected MapView 	m_MapView; 
	/**
	 * Last fix read by EstablishLocation. It stays null when location can't be used or no fix is
	 * available, and GetLocation returns it as it is.
	 */
	protected Location	m_Location						= null;
	/**
	 * Holds the result of the last CanUseLocation check. IsConnectedToNetwork resets it to true,
	 * so each check starts from true and only the GPS, network and airplane-mode tests can clear
	 * it.
	 */
	protected boolean 	m_UseLocation	= true;

	/**
	 * Static, so SetHistoryEntry works before the activity exists. Init replaces it with
	 * TaldeZaAndroidActivity.GetHistoryEntry() on every create.
	 */
	protected static HistoryEntry 				m_HistoryEntry = null;

	private AlertDialog               			m_Dialog;	
/**
 * Static, so the value outlives one instance and other screens can read or set it.
 * InitTransactionResultsScreen copies it from TaldeZaAndroidActivity.m_WasLaunchedFromExternal,
 * and ReturnResult clears it once used.
 */
private static boolean					m_wasExternalLaunch	= false;
	/**
	 * The details view inside the layout. onKeyDown sends back-key events to it and falls back to
	 * default handling while it is null.
	 */
	private PFA_TransactionHistoryEntryDetailsScreen	m_EntryDetailsScreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Init();		
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onPause()
	{
		if (!isFinishing()) 
		 {
		}

		super.onPause();
	}
	
	/**
	 * Sets the activity result and finishes. For an external launch, the result Intent carries the
	 * last transaction as string extras; otherwise the result is RESULT_OK with no data.
	 */
	public void ReturnResult()
	{
		Intent i;
		
		if (m_wasExternalLaunch)
		{
			m_wasExternalLaunch = false;

			String callback = TaldeZaAndroidActivity.GetExternalCallBack();
			
			// A callback of zero or one characters counts as absent and gives an Intent with no
			// action. Any longer callback string becomes the Intent action.
			if ( (callback == null) || (callback.length() <= 1) )
			{
				i = new Intent();
			}
			else
			{
				i = new Intent(callback); 
			}
		
	        // The extras describe the most recent transaction held by RequestManager, not
	        // m_HistoryEntry.
	        PFTransactionData trans_data =  RequestManager.GetInstance().getLastTransactionData();
	        
	        // Amounts are sent as strings with two decimals, so 12.5 becomes "12.50".
	        // Locale.US keeps the decimal separator a dot whatever the device's locale.
	        i.putExtra("pf_amount", String.format(Locale.US, "%.02f", trans_data.getAmount()));
	        i.putExtra("pf_tax", String.format(Locale.US, "%.02f", trans_data.getTax()));
	        i.putExtra("pf_tip", String.format(Locale.US, "%.02f", trans_data.getTip()));
	        i.putExtra("pf_total", String.format(Locale.US, "%.02f", trans_data.getTotal()));
	        
	        i.putExtra("pf_description", trans_data.getDescription());
	        i.putExtra("pf_masked_card", trans_data.getMaskedCardNumber());
	        i.putExtra("pf_transaction_id", trans_data.getTransactionIdStr());
	        i.putExtra("pf_result", trans_data.getTransactionResultString());
	        i.putExtra("pf_merchant_name", trans_data.getMerchantName());
	
	        // The timestamp uses a year-month-day, 24-hour, minute-precision pattern and goes
	        // through the library's local formatter.
	        String date = TypeFactory.GetInstance().GetSimpleDateFormat("yyyy-MM-dd HH:mm")
	        		.formatLocal(trans_data.getDateTime());
	        i.putExtra("pf_timestamp", date);
	        
	        // The transaction type's value indexes transactionTypeToString, so it must lie within
	        // that array.
	        i.putExtra("pf_transaction_type", PFTransactionType.transactionTypeToString[trans_data.getTransactionType().getValue()]);
			
			if (getParent() == null)
				setResult(RESULT_OK, i);
			
			if ( (callback == null) || (callback.length() <= 1) )
			{
				try {
					setResult(RESULT_OK, i);
				} catch (ActivityNotFoundException e) {
					setResult(RESULT_OK, i);
				}
			}
			else setResult(RESULT_OK, i);
		}
		else
		{
			setResult(RESULT_OK, null);
		}
	
		// Finishing hands the result just set back to the activity that started this one.
		this.finish();
	}
	
	@Override
	public void finish()
	{
		super.finish();
	}
	
	/**
	 * Defaults to the results screen. It always replaces m_HistoryEntry with the app's current
	 * entry before either screen reads it.
	 */
	private void Init()
	{
		String screen_type = "results_screen";
		
        Intent intent = getIntent();
        
        if (intent != null)
        {
			Bundle passedParams = getIntent().getExtras();
			
			//The calling activity can pass the screen type along
			if (passedParams != null)
			{
				String passed_type = passedParams.getString("screen_type");
				
				if (passed_type != null)
					screen_type = passed_type;
			}
        }
    	
        m_HistoryEntry = TaldeZaAndroidActivity.GetHistoryEntry();

        // The comparison is exact and case-sensitive, so any other value, including a differently
        // spelled one, leads to the details screen.
        if (screen_type.contentEquals("results_screen"))
        	InitTransactionResultsScreen();
        else InitTransactionDetailsScreen();
	}
	
	/**
	 * If CanUseLocation allows it, reads a fix and pins it; otherwise it hides the map. Returns
	 * m_Location, which can be null.
	 */
	protected Location EstablishLocation()
	{
		PFA_LocationManager.GetInstance(this).GetLocation();

		m_MapView = (MapView) findViewById(R.id.mapview);

		//If turned off, or don't have a datalink then launch
		//map sans location
		if ( CanUseLocation() )
		{
			m_Location = PFA_LocationManager.GetInstance(this).GetLocation();
			
			if ( (m_Location != null) && (m_MapView != null) ) 
			{
				// Zoom controls are turned off; AddMarker then sets a fixed zoom of 17.
				m_MapView.setBuiltInZoomControls(false);
				AddMarker(m_MapView, m_Location.getLatitude(), 
						m_Location.getLongitude());
			}
		}
		else
		{
			// INVISIBLE rather than GONE keeps the map's space in the layout.
			m_MapView.setVisibility(View.INVISIBLE);
		}
		
		return m_Location;
	}
	
	/**
	 * Overload for the details path, where the map view has not yet been looked up.
	 */
	public void AddMarker(Double latitude, Double longitude)
	{
		if (m_MapView == null)
			m_MapView = (MapView) findViewById(R.id.mapview);
		
		AddMarker(m_MapView, latitude, longitude);
	}
	
	/**
	 * Each call adds a new overlay holding one marker, so repeated calls stack markers. The map is
	 * then centred on the newest point.
	 */
	public void AddMarker(MapView map_view, Double latitude, Double longitude)
	{
		
		List<Overlay> mapOverlays = map_view.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.androidmarker);
		PFA_ItemizedMapOverlay itemizedoverlay = new PFA_ItemizedMapOverlay(drawable, this);
		
		String lat = latitude.toString();
		String longitude_string = longitude.toString();
		
		// GeoPoint takes microdegrees as ints. For example, 43.5123456 × 1E6 = 43512345.6, and the
		// cast truncates it to 43512345.
		GeoPoint point = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
		// The marker text is the raw coordinates separated by a space, for example "43.5 -79.4".
		OverlayItem overlayitem = new OverlayItem(point, "Location", 
				lat + " " + longitude_string); 
		
		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay);
		
		m_MapView.getController().setZoom(17);
		m_MapView.getController().setCenter(point);

		if (m_MapView == null)
			m_MapView = new MapView(this, "YOUR_MAPS_API_KEY");
	}
		
	@Override
	protected boolean isRouteDisplayed() 
	{
		return false;
	}
	
	public Location GetLocation()
	{
		return m_Location;
	}
	
	/**
	 * Reads the global airplane-mode setting. A missing setting counts as 0, which is off.
	 */
	public boolean IsAirplaneModeEnabled()
	{
		boolean enabled = false;
		
        enabled = Settings.System.getInt( getContentResolver(),  
                Settings.System.AIRPLANE_MODE_ON, 0) > 0;         

        return enabled;
    }

	/**
	 * Returns true if any network that ConnectivityManager reports is connected. It also resets
	 * m_UseLocation to true as the starting point for CanUseLocation.
	 */
	public boolean IsConnectedToNetwork()
	{		
		boolean connected = false;
		
		m_UseLocation = true;
		
        ConnectivityManager cManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] info = cManager.getAllNetworkInfo();
        
        for (NetworkInfo i : info)
        {
            if (i.isConnected())
            {
                connected = true;
            }
        }
        
        return connected;
	}
	
	/**
	 * Location is usable only when GPS is enabled, some network is connected and airplane mode is
	 * off; any failing test leaves m_UseLocation false. For example, GPS on, Wi-Fi connected and
	 * airplane mode off gives true; turning GPS off gives false.
	 */
	public boolean CanUseLocation()
	{
		boolean connected = IsConnectedToNetwork();
		
		//Start by seeing if user has GPS turned on.
		//If not then no point in going to all the
		//APIs
		if (!PFA_LocationManager.GetInstance(this).IsGpsEnabled())
			m_UseLocation = false;
		
		if ( (!connected) ||
				(IsAirplaneModeEnabled()) )
		{
        	m_UseLocation = false;
		}
		
		return m_UseLocation;
	}
	
	public static void SetHistoryEntry(HistoryEntry entry)
	{
		m_HistoryEntry = entry;
	}
	
	@Override
    public void onResume() 
    {
    	super.onResume();
    }
	
	/**
	 * Needs a non-null m_HistoryEntry. The map is pinned only when the entry has both coordinates,
	 * and the device location is not used.
	 */
	protected void InitTransactionDetailsScreen()
	{
		setContentView(R.layout.transaction_history_entry_details);

		m_EntryDetailsScreen = (PFA_TransactionHistoryEntryDetailsScreen) findViewById(R.id.TransactionHistoryDetailsScreen);
		// The third argument is false here and true on the results screen; otherwise the two
		// screens share this layout and view.
		m_EntryDetailsScreen.InitControls(this, m_HistoryEntry, false);

		//Show the map
		if ( (m_HistoryEntry.GetLatitude() != null) && (m_HistoryEntry.GetLongitude() != null) )
		{
			AddMarker(m_HistoryEntry.GetLatitude(), m_HistoryEntry.GetLongitude());
		}
	}
	
	/**
	 * Copies the app's external-launch flag, builds the shared layout with the third InitControls
	 * argument true, warns about a decline, then sets up the map from the device location.
	 */
	public void InitTransactionResultsScreen()
	{
		if (TaldeZaAndroidActivity.m_WasLaunchedFromExternal)
			m_wasExternalLaunch = true;
		else m_wasExternalLaunch = false;

		setContentView(R.layout.transaction_history_entry_details);
		m_EntryDetailsScreen = (PFA_TransactionHistoryEntryDetailsScreen) findViewById(R.id.TransactionHistoryDetailsScreen);
		
		m_EntryDetailsScreen.InitControls(this, m_HistoryEntry, true);
		
		//Warn the user about a declined transaction
		if (m_EntryDetailsScreen.WasDeclinedTransaction())
        {
		    RequestManager requestManager = RequestManager.GetInstance();
		    PFTransactionData trans_data =  requestManager.getLastTransactionData();
		    // The title is the display name of the transaction type followed by a space and the
		    // Declined string.
		    String titleStr = PFTransactionType.transactionTypeToStringDisplay[trans_data.getTransactionType().getValue()];
		    titleStr += (" " + getString(R.string.Declined));
        
            // Parses the last raw response. Its message, when present, replaces the generic
            // declined warning.
            PFResponse response = ProviderUtilities.parseResponseString(requestManager.GetLastResponseString(), 
            		"MESSAGE", "TRANS_ID", "AUTH_CODE");
            
            String raw_message = null;
			if (response != null)
			{
				raw_message = response.getRawMessage();
			}
			
		    Resources res = getResources();
		
				m_Dialog = new AlertDialog.Builder(this).create();
		        m_Dialog.setTitle(titleStr);
		        
		        if (raw_message != null)
		        	m_Dialog.setMessage(raw_message);
		        else m_Dialog.setMessage(res.getString(R.string.declinedWarning));
		        
		        // The listener dismisses the dialog and clears m_Dialog, so no reference to a
		        // closed dialog is kept.
		        m_Dialog.setButton("OK", new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int id) 
		            {
		                m_Dialog.dismiss();
		                m_Dialog = null;
		            }
		        });
		
            m_Dialog.show();
        }
		
		// Runs after show() returns, so the map is set up while the warning is on screen.
		EstablishLocation();
	}
	
	/**
	 * Any back-key event goes to the details screen, which decides the return value. Other keys,
	 * and every key while no details screen exists, get default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean value;
		
		if (m_EntryDetailsScreen != null)
		{
			if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() >= 0) )
		    {
		    	value = m_EntryDetailsScreen.OnBackButton(keyCode, event);
		    }
		    else if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) )
		    {
		    	value = m_EntryDetailsScreen.OnBackButton(keyCode, event);
		
		    }
		    else
		    {
		        //Allow others to deal with it
		        value = super.onKeyDown(keyCode, event);
		    }
		}
		else
			value = super.onKeyDown(keyCode, event);
		
		return value;
    }
	
	/**
	 * Static accessors let other screens read or set the flag without an instance.
	 */
	public static boolean WasExternalLaunch()
	{
		return m_wasExternalLaunch;
	}

	public static void SetExternalLaunch(boolean was_it)
	{
		m_wasExternalLaunch = was_it;
	}
}
