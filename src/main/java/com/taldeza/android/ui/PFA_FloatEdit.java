package com.taldeza.android.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.taldeza.PFA_SimpleMessageHandler;

import java.math.BigDecimal;

/**
 * Amount field that reads typed digits as fixed-point: the last m_DecimalPlaces digits form the
 * fraction, and the optional prefix and suffix wrap the result.
 */
public class PFA_FloatEdit
	extends PFA_EditText
{
	static final private int c_MaxNumDigits = 32;

	private PFA_SimpleMessageHandler m_MsgHandler;

	private String m_PrevText = "";
	private int m_maxLen = 10;
	private String m_Prefix, m_Suffix;
	private int m_DecimalPlaces = 2;
	
	private char m_InputNumbers[] = new char[c_MaxNumDigits];
	private int m_InputCount = 0;
	
	private EditorTextWatcher m_Watcher = new EditorTextWatcher();
	
	public PFA_FloatEdit(int edit_text_id)
	{
		super(edit_text_id);
		
		m_EditText.addTextChangedListener(m_Watcher);
		m_EditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		// Start out as "0.00".
		m_InputNumbers[0] = '0';
		m_InputNumbers[1] = '.';
		m_InputNumbers[2] = '0';
		m_InputNumbers[3] = '0';
		
		m_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	public class BlankFilter implements InputFilter {
		 public BlankFilter() {
		  
		 }
		 
		 @Override  
		 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			return null;
	    }  
	}

	public void UpdateText(boolean send_message, Editable s)
    {
		CharSequence editString;
		
		editString = s.toString();
		
		// Empty text returns before the watcher is detached, so a cleared field stays empty and
		// sends no message.
		if (editString.length() == 0)
			return;
		
		m_EditText.removeTextChangedListener(m_Watcher);
		
		// Handle percentage formatting/
		if (s.length() < m_PrevText.length())
		{
			// If the text shrank and the old text ended in '%', the deleted character was the
			// suffix. One more character is dropped so backspace removes a digit: "12.34%" goes to
			// "1.23%".
			if (m_PrevText.charAt(m_PrevText.length() - 1) == '%')
			{
				editString = editString.subSequence(0, editString.length() - 1);
			}
		}
		
		if (editString.length() <= 0)
		{
			editString = "0";
		}
		
		char last_char = editString.charAt(editString.length() - 1);
		boolean isDigit = Character.isDigit(last_char);
		
		String cleanString = editString.toString().replaceAll("[^\\d]", "");
		// Remove exactly one instance of a leading zero, so that "00" becomes "0" and then later "0.00".
		cleanString = cleanString.replaceFirst("^0", "");
		
		if (cleanString.length() <= 0)
		{
			cleanString = "0";
		}
		// With two places, "5" becomes "0.05" and "12345" becomes "123.45". Typing 1 after "0.05"
		// gives digits "0051", which becomes "051" after the zero strip and ends as "0.51".
		if (m_DecimalPlaces > 0)
		{	
			// If it's less than that, prepend zeros as it's only a fraction.
			if (cleanString.length() <= m_DecimalPlaces)
			{
				while (cleanString.length() < m_DecimalPlaces)
				{
					cleanString = '0' + cleanString;
				}
				
				cleanString = "0." + cleanString;
			}
			else
			{
				String decimalPart = cleanString.substring(cleanString.length() - m_DecimalPlaces, cleanString.length());
				String wholePart = cleanString.substring(0, cleanString.length() - m_DecimalPlaces);
				
				cleanString = wholePart + "." + decimalPart;
			}
		}
		
		// Parsed before the prefix and suffix are added, so the value sent carries no symbols.
		double parsed = Double.parseDouble(cleanString);
	
		if (m_Prefix != null)
		{
			cleanString = m_Prefix + cleanString;
		}
		if (m_Suffix != null)
		{
			cleanString = cleanString + m_Suffix;
		}
	
		// Swap in a temporary length filter while replacing the text.
		InputFilter[] filters = s.getFilters();  
		// Existing filters are swapped out so they cannot reject the rewrite. The cap of
		// c_MaxNumDigits characters is past any amount typed, so the whole result is shown.
		InputFilter lenFilter = new InputFilter.LengthFilter(c_MaxNumDigits);  
		s.setFilters(new InputFilter[] { lenFilter });  
		s.clear();
		s.append(cleanString);
		// The original filters are restored once the text is replaced.
		s.setFilters(filters);
	
		// The value sent is the number parsed from the text just shown.
		if (send_message && m_MsgHandler != null)
			m_MsgHandler.SendDouble("NewValue", parsed);
	
		m_EditText.addTextChangedListener(m_Watcher);
    }
	
	public void SetClientOnChangeHandler(PFA_SimpleMessageHandler handler)
	{
		m_MsgHandler = handler;
	}
	
	@Override
	public void onClick(View v)
	{
	}
	
	public  boolean onKeyDown(int keyCode, KeyEvent events){
		return false;
    } 
	
	public void HandleDeleteButton()
	{
	}
	
	public void SetPrefix(String prefix)
	{
		m_Prefix = prefix;
	}
	
	public void SetSuffix(String suffix)
	{
		m_Suffix = suffix;
	}
	
	@Override
	public void SetText(String text)
	{
		int inputPrecision = 0;
		boolean startCountingDecimals = false;
		for(int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == '.')
			{
				startCountingDecimals = true;
				continue;
			}
			
			if (startCountingDecimals == true)
			{
				inputPrecision++;
			}
		}
		
		// Check to see if the decimal place's alloted for the amount is filled with '0's
		while (inputPrecision < m_DecimalPlaces)
		{
			inputPrecision++;
			
			text = text + "0";
		}
		
		// The watcher stays attached here, so this setText runs UpdateText, which reformats the
		// text and sends NewValue.
		m_EditText.setText(text);
		
		m_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	public void SetDecimalPlaces(int decimals)
	{
		m_DecimalPlaces = decimals;
	}	
	
    /**
     * A cleared field reads as 0.
     */
    public String getStringValue() {
    	
    	String cleanString = m_EditText.getText().toString().replaceAll("[$,% ]", "");
    	if (cleanString.length() <= 0)
    	{
    		cleanString = "0";
    	}
    	return cleanString;
    }
    
    public BigDecimal getBDValue() {
    	
    	return new BigDecimal(getStringValue());
    }
    
	/**
	 * Only $, comma, % and spaces are stripped. Any other prefix or suffix character makes
	 * Float.valueOf throw NumberFormatException, and getBDValue behaves the same. A cleared field
	 * reads as 0.
	 */
	public float GetFloat()
	{
		return Float.valueOf(getStringValue());
	}
	
	/**
	 * Float.toString of 1.5 gives "1.5", which is padded to "1.50" before the prefix and suffix
	 * are added. The attached watcher then reformats it.
	 */
	public void SetFloat(Float f)
	{
		String startVal = f.toString();
		String temp = "";
		
		int string_len = startVal.length();
		
		int decimalsUsed = 0;
		
		boolean doneDecimals = false;
		
		boolean startedDecimals = false;
		
		for(int i = 0; i < string_len; i++)
		{
			if(startedDecimals == true)
			{
				decimalsUsed++;
			
				if(decimalsUsed == m_DecimalPlaces)
				{	
					temp = temp + startVal.charAt(i);
					doneDecimals = true;
				}
			}
			
			if(startVal.charAt(i) == '.')
				startedDecimals = true;
			
			if(!doneDecimals)
				temp = temp + startVal.charAt(i); 
		}
		
		while(decimalsUsed < m_DecimalPlaces)
		{
			temp = temp + '0';
			decimalsUsed++;
		}
		
		String final_string = new String();
		if(m_Prefix != null)
			final_string = m_Prefix;
		
		final_string = final_string + temp;
		
		if(m_Suffix != null)
			final_string = final_string + m_Suffix;
		
		m_EditText.setText(final_string);
	}
	
	@Override
	public void ClearAllData()
	{
		m_InputCount = 0;
		m_InputNumbers = new char[c_MaxNumDigits];
	}

	public void SetMaxLength(int len) {
		m_maxLen = len;
		InputFilter filter[] = new InputFilter[1];
		filter[0] = new InputFilter.LengthFilter(len);
		m_EditText.setFilters(filter);
	}
	
	
	
	public class EditorTextWatcher implements TextWatcher
	{	
	    @Override
		public void beforeTextChanged(CharSequence cs, int i, int j, int k)
	    {
	    	// Records the text before the edit for UpdateText's suffix-deletion check.
	    	m_PrevText = cs.toString();
		}
	    
		@Override
		public void onTextChanged(CharSequence cs, int i, int j, int k)
		{
			// Nothing to do, have to have for the interface though.
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			AddDigit(s);
		}
		
		public void AddDigit(Editable s)
		{
			UpdateText(true, s);
		}
	}
}
