/*
 * Holds a black Paint whose typeface is loaded from an app asset, and draws strings with it. The
 * constructor loads the font named by fileName from the assets.
 */
package com.taldeza.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class PFA_Font 
{
	Paint m_Paint = new Paint();
	Typeface m_Typeface;
	
	public PFA_Font(String filePath, Context context, String fileName)
	{
		m_Paint.setColor(Color.BLACK);
		m_Typeface = Typeface.createFromAsset(context.getAssets(), fileName);
		m_Paint.setTypeface(m_Typeface);
	}
	
	void Draw(Canvas canvas, String msg, int x, int y)
	{
		// x and y are the origin that Canvas.drawText uses, with y on the text baseline.
		canvas.drawText(msg, x, y, m_Paint);
	}
}
