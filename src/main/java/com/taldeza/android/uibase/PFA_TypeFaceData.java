package com.taldeza.android.uibase;

import android.graphics.Typeface;

import com.taldeza.TaldeZaAndroidActivity;

public class PFA_TypeFaceData
{
	// style suffix appended to the font name
	String m_StyleName = "_R";

	// font style id
	int m_StyleID = 0;
	
	Typeface m_Typeface = null;
	
	String m_FontName = "Taldeza";
	
	public PFA_TypeFaceData()
	{
		
	}
	
	/**
	 * Builds the asset name by appending a style suffix, e.g. "Taldeza" with "bold" gives
	 * "Taldeza_B", loaded from fonts/Taldeza_B.ttf.
	 */
	public PFA_TypeFaceData(String fontName, String styleName)
	{
		initTypefaceStyle(fontName, styleName);
	}
	
	private void initTypefaceStyle(String fontName, String styleName)
	{
		// set font style
		if(styleName != null && styleName != "")
		{
			// Names match case-insensitively; an unrecognised name keeps the "_R" and 0 defaults.
			if(styleName.equalsIgnoreCase("italic") )
			{
				m_StyleName = "_I";
				m_StyleID = Typeface.ITALIC;
			}
			else if(styleName.equalsIgnoreCase("bold"))
			{
				m_StyleName = "_B";
				m_StyleID = Typeface.BOLD;
			}
			else if(styleName.equalsIgnoreCase("boldItalic"))
			{
				m_StyleName = "_BI";
				m_StyleID = Typeface.BOLD_ITALIC;
			}
		}
		else // use regular if no style is given
		{
			m_StyleName = "_R";
			m_StyleID = Typeface.NORMAL;
		}
		
		if(fontName == null) // use the default font name, but set the style
		{
			m_FontName += m_StyleName;
		}
		else // set the font name with style
		{
			m_FontName=fontName+m_StyleName;
		}
		
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		// The typeface is written into this object by PFA_TypeFaces.get rather than returned.
		PFA_TypeFaces.get(app, m_FontName, this);		

	} // end initTypefaceStyle() ---------------------------------
}
