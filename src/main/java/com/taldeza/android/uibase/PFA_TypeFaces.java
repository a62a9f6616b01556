/*
 * Caches Typeface objects loaded from app assets, so each font file is read once and then shared.
 * get maps a name to an asset path, loads the font on first use, and stores it in the given
 * PFA_TypeFaceData's m_Typeface.
 */
package com.taldeza.android.uibase;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Hashtable;

public class PFA_TypeFaces 
{
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static void get(Context context, String name, PFA_TypeFaceData typeFaceData) 
	{
		// Holding the lock over check, load and put stops two threads from loading the same path
		// at once.
		synchronized(cache)
		{

			// E.g. "Taldeza_B" becomes the cache key "fonts/Taldeza_B.ttf".
			String path = String.format("fonts/%s.ttf", name);
			if (!cache.containsKey(path)) 
			{
				AssetManager assets = context.getAssets();
				Typeface t = Typeface.createFromAsset(assets, path);
				cache.put(path, t);
			}
			
			typeFaceData.m_Typeface=cache.get(path);
		}
	}
}
