/*
 * An EditText that takes its font from the textfont styleable attributes and can keep the cursor
 * pinned to the end of its text. Every constructor runs init, which falls back to the "Taldeza"
 * font name and the "_B" style name when either attribute is missing or empty, then applies the
 * typeface resolved through PFA_TypeFaceData. onDraw reads the m_RestrictCursor flag, which
 * setRestrictCursor sets, before each draw.
 */
package com.taldeza.android.uibase;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

import com.taldeza.R;

public class PFA_EditText_Base extends EditText 
{
	String m_FontStyle;
	PFA_TypeFaceData m_Style;
	boolean m_RestrictCursor;

	@SuppressWarnings("unused")
	private static final String TAG = "PFA_EditText_Base";
	
	public PFA_EditText_Base(Context context) 
	{
        super(context);
        // Unlike the Button and TextView bases, the one-argument constructor here also runs init,
        // so the font is applied even without XML attributes.
        init(context, null);
    }

    public PFA_EditText_Base(Context ctx, AttributeSet attrs) 
    {
        super(ctx, attrs);
        init( ctx, attrs);
    }

    public PFA_EditText_Base(Context ctx, AttributeSet attrs, int defStyle) 
    {
        super(ctx, attrs, defStyle);
        init( ctx, attrs);
    }
    
    private void init(Context ctx, AttributeSet attrs)
    {
    	m_RestrictCursor = false;
    	
    	TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.textfont);
    	
    	String styleName = typedArray.getString(1);
		String fontName = typedArray.getString(0);

		if(fontName == null || fontName.isEmpty())
		{
			fontName="Taldeza";
		}
		if(styleName == null || styleName.isEmpty())
		{
			styleName="_B";
		}

		m_Style = new PFA_TypeFaceData(fontName, styleName);
		// Only the typeface is applied here; m_Style.m_StyleID is not passed, unlike the TextView
		// base.
		this.setTypeface(m_Style.m_Typeface);
		// Both strings are read before recycling, since the TypedArray must not be used after
		// recycle.
		typedArray.recycle();
    }

    /**
     * Both setSelection overrides pass straight through to EditText.
     */
    @Override
    public void setSelection(int start, int stop)
    {
    	super.setSelection(start, stop);
    }
    
    @Override
    public void setSelection(int index)
    {
    	super.setSelection(index);
    }
    
    @Override
    protected void onDraw( Canvas canvas )
    {
    	// if this object has flagged that we always want the cursor at the end of the text, enable that behavior here
    	if(m_RestrictCursor)
    		setSelection(this.getText().length());
    	
    	// When the flag is set, the selection is moved before drawing, so every frame puts the
    	// cursor at the end; e.g. text "12.5" gives index 4.
    	super.onDraw(canvas);
    }
    
	/**
	 * The change takes effect from the next onDraw.
	 */
	public void setRestrictCursor(boolean val)
	{
		m_RestrictCursor=val;
	}

}
