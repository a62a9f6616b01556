// Stand-in for the map add-on's MapController: keeps the zoom level and centre it is given.
package com.google.android.maps;

public class MapController
{
	private int m_Zoom;
	private GeoPoint m_Center;

	public void setZoom(int zoom)
	{
		m_Zoom = zoom;
	}

	public void setCenter(GeoPoint point)
	{
		m_Center = point;
	}
}
