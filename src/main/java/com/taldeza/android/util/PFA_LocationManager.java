/*
 * Supplies the device's last known location through a single instance built on the first
 * GetInstance. The first GetLocation fetches the system LocationManager, seeds the stored location
 * from the enabled providers in turn and registers the listener for updates on them. Later calls
 * just return the latest stored location, which the listener keeps current. A null location is
 * never stored by the listener, so once a fix exists it stays until replaced.
 */
package com.taldeza.android.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class PFA_LocationManager
{
	private static PFA_LocationManager m_Instance;
	/**
	 * Static, so it is shared by every caller of the instance.
	 */
	private static Location m_LastLocation = null;
	private String m_Location = new String();
	private Context m_Context;
	private LocationManager m_LocationManager;

	//***********************************************************************************
	private PFA_LocationManager(Context context)
	{
		m_Context = context;
		GetLocation();
	}

	//***********************************************************************************
	public static PFA_LocationManager GetInstance(Context context)
	{
		if( m_Instance == null )
		{
			// The context is kept only from this first call; contexts passed later are ignored.
			m_Instance = new PFA_LocationManager(context);
		}

		return (m_Instance);
	}

	//***********************************************************************************
	public Location GetLocation()
	{
		// Runs once: after that the manager is non-null and every later call goes straight to the
		// return.
		if( m_LocationManager == null )
		{
			m_LocationManager = (LocationManager)m_Context.getSystemService(Context.LOCATION_SERVICE);

			// Location provider criteria
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			// Try each enabled provider until one has a last known location
			final List<String> providers = m_LocationManager.getProviders(true);
			for( int i = 0; i < providers.size(); i++ )
			{
				final String provider = providers.get(i);
				if( provider != null )
				{

					m_LastLocation = m_LocationManager.getLastKnownLocation(provider);
					UpdateWithNewLocation(m_LastLocation);

					// Updates arrive no more often than every 45000 ms and only after a move of 5
					// metres; providers tried before the one with a fix stay registered too.
					m_LocationManager.requestLocationUpdates(provider, 45000, 5, locationListener);
					
					if( null != m_LastLocation )
					{
						break;
					}
				}
			}
		}

		return (m_LastLocation);
	}

	// listener for location update
	private final LocationListener locationListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			UpdateWithNewLocation(location);
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onProviderDisabled(String provider)
		{
			// UpdateWithNewLocation ignores null, so losing a provider leaves the last fix in
			// place.
			UpdateWithNewLocation(null);
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};

	// update the location and save it as m_LastLocation
	private void UpdateWithNewLocation(Location location)
	{
		if( location != null )
		{
			m_LastLocation = location;
		}
	}

	//***********************************************************************************
	public boolean IsGpsEnabled()
	{
		// Depends on m_LocationManager, which the constructor's GetLocation call has set.
		return (m_LocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	} // End: public boolean IsGpsEnabled()
} // End: public class PFA_LocationManager
