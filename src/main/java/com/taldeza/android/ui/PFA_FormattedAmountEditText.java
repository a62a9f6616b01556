package com.taldeza.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.taldeza.PFA_SimpleMessageHandler;
import com.taldeza.TaldeZaAndroidActivity;

/**
 * Edit text that reformats on every change. Dollar mode shows Double.toString of the value and
 * percentage mode its integer part; NewValue is sent each time.
 */
public class PFA_FormattedAmountEditText
	implements View.OnClickListener
{

	private int m_Selection = 0;
	private String m_CurrencySymbol = "%"; // Temporary, would need to set if we want to change symbol.
	
	private EditText m_EditText;
	private int m_EditTextID;
	private boolean m_ClearedTextOnFirstClick;
	private EditorTextWatcher m_Watcher;
	private String currentText;
	private boolean m_FormatAsDollarAmt;
	private PFA_SimpleMessageHandler m_MsgHandler;
	private PFA_FormattedAmountEditText m_Watched;
	
	
	public PFA_FormattedAmountEditText(int edit_text_id, boolean is_percentage_value)
	{
		m_EditTextID = edit_text_id;
		
		m_ClearedTextOnFirstClick = false;
		
		m_FormatAsDollarAmt = !is_percentage_value;
		
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		View view = app.FindView(m_EditTextID);

		assert(view != null);
		
		m_EditText = (EditText)view;
		
		m_EditText.setOnClickListener(this);
		
		// The watcher's constructor stores its target in m_Watched, which afterTextChanged uses to
		// reformat.
		m_Watcher = new EditorTextWatcher(this);
		m_EditText.addTextChangedListener(m_Watcher);
		m_Selection = m_EditText.getText().length();
		
		// Place the cursor at the end of the text.
		m_EditText.setSelection(m_Selection);
	}

	public void setOnChangeHandler(PFA_SimpleMessageHandler handler)
	{
		m_MsgHandler = handler;
	}
	
	@Override
	public void onClick(View v)
	{
		
	}
	
	public void onFocus(View v)
	{
		
	}
	
	public void ClearTextOnFirstClick()
	{
		// One-time clear; the flag makes every later call do nothing.
		if (m_ClearedTextOnFirstClick == false)
		{
			m_EditText.setText("");
			m_ClearedTextOnFirstClick = true;

		}
	}
	
	public void SetText(String text)
	{
		m_EditText.setText(text);
	}
	
	String GetText()
	{
		return m_EditText.getText().toString();
	}
	
	public void FormatAsPercentage()
	{
		m_FormatAsDollarAmt = false;
		Reformat();
	}
	
	public void FormatAsDollar()
	{
		m_FormatAsDollarAmt = true;
		Reformat();
	}
	
	public void ReformatText()
	{
		// Clear out the currency, percent and comma characters.
		String cleanString = m_EditText.getText().toString().replaceAll("[$,%]", "");
		
		if (cleanString.length() <= 0)
		{
			cleanString = "0";
		}
		
		double parsed;
		try
		{
			parsed = Double.parseDouble(cleanString);
		}
		catch (NumberFormatException e)
		{
			// Text that is no number, such as "." or "-", keeps the value last written.
			parsed = (currentText != null) ? Double.parseDouble(currentText) : 0;
		}

		
		// Make sure there's .0's thar when we format iy out.
		if (m_FormatAsDollarAmt)
		{
			// Double.toString always gives a fraction digit: 12 shows as "12.0" and 12.5 as
			// "12.5".
			Double temp = parsed;
			String fString = temp.toString();
			currentText = fString;
		}
		else
		{
			Double d = parsed;
			// intValue truncates toward zero, so 12.9 shows as "12".
			String fString = Integer.toString(d.intValue());
			currentText = fString;
		}
		
		// currentText is set before setText, so even with the watcher attached it sees matching
		// text and does not reformat again.
		m_EditText.setText(currentText);
		
		// cursor correction...
		if (m_FormatAsDollarAmt)
		{
			// In dollar mode the cursor steps one left of its last position, and goes to the end
			// when that falls outside the new text.
			m_Selection--;

			if (m_Selection < 0 || m_Selection > m_EditText.getText().length())
				m_Selection = m_EditText.getText().length();
		}
		else
		{
			m_Selection = m_EditText.getText().length();
		}
		
		m_EditText.setSelection(m_Selection);
		
		if (m_MsgHandler != null)
		{
			m_MsgHandler.SendDouble("NewValue", parsed);
		}
	}
	
	public void Reformat()
	{
		m_EditText.removeTextChangedListener(m_Watcher);
		ReformatText();
		m_EditText.addTextChangedListener(m_Watcher);
	}
	
	public class EditorTextWatcher implements TextWatcher
	{	
	    public EditorTextWatcher(PFA_FormattedAmountEditText reformatTarget)
	    {
	    	m_Watched = reformatTarget;
	    }
	    
		@Override
		public void beforeTextChanged(CharSequence cs, int i, int j, int k)
	    {
		}
	    
		@Override
		public void onTextChanged(CharSequence cs, int i, int j, int k)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Text equal to what this class last wrote is skipped, which ends the reformat loop.
			if (s.toString().equals(currentText) == false) {
				m_EditText.removeTextChangedListener(this);
				
				// ReformatText places the cursor before m_Selection is reset below, so that reset
				// only affects the next reformat.
				m_Watched.ReformatText();
				
				m_EditText.addTextChangedListener(this);
				
				// Keep the cursor at the end of the text.
				m_Selection = m_EditText.getText().length();
			}
		}
	}
	

}
