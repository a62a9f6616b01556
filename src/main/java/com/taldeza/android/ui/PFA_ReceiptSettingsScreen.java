/*
 * Edits the merchant name and BCC email kept in the persistent user settings. InitControls loads
 * both into their fields and shows the keyboard. Leaving through the back button, the back key or
 * DoneButton runs OnBackButton, which saves both values only when the BCC is empty or valid.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PersistentData;

public class PFA_ReceiptSettingsScreen extends PFA_View implements View.OnClickListener {

	private EditText m_MerchantName;
	private EditText m_BccEMailAddress;

	public PFA_ReceiptSettingsScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void InitControls() {
		m_MerchantName = (EditText) m_App.FindView(R.id.BusinessNameEditable);
		m_BccEMailAddress = (EditText) m_App.FindView(R.id.BccEmailEditable);
		SetTitle(R.string.ReceiptSettingsTextID);
		SetupBackButton(this);

		// Fill in merchant name and bcc edit controls from persistent data
		PersistentData user_settings = PersistentData.GetUserSettings();
		PFHashtable settings_hash_table = user_settings.getContents();
		String merchant_name = (String) settings_hash_table.get("merchantName");
		String bcc_email = (String) settings_hash_table.get("bccEmail");
		m_MerchantName.setText(merchant_name);
		m_BccEMailAddress.setText(bcc_email);
		
		m_App.ShowKeyboard(m_MerchantName);
	}

	public boolean OnBackButton()
	{
		boolean continue_back_handling = false;
		
		PersistentData user_settings = PersistentData.GetUserSettings();
		PFHashtable settings_hash_table = user_settings.getContents();
		String merchant_name = m_MerchantName.getText().toString();
		String bcc_email = m_BccEMailAddress.getText().toString();
		
		// Trimming first means an all-whitespace BCC counts as empty and is saved as an empty
		// string.
		bcc_email = bcc_email.trim();
		
		if (bcc_email != null && bcc_email.length() > 0) {
			// An invalid BCC shows an error and leaves continue_back_handling false.
			if (!TaldeZaAndroidActivity.isValidEmail(bcc_email)) {
				Resources resources = m_App.getResources();
				String msg = resources.getString(R.string.InvalidEmailAddressMsg);
				m_App.ShowErrorDialog(msg);
			} else {
				continue_back_handling = true;
			}
		} else {
			continue_back_handling = true;
		}
		
		// Both values are saved together, so an invalid BCC also discards any merchant name
		// change.
		if(continue_back_handling){
			settings_hash_table.put("merchantName", merchant_name);
			settings_hash_table.put("bccEmail", bcc_email);
			user_settings.setContents(settings_hash_table);
			m_App.HideKeyboard();
		}
		
		// True means the settings were saved and back navigation may go on.
		return continue_back_handling;
	}
	
	@Override
	public boolean OnBackButton(int keyCode, KeyEvent event) {
		boolean continue_back_handling = false;
		
		if(!OnBackButton()){
			continue_back_handling = true;
		}
		// When validation fails, this returns true to consume the key and keep the screen;
		// otherwise it falls through to super.onKeyUp.
		return continue_back_handling ? true : super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			DispatchBackEvent();
		}
	}

	/**
	 * Its click only validates and saves; the result is discarded, so it does not navigate by
	 * itself.
	 */
	public class DoneButton extends PFA_NextScreenButton {

		public DoneButton(int button_id) {
			super(button_id);
		}

		@Override
		public void onClick(View v) {
			PFA_ReceiptSettingsScreen.this.OnBackButton();
		}
	}
}
