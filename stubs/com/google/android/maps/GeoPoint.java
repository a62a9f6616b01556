// Stand-in for the map add-on's GeoPoint: a position in microdegrees.
package com.google.android.maps;

public class GeoPoint
{
	private final int m_LatitudeE6;
	private final int m_LongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6)
	{
		m_LatitudeE6 = latitudeE6;
		m_LongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6()
	{
		return m_LatitudeE6;
	}

	public int getLongitudeE6()
	{
		return m_LongitudeE6;
	}
}
