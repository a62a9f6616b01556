package com.taldeza.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.taldeza.PFA_SimpleMessageHandler;

/**
 * Alternate implementation of EditText that allows for better formatting
 * of values with prefixes and suffixes.
 */
public class PFA_IntEdit extends PFA_EditText
{
	/**
	 * Both affixes are only added by SetInt. Typed text is reduced to digits, which removes them.
	 */
	private String m_Prefix; // deals with $$ for money
	private String m_Suffix; // deals with %%'s for percent
	private EditorTextWatcher m_Watcher = new EditorTextWatcher(); // allows for text value edits
	// client change handler
	private PFA_SimpleMessageHandler m_MsgHandler;
	
	/**
	 * Watcher that strips all but the digits from whatever the user types.
	 */
	public class EditorTextWatcher implements TextWatcher
	{
		/**
		 * (non-Javadoc)
		 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
		 */
		@Override
		public void afterTextChanged(Editable s) 
		{
			// setText below would call this watcher again, so it is detached first to avoid
			// recursion.
			m_EditText.removeTextChangedListener(m_Watcher);
			String temp = new String();
			// Only digits survive, e.g. "$1,234.50" becomes "123450". The regex removes the listed
			// symbols, and the loop drops everything else.
			String cleanString = s.toString().replaceAll("[$,%./]", "");
			for (int i=0; i<cleanString.length(); i++)
			{
				if (Character.isDigit(cleanString.charAt(i))) temp += cleanString.charAt(i);
			}
			m_EditText.setText(temp);
			// setText puts the cursor at the start, so it goes back after the last digit.
			m_EditText.setSelection(temp.length());
			m_EditText.addTextChangedListener(m_Watcher);
		}

		/**
		 * (non-Javadoc)
		 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
		}

		/**
		 * (non-Javadoc)
		 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
		}	
	}

	/**
	 * Constructor.
	 * Sets the EditorTextWatcher
	 * @param edit_text_id
	 */
	public PFA_IntEdit(int edit_text_id)
	{
		super(edit_text_id);
		// The watcher is attached here; SetWatcher swaps it for another.
		m_EditText.addTextChangedListener(m_Watcher);
	}

	/**
	 * Set the EditTextWatcher.
	 * @param watcher
	 */
	public void SetWatcher(EditorTextWatcher watcher)
	{
		m_EditText.removeTextChangedListener(m_Watcher);
		m_Watcher = watcher;
		m_EditText.addTextChangedListener(m_Watcher);
	}

	/**
	 * Override onClick method to do nothing.
	 */
	@Override
	public void onClick(View v) { }

	/**
	 * onKeyDown method that does nothing.	 
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }

	/**
	 * Set the prefix String.
	 * @param prefix
	 */
	public void SetPrefix(String prefix)
	{
		m_Prefix = prefix;
	}

	/**
	 * Set the suffix String.
	 * @param suffix
	 */
	public void SetSuffix(String suffix)
	{
		m_Suffix = suffix;
	}

	/**
	 * Sets text of EditText
	 */
	@Override
	public void SetText(String text)
	{
		// Detaching the watcher keeps programmatic text exactly as given, without digit filtering.
		m_EditText.removeTextChangedListener(m_Watcher);
		m_EditText.setText(text);
		m_EditText.addTextChangedListener(m_Watcher);
	}

	/**
	 * Set onChangeHandler
	 */
	public void SetClientOnChangeHandler(PFA_SimpleMessageHandler handler)
	{
		m_MsgHandler = handler;
	}
	
	/**
	 * Sets int value, wrapped in the prefix and suffix if present.
	 * @param f int to set
	 */
	public void SetInt(int f)
	{
		// Detached so the prefix and suffix are not stripped, e.g. prefix "$" with 42 shows "$42".
		m_EditText.removeTextChangedListener(m_Watcher);
		String temp = Integer.toString(f);
		String final_string = new String();
		if (m_Prefix != null) final_string = m_Prefix;
		final_string += temp;
		if (m_Suffix != null) final_string += m_Suffix;
		m_EditText.setText(final_string);
		m_EditText.addTextChangedListener(m_Watcher);
	}
}
