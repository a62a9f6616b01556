/*
 * Profile menu view that sends taps on its rows to the app's history, receipt, tax, quick-summary
 * and help pages. It also keeps a tipping toggle in step with the app's setting. InitControls must
 * run after the layout is inflated, because each handler attaches itself to a view found through
 * m_App. It also resets the refund-search flag, sets the title and back button and hides the
 * keyboard. The back key returns to the transaction screen.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;

import java.util.Locale;

public class PFA_ProfileScreen extends PFA_View implements View.OnClickListener 
{
	private PFA_TransactionHistoryButton	m_historyBtn;
	private PFA_ReceiptScreenButton			m_receiptBtn;
	private PFA_TaxSettingsButton			m_taxBtn;
	private PFA_QuickSummaryButton			m_QuickSummaryButton;
	private PFA_TipToggleButton				m_TipToggleButton;
	private PFA_HelpButton					m_HelpButton;
	
	public PFA_ProfileScreen(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public void InitControls()
	{
		// Resets the refund-search flag each time the profile controls are set up.
		m_App.SetDoingTransactionSearchForRefundScreen(false);
		
		m_historyBtn = new PFA_TransactionHistoryButton(
				m_App.findViewById(R.id.MyTransactionsHLayoutID));
		
		m_receiptBtn = new PFA_ReceiptScreenButton(
				m_App.findViewById(R.id.ReceiptSettingsHLayoutID));
		
		m_taxBtn = new PFA_TaxSettingsButton(
				m_App.findViewById(R.id.TaxSettingsHLayoutID));
	
		m_QuickSummaryButton = new PFA_QuickSummaryButton(
				m_App.findViewById(R.id.QuickSummaryHLayoutID));
		
		m_HelpButton = new PFA_HelpButton(
				m_App.findViewById(R.id.HelpHLayoutID));
				
		// The toggle starts from the app's stored tipping setting.
		m_TipToggleButton = new PFA_TipToggleButton(
				m_App.findViewById(R.id.TippingToggleButton));

		SetTitle(R.string.MyProfileTextID);
		SetupBackButton(this);
		m_App.HideKeyboard();
	}
	
	/**
	 * Any back-key event opens the transaction screen and reports it handled. An interrupted
	 * switch only prints its stack trace but still returns true. Other keys go to the default view
	 * key handling.
	 */
	@Override
    public boolean OnBackButton(int keyCode, KeyEvent event) 
	{
		boolean value = false;
		
		if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() >= 0) )
	    {
	    	try 
			{
	    		m_App.ShowTransactionScreen();
			}
	    	catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
	    	value = true;
	    }
	    else if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) )
	    {
	    	try 
			{
	    		m_App.ShowTransactionScreen();
			}
	    	catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
	    	
	    	value = true;
        }
	    else
	    {
	        // Allow others to deal with it
	        value = super.onKeyDown(keyCode, event);
	    }
			
		return value;
    }
		
	@Override
	public void onClick(View v) 
	{
		// Only the back button is handled; clicks from other ids are ignored.
		switch(v.getId())
		{
		case R.id.backBtn:
			DispatchBackEvent();
			break;
		}
	}

	public class PFA_TransactionHistoryButton implements View.OnClickListener
	{
		public PFA_TransactionHistoryButton(View view)
		{			
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) 
		{
			TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
			app.ShowTransactionHistoryScreen();
		}
	
	}
	
	public class PFA_ReceiptScreenButton implements View.OnClickListener
	{
		public PFA_ReceiptScreenButton(View view)
		{			
			view.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) 
		{
			TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
			app.ShowReceiptSettingsScreen();
		}
	}
	
	public class PFA_TaxSettingsButton implements View.OnClickListener
	{
		public PFA_TaxSettingsButton(View view)
		{			
			view.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) 
		{
			TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
			app.ShowTaxSettingsScreen();
		}
	}
	
	public class PFA_HelpButton implements View.OnClickListener
	{
		public PFA_HelpButton(View view)
		{			
			view.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) 
		{
			// getISO3Language gives a three-letter ISO 639 code, and French can appear as "fra" or
			// "fre", so both select the FR folder. Every other language gets EN. The URL is the
			// pre-language string, the folder, then the post-language string.
			String lang = Locale.getDefault().getISO3Language();

			String url;
			
			if (lang.toLowerCase().contains("fra") || lang.toLowerCase().contains("fre"))
				url = m_App.getString(R.string.helpURL_preLang) + "FR/" 
						+ m_App.getString(R.string.helpURL_postLang);
			else url = m_App.getString(R.string.helpURL_preLang) + "EN/" 
					+ m_App.getString(R.string.helpURL_postLang);
				
			// Hands the URL to whatever app handles ACTION_VIEW for it.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			m_App.startActivity(i);
		}
	}

	public class PFA_QuickSummaryButton implements View.OnClickListener
	{
		public PFA_QuickSummaryButton(View view)
		{			
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) 
		{
			TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
			
			app.ShowQuickSummaryScreen();
		}
	
	}
	
	/**
	 * The view passed in is cast to ToggleButton, so it must be one.
	 */
	public class PFA_TipToggleButton implements View.OnClickListener
	{
		ToggleButton m_ToggleButton;
		
		public PFA_TipToggleButton(View view)
		{			
			view.setOnClickListener(this);
			m_ToggleButton = (ToggleButton)view;
			m_ToggleButton.setChecked(m_App.IsTippingEnabled());			
		}

		@Override
		public void onClick(View v) 
		{
			// By the time onClick runs the toggle has already flipped, so isChecked gives the new
			// state, which is saved to the app.
			m_App.SetTippingEnabled(m_ToggleButton.isChecked());
		}
	}
	
}
