/*
 * Shows and saves the tax settings. InitControls loads the app's rate as a percentage with three
 * decimals into a float edit, sets the toggle from the taxing flag and opens the keyboard. Each
 * toggle click writes its state to the app at once. The rate is parsed and stored only when back
 * is handled: in user settings as a percentage string and in the app as a fraction.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.taldeza.R;
import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PersistentData;

/* PFA_TaxSettingsScreen - Displays and controls the tax settings screen
 * 
 */

public class PFA_TaxSettingsScreen extends PFA_View implements View.OnClickListener
{
	private PFA_FloatEdit m_TaxAmount;   // Widget showing the tax rate

	private ToggleButton m_TaxEnabledToggle;
	private ToggleButtonListener m_TaxToggleListener;

	public PFA_TaxSettingsScreen(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void InitControls()
	{
		// Called from class which inflated the view
		m_TaxAmount = new PFA_FloatEdit(R.id.TaxRateEditable);
		m_TaxAmount.SetSuffix("%");

		m_TaxEnabledToggle = (ToggleButton)m_App.FindView(R.id.EnableTaxingToggle);

		// The app holds a fraction and the field shows a percent; e.g. 0.0825 becomes 8.25.
		Float tax_rate = m_App.GetTaxRate() * 100.0f;

		m_TaxAmount.SetDecimalPlaces(3);
		m_TaxAmount.SetText(tax_rate.toString());

		m_TaxEnabledToggle.setChecked(m_App.IsTaxingEnabled());

		ImageView backBtn =  (ImageView)m_App.FindView(R.id.backBtn);
		backBtn.setOnClickListener(this);

		TextView title_text = (TextView)m_App.FindView(R.id.headerName);
		title_text.setText(R.string.TaxSettingsTextID);

		m_TaxToggleListener = new ToggleButtonListener(R.id.EnableTaxingToggle,this);

		// put up the keyboard
		m_App.ShowKeyboard(m_TaxAmount.GetEditText());
	}
	
	public boolean OnBackButton(int keyCode, KeyEvent event) {

		boolean result = true;

		// Save the entered tax rate to the user settings
		PFHashtable userSettings = PersistentData.GetUserSettings().getContents();
	
		// Strips "$" and "%" and turns commas into dots; e.g. "8,25%" becomes "8.25".
		String rate_text = m_TaxAmount.GetText().replaceAll("[$]", "").replaceAll("[%]","").replaceAll("[,]",".");
		// A cleared field stores a rate of 0.
		Float tax_rate = (rate_text.length() > 0) ? Float.parseFloat(rate_text) : 0.0f;
		// User settings keep the percentage (8.25) and the app the fraction (0.0825).
		userSettings.put("taxPercentage", tax_rate.toString());
		m_App.SetTaxRate(tax_rate / 100.0f);
			
		m_App.RequestUserSettingsSave(userSettings);
		m_App.HideKeyboard();

		// The save above runs before the key test, so every call stores the rate, whichever key
		// came in.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 0) {
			m_App.ShowProfileScreen();
		}else if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			m_App.ShowProfileScreen();
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	//----------------------------------------------------------------------
	// OnClickListener Interface

	@Override public void onClick(View v)
	{
		if(v.getId() == R.id.backBtn) {
			DispatchBackEvent();
		}
	}

	public class ToggleButtonListener implements View.OnClickListener
	{
		protected PFA_TaxSettingsScreen m_TaxScreen;
		protected ToggleButton m_Button;
		
		public ToggleButtonListener(int button_id, PFA_TaxSettingsScreen tax_screen)
		{
			m_TaxScreen = tax_screen;
			// The listener attaches itself to the toggle found by ID.
			m_Button = (ToggleButton) m_App.FindView(button_id);
			m_Button.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// Writes the checked state at once, separate from the rate saved on back.
			m_App.SetTaxingEnabled(m_Button.isChecked());
		}		
	}
}
