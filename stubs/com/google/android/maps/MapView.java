// Stand-in for the map add-on's MapView: a view that can be inflated from a layout and keeps the
// overlays and the controller the project gives it. It draws no map tiles.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
	private final List<Overlay> m_Overlays = new ArrayList<Overlay>();
	private final MapController m_Controller = new MapController();

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * apiKey is ignored here, whereas the add-on's MapView needs a valid key to fetch tiles.
	 */
	public MapView(Context context, String apiKey)
	{
		super(context);
	}

	public List<Overlay> getOverlays()
	{
		return m_Overlays;
	}

	public MapController getController()
	{
		return m_Controller;
	}

	public void setBuiltInZoomControls(boolean on)
	{
	}
}
