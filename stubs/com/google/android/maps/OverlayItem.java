// Stand-in for the map add-on's OverlayItem: a marked point. The title and snippet are only
// shown by the real add-on, so they are not kept.
package com.google.android.maps;

public class OverlayItem
{
	private final GeoPoint m_Point;

	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		m_Point = point;
	}

	public GeoPoint getPoint()
	{
		return m_Point;
	}
}
