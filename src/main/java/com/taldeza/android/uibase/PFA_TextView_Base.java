/*
 * A TextView whose font comes from the textfont styleable attributes, falling back to the
 * "Taldeza" font name when none is given. The two attribute-taking constructors call init, which
 * builds a PFA_TypeFaceData from the font and style names and applies both its typeface and its
 * style id. The one-argument constructor leaves the platform font in place.
 */
package com.taldeza.android.uibase;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taldeza.R;

public class PFA_TextView_Base extends TextView
{
	boolean m_RestrictCursor = false;
	String m_FontStyle = "_R";
	PFA_TypeFaceData m_Style = null;
	@SuppressWarnings("unused")
	private static final String TAG = "PFA_TextView_Base";
	
	public PFA_TextView_Base(Context context)
	{
		super(context);
	}

	public PFA_TextView_Base( Context ctx, AttributeSet attrs, int defStyle )
	{
		super( ctx, attrs, defStyle );
		init( ctx, attrs);
	}

	public PFA_TextView_Base( Context ctx, AttributeSet attrs )
	{
		super( ctx, attrs );
		init( ctx, attrs);
	}
	
	private void init(Context ctx, AttributeSet attrs)
	{
		m_RestrictCursor = false;
		TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.textfont);
		
		String fontName = typedArray.getString(0);
		String styleName = typedArray.getString(1);
		
		if(fontName == null || fontName.isEmpty())
		{
			// use default font
			fontName="Taldeza";
		}
		m_Style = new PFA_TypeFaceData(fontName, styleName);
		// Passing m_StyleID lets the view apply the bold or italic flag along with the loaded font
		// file.
		this.setTypeface(m_Style.m_Typeface, m_Style.m_StyleID);
		
		// Recycled only after both attribute strings have been read.
		typedArray.recycle();

	} // end init() ----------------------------------------
}
