package com.taldeza.android.ui;

import android.view.View;
import android.widget.TextView;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;

/**
 * Wraps one text view and empties it on the first click or focus, so preset hint text does not
 * have to be deleted by hand.
 */
public class PFA_TextView implements android.view.View.OnClickListener
{
	private int m_TextID;
	private TextView m_Text;
	private boolean m_ClearedTextOnFirstClick;
	
	public PFA_TextView(int text_id)
	{
		m_TextID = text_id;
		m_ClearedTextOnFirstClick = false;
		
		final TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance(); // Access to resources
		m_Text = (TextView)app.FindView(m_TextID);
		m_Text.setOnClickListener(this);
	}
	
	
	//----------------------------------------------------------------------
	// OnClickListener Interface
	
	@Override public void onClick(View v)
	{
		// we don't care what view was pressed, because you can only listen to one view id at a time
		ClearTextOnFirstClick();		
	}
	
	public void onFocus(View v)
	{
		// we don't care what view got focus, because you can only listen to one view id at a time
		ClearTextOnFirstClick();
	}
	
	/**
	 * Marks the clear as done, so text set beforehand survives the first click.
	 */
	public void DisableClearOnFirstClick() { m_ClearedTextOnFirstClick = true; }
	
	/**
	 * Clears once only; later clicks and focus changes leave the text alone.
	 */
	public void ClearTextOnFirstClick()
	{
		if (m_ClearedTextOnFirstClick == false)
		{
			m_Text.setText("");
			m_ClearedTextOnFirstClick = true;
		}
	}
	
	//----------------------------------------------------------------------
	
	public void SetText(String text) 
	{
		m_Text.setText(text);
	}
	
	String GetText()
	{
		return m_Text.getText().toString();
	}
	
	public void ClearAllData()
	{
		m_Text.setText(R.string.Blank);
	}
}
