/*
 * Keeps the items added for a map in the order they were added, so getItem(0) is the first one
 * added; the constructor keeps neither of its arguments.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map overlay that keeps the items marked on a map. The marker image is for the map to draw them
 * with; the map draws no tiles here, so it is not kept.
 */
public class PFA_ItemizedMapOverlay extends Overlay
{
	private ArrayList<OverlayItem> m_Items = new ArrayList<OverlayItem>();

	public PFA_ItemizedMapOverlay(Drawable marker, Context context)
	{
	}

	public void addOverlay(OverlayItem item)
	{
		m_Items.add(item);
	}

	/**
	 * Throws IndexOutOfBoundsException when i is negative or not below the number of items added.
	 */
	public OverlayItem getItem(int i)
	{
		return m_Items.get(i);
	}
}
