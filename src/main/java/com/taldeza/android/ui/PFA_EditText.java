/*
 * Binds a custom edit view, looked up by ID in the activity singleton, to helper methods for
 * setting and reading its text, opening it for editing and clearing it. The object registers
 * itself as the view's click listener. Clicks and onFocus call the ClearTextOnFirstClick hook only
 * while the flag is false. The hook does nothing here.
 */
package com.taldeza.android.ui;

import android.view.View;
import android.widget.EditText;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.android.uibase.PFA_EditText_Base;

public class PFA_EditText
	implements View.OnClickListener
{
	protected PFA_EditText_Base m_EditText;
	protected int m_EditTextID;
	protected boolean m_ClearedTextOnFirstClick;

	public PFA_EditText(int edit_text_id)
	{
		m_EditTextID = edit_text_id;
		
		m_ClearedTextOnFirstClick = false;
		
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		View view = app.FindView(m_EditTextID);

		// Assertions are usually disabled at runtime, so a missing view gets through as null and
		// setOnClickListener below throws a NullPointerException.
		assert(view != null);
		
		// The view in the layout must be a PFA_EditText_Base, or this cast throws
		// ClassCastException.
		m_EditText = (PFA_EditText_Base)view;
		
		m_EditText.setOnClickListener(this);
		m_EditText.setRestrictCursor(true);
	}

	@Override
	public void onClick(View v)
	{
		if (m_ClearedTextOnFirstClick == false)
		{
			ClearTextOnFirstClick();
		}
	}
	
	public void onFocus(View v)
	{
		if (m_ClearedTextOnFirstClick == false)
		{
			ClearTextOnFirstClick();
		}
	}
	
	public void ClearTextOnFirstClick()
	{
		
	}
	
	public void SetText(String text)
	{
		m_EditText.setText(text);
		// Moves the cursor to the end of the new text, so "1234" leaves the selection at 4.
		m_EditText.setSelection(m_EditText.getText().length());
	}
	
	public String GetText()
	{
		return m_EditText.getText().toString();
	}
	
	public EditText GetEditText()
	{
		return m_EditText;
	}
	
	public void OpenForEdit()
	{	
		// The view is made focusable first because requestFocus has no effect on a view that
		// cannot take focus.
		m_EditText.setFocusable(true);
		m_EditText.requestFocus();
		m_EditText.setSelection(m_EditText.getText().length());
		
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		app.ShowKeyboard(m_EditText);	
	}
	
	/// Resets all the data in the current edit. Just clear.
	/// NoteToSelf: Might be good to send an empty message so apps can clear their version of
	/// this too.
	public void ClearAllData()
	{
		m_EditText.setText(R.string.Blank);
	}	
};
