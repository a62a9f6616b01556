package com.taldeza.android.ui;

import android.view.View;
import android.widget.TextView;

import com.taldeza.TaldeZaAndroidActivity;

/** This class implements the behaviour for the Clear button on the Tip screen */
//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
public class PFA_TipScreenClearButton extends PFA_NextScreenButton
{
	/** We need to touch the text view in order to clear the values and defaulting it back to zero */
	TextView m_TextView;
	
	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	/** This method creates a New instance of the Clear button and looks up the text view it clears */
	public PFA_TipScreenClearButton(int a_ButtonID, int a_TextID) 
	{
		super(a_ButtonID);
		
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

		// The text view is looked up once here, so it must already exist when the button is
		// constructed.
		m_TextView = (TextView)app.FindView(a_TextID);
	}

	//-------------------------------------------------------------------------
	/** 
	 * This method gets called when the Clear button is pressed. We reset the text 
	 * field back to zero
	 */
	@Override
	public void onClick(View view)
	{
		TaldeZaAndroidActivity.GetInstance();
		
		// The field is reset to Float.toString of zero, which displays "0.0".
		Float f = new Float(0.00);
		m_TextView.setText(f.toString());
	}
}
