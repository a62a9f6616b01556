package com.taldeza.android.ui;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;

import com.taldeza.PFA_SimpleMessageHandler;
import com.taldeza.android.util.PFA_Date;

/**
 * Expiry field holding MM/YY. The watcher inserts a slash between digit pairs, and the full
 * callback fires at five characters.
 */
public class PFA_ExpiryDateEdit
	extends PFA_EditText
{
	static final private int c_MaxNumDigits = 5;

	private PFA_UIElementFullCallback m_finishedCallback;
	private PFA_SimpleMessageHandler m_MsgHandler;
	
	private char m_InputNumbers[] = new char[c_MaxNumDigits];
	private int m_idOfNextField = -1;
	private int m_InputCount = 0;
	
	private EditorTextWatcher m_Watcher = new EditorTextWatcher();
	
	class ExpiryDateEditListener extends DigitsKeyListener
    {
    	PFA_ExpiryDateEdit m_ExpiryEdit;
    	
    	public ExpiryDateEditListener(PFA_ExpiryDateEdit expiry_edit)
    	{
    		super();
    		m_ExpiryEdit = expiry_edit;
    	}
    }
	
	public void SetClientOnChangeHandler(PFA_SimpleMessageHandler handler)
	{
		m_MsgHandler = handler;
	}
	
	public Boolean Validate()
	{
		// Clear out the slashes and any other foreign characters.
		String orig_string = m_EditText.getText().toString().replaceAll("[^0-9]", "");

		// We need at least 4 digits for this to be valid 'xx/xx'
		if(orig_string.length() <= 3)
		{
			return false;
		}
		
        String month_num = null;
    	String year_num = null;

		if(orig_string.length() == 3)
    	{
			// 12/
    		month_num = orig_string.substring(0,1);
    		year_num = orig_string.substring(1,3);
    	}
		else if(orig_string.length() == 4)
    	{
    		month_num = orig_string.substring(0,2);
    		year_num = orig_string.substring(2,4);
    	}
		else
			return false;

		// The numbers are raw and just the digits.
		// IE 12/05 = 1205.
		Integer iMonth = Integer.parseInt(month_num);
		// Two-digit years map into 2000 to 2099, so "05" becomes 2005.
		Integer iYear = Integer.parseInt(year_num) + 2000; // This be hacky breh
		
		// Get the system time to make sure we aren't expired.
		PFA_Date today = new PFA_Date();
		
		// Is the month even possible.
		if (iMonth > 0 && iMonth <= 12)
		{
			// Is the year valid?
			if (iYear < today.getYear())
			{
				// Expired!
				return false;
			}
			// Now for the edge case that our card is till valid in our current year and month.
			else if (iYear == today.getYear() && (iMonth < today.getMonth() + 1 || iMonth > 12))
			{
				// The +1 treats getMonth as zero-based. If it returns 4, months 1 to 4 of this
				// year are rejected and month 5 passes.
				return false;
			}			
			
			// Reached when the year is later than now, or it is the current year and the month is
			// not earlier.
			return true;
		}
		else
			return false;
	}

	@Override
	public void SetText(String text)
	{
		m_EditText.removeTextChangedListener(m_Watcher);
		// Only a four-character value is reformatted, e.g. "1205" becomes "12/05". Any other
		// length leaves the current text unchanged.
		if (text.length() == 4)
		{
			String fString = new String();
			
			fString += text.charAt(0);
			fString += text.charAt(1);
			fString += '/';
			fString += text.charAt(2);
			fString += text.charAt(3);
			m_EditText.setText(fString);
		}
		
		m_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
		m_EditText.addTextChangedListener(m_Watcher);
	}
	
	public void setFullCallback(PFA_UIElementFullCallback callback)
	{
		m_finishedCallback = callback;	
	}
	
	public class EditorTextWatcher implements TextWatcher
	{	
	    @Override
		public void beforeTextChanged(CharSequence cs, int i, int j, int k)
		{
			// Nothing to do, have to have for the interface though.
		}
	    
		@Override
		public void onTextChanged(CharSequence cs, int i, int j, int k)
		{
			// Nothing to do, have to have for the interface though.
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Detached so the clear and append below do not re-enter this method.
			m_EditText.removeTextChangedListener(m_Watcher);
			String fString = new String();			
			String cleanString = s.toString().replaceAll("[$,%./]", "");
			
			for(int i = 0; i < cleanString.length(); i++)
			{
				// Skip over anything that isn't a digit.
				if(!Character.isDigit(cleanString.charAt(i)))
					continue;
				
				// Slash placement follows the index in cleanString: "1205" becomes "12/05" and
				// "120" becomes "12/0".
				if (i % 2 == 0 && i > 0)
				{
					fString = fString + "/";
				}
				fString = fString + cleanString.charAt(i);
			}
			
			s.clear();
			s.append(fString);
			
			// Five characters is a complete "MM/YY".
			if (fString.length() >= 5)
			{
				if (m_finishedCallback != null)
					m_finishedCallback.ImFull(m_EditText.getId());		
			}
			
			m_EditText.addTextChangedListener(m_Watcher);
		}
	}
	
	public PFA_ExpiryDateEdit(int edit_text_id)
	{
		super(edit_text_id);
		
		m_EditText.addTextChangedListener(m_Watcher);
		m_EditText.setKeyListener(new ExpiryDateEditListener(this));
		
		m_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
	}
};
