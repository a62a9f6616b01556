package com.taldeza.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map overlay that keeps the items marked on a map, each shown with the given marker image.
 */
public class PFA_ItemizedMapOverlay extends Overlay
{
	private ArrayList<OverlayItem> m_Items = new ArrayList<OverlayItem>();
	private Drawable m_Marker;
	private Context m_Context;

	public PFA_ItemizedMapOverlay(Drawable marker, Context context)
	{
		m_Marker = marker;
		m_Context = context;
	}

	public void addOverlay(OverlayItem item)
	{
		m_Items.add(item);
	}

	public OverlayItem getItem(int i)
	{
		return m_Items.get(i);
	}

	public int size()
	{
		return m_Items.size();
	}
}
