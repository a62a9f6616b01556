// Stand-in for the map add-on's MapController: it would zoom and move the map; the stand-in map
// draws no tiles, so there is nothing to move.
package com.google.android.maps;

public class MapController
{
	/**
	 * Both controller calls are ignored here, whereas the add-on zooms the map and centres it on
	 * the point.
	 */
	public void setZoom(int zoom)
	{
	}

	public void setCenter(GeoPoint point)
	{
	}
}
