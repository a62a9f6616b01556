package com.taldeza.android.uibase;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.taldeza.R;

public class PFA_Button_Base extends Button
{
	String m_FontStyle = "_R";
	PFA_TypeFaceData m_Style = null;
	@SuppressWarnings("unused")
	private static final String TAG = "PFA_Button_Base";
	
	/**
	 * Built in code, the button skips init, keeps the default typeface and leaves m_Style null.
	 */
	public PFA_Button_Base(Context context)
	{
		super(context);
	}

	public PFA_Button_Base( Context ctx, AttributeSet attrs, int defStyle )
	{
		super( ctx, attrs, defStyle );
		init( ctx, attrs);
	}

	public PFA_Button_Base( Context ctx, AttributeSet attrs )
	{
		super( ctx, attrs );
		init( ctx, attrs);
	}
	
	private void init(Context ctx, AttributeSet attrs)
	{
		// Index 0 of textfont is the font name and index 1 the style; a missing or empty font name
		// falls back to "Taldeza".
		TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.textfont);
		
		String fontName = typedArray.getString(0);
		String styleName = typedArray.getString(1);
		
		if(fontName == null || fontName.isEmpty())
		{
			// use default font
			fontName="Taldeza";
		}
		m_Style = new PFA_TypeFaceData(fontName, styleName);
		this.setTypeface(m_Style.m_Typeface, m_Style.m_StyleID);
		
		typedArray.recycle();

	} // end init() ----------------------------------------
}
