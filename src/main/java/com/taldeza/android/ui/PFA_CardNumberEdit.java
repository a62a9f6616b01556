/*
 * Wraps a card-number field that formats itself as the user types. The constructor attaches a text
 * watcher and a digits key listener, and sets the phone input type. On each change the watcher
 * strips spaces, formats the digits with PFA_CardFormatter and compares the digit count with the
 * formatter's last valid card type length, firing the full callback with the view's id. It then
 * swaps in the formatted text. The watcher is detached around every rewrite, both its own and
 * those in SetText and ClearAllData, so text written by code is not formatted again.
 */
package com.taldeza.android.ui;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;

import com.taldeza.PFA_SimpleMessageHandler;
import com.taldeza.R;
import com.taldeza.android.cardrules.PFA_CardFormatter;

public class PFA_CardNumberEdit
	extends PFA_EditText
{
	/**
	 * Sizes m_InputNumbers; ClearAllData reallocates the array at this size.
	 */
	static final private int c_MaxNumDigits = 32;
    
	private PFA_UIElementFullCallback m_finishedCallback;
	private PFA_SimpleMessageHandler m_MsgHandler;
	
	private char m_InputNumbers[] = new char[c_MaxNumDigits];
	private int m_InputCount = 0;
	
	private EditorTextWatcher m_Watcher = new EditorTextWatcher();
	
	private CardNumberEditListener m_CardNumberListener;
	
	class CardNumberEditListener extends DigitsKeyListener
    {
    	PFA_CardNumberEdit m_CardNumberEdit;
    	
    	public CardNumberEditListener(PFA_CardNumberEdit card_number_edit)
    	{
    		super();
    		m_CardNumberEdit = card_number_edit;
    	}
    	
    	@Override
		public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event)
		{
			// The delete key is passed to HandleDeleteButton first, and the default handling still
			// runs after it, so the character is removed as usual.
			if (keyCode == KeyEvent.KEYCODE_DEL)
				m_CardNumberEdit.HandleDeleteButton();
			
			return super.onKeyDown(view, content, keyCode, event);
		}
    }

	public void SetClientOnChangeHandler(PFA_SimpleMessageHandler handler)
	{
		m_MsgHandler = handler;
	}
	
	public void HandleDeleteButton()
	{
	}
	
	public void UpdateText() {}
	
	@Override
	public void SetText(String text)
	{
		// Without the watcher, the given text is stored exactly as passed, with no card formatting
		// and no full callback.
		m_EditText.removeTextChangedListener(m_Watcher);
		m_EditText.setText(text);
		m_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
		m_EditText.addTextChangedListener(m_Watcher);
	}
	
	@Override
	public void ClearAllData()
	{
		m_EditText.removeTextChangedListener(m_Watcher);
		m_EditText.setText(R.string.Blank);
		m_InputNumbers = new char[c_MaxNumDigits];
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
		public void onTextChanged(CharSequence cs, int i, int j, int k) {
			// Nothing to do, have to have for the interface though.
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// The watcher removes itself because the clear and append below change the text again
			// and would call afterTextChanged recursively.
			m_EditText.removeTextChangedListener(m_Watcher);
			// Spaces left by earlier formatting are removed so the formatter sees raw digits, for
			// example "4111 1111" becomes "41111111".
			String cardNumber = s.toString().replace(" ", "");
			
			String fString = PFA_CardFormatter.formatCardNumber(cardNumber);
			
			// Compare it to the cardtype max length so we can send our callback when it's done.
			int cardTypeLen = PFA_CardFormatter.getLastValidCardTypeMaxLen();
			
			// The length read above comes from the formatter's latest call, so it must follow
			// formatCardNumber. If it is 16, the callback fires on every change while 16 or more
			// digits are present, not just once.
			if (cardNumber.length() >= cardTypeLen)
			{
				if (m_finishedCallback != null)
				{
					m_finishedCallback.ImFull(m_EditText.getId());
				}
			}
			
			// The whole content is replaced by the formatted string.
			s.clear();
			s.append(fString);
			
			m_EditText.addTextChangedListener(m_Watcher);
		}
	}
	
	public PFA_CardNumberEdit(int edit_text_id)
	{
		super(edit_text_id);

		m_EditText.addTextChangedListener(m_Watcher);
		m_CardNumberListener = new CardNumberEditListener(this);
		m_EditText.setKeyListener(m_CardNumberListener);
		
		m_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
	}
};
