/*
 * Drives the Next/Accept button on the tip screen. In the debug build, the constructor pre-fills
 * the tip screen's entry and labels from the last transaction data held by RequestManager. On the
 * first click, it reads the tip and tax label texts and strips their currency and label
 * formatting. It then hands the tip to a tip controller, or stores a zero tip when tipping is
 * disabled, before passing the tax string to the sale submission controller. Later clicks do
 * nothing.
 */
package com.taldeza.android.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.extension.PFSubmitSaleController;
import com.taldeza.extension.PFTipPageController;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.util.BuildHelper;
import com.taldeza.lib.manager.RequestManager;

/** This class implements the behaviour for the Next\Accept button on the Tip screen */
//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
public class PFA_TipNextScreenButton extends PFA_NextScreenButton
{
	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	public PFA_TipNextScreenButton(int a_ButtonID) 
	{
		// Only the debug build pre-fills the tip screen labels from the last transaction data; other
		// builds leave them as they are.
		super(a_ButtonID);

		// Pre-filling runs only in the debug build, so other builds leave the views as the tip
		// screen sets them.
		if (BuildHelper.GetInstance().GetBuild() == BuildHelper.e_DebugBuild)
		{			
			TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

			EditText editText = (EditText)app.FindView(R.id.TipAmountTextID);
			TextView priceTextView = (TextView)app.FindView(R.id.PriceTextID);
			TextView taxTextView = (TextView)app.FindView(R.id.TaxTextID);
			TextView tipTextView = (TextView)app.FindView(R.id.TipAmountTextSmallID);
			TextView totalTextView = (TextView)app.FindView(R.id.TotalTextID);
			         			
			RequestManager reqManager = RequestManager.GetInstance();
			reqManager.getLastCardData();
			PFTransactionData transData = reqManager.getLastTransactionData();
			
			// The amounts are boxed as Float only to get toString text for the labels.
			Float l_Tip = new Float(transData.getTip());
			Float l_Tax = new Float(transData.getTax());
			Float l_Price = new Float(transData.getAmount());
						
			editText.setText(l_Tip.toString());
			priceTextView.setText(l_Price.toString());
			taxTextView.setText(l_Tax.toString());
			tipTextView.setText(l_Tip.toString());
			
			// The total is a plain float sum with no rounding, e.g. 10.0 + 1.5 + 0.5 shows as
			// 12.0.
			Float l_Total = (l_Price + l_Tip + l_Tax);
			totalTextView.setText(l_Total.toString());
		}
	}

	/**
	 * Guards against submitting the sale twice; it turns true only after both controllers have
	 * been invoked, and nothing in this class sets it back.
	 */
	boolean m_StartedProcessing = false;
	
	@Override
    public void onClick(View view) 
	{ 
		if (m_StartedProcessing == false)
		{
			// Grab the taxes and tips amount and submit the data request over to the controller.
			TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

			PFA_TipScreen screen = (PFA_TipScreen) app.FindView(R.id.TipScreen);

			TextView taxTextView = (TextView) app.FindView(R.id.TaxTextID);
			TextView tipTextView = (TextView) app.FindView(R.id.TipAmountTextSmallID);

			RequestManager reqManager = RequestManager.GetInstance();
			PFTransactionData transData =  reqManager.getLastTransactionData();

			if(app.IsTippingEnabled()) 
			{
				PFTipPageController tipController = new PFTipPageController(); 
				// The text comes from the small tip label, which the tip screen formats as the Tip
				// string, then " $", then two decimals.
				String tipValueString = tipTextView.getText().toString();
				// Commas become periods first, so the later [$,%] pass only removes '$' and '%'.
				// For example "Tip $1,50" becomes "Tip $1.50", then "Tip 1.50", and finally "
				// 1.50" with its leading space kept.
				tipValueString = tipValueString.replaceAll("[,]", ".");
				tipValueString = tipValueString.replaceAll("[$,%]", "");
				// The localized Tip string is used as a regular expression pattern here.
				tipValueString = tipValueString.replaceAll(app.getString(R.string.Tip), "");

				// The controller reads the tip from the second argument
				String[] tipArgs = new String[2];
				// Slot 0 stays null; only slot 1 carries the cleaned tip text.
				tipArgs[1] = tipValueString;
				tipController.invoke(null, tipArgs);
			}
			else // Tipping is not enabled, so set the tip to 0
			{
				// With tipping off, the tip is forced to 0 and written back to RequestManager, so
				// the sale goes out with no tip.
				transData.setTip(0);
				reqManager.setLastTransactionData(transData);
			}
			
			
			PFSubmitSaleController sc = new PFSubmitSaleController(); 
			String taxValueString = taxTextView.getText().toString();
			taxValueString = taxValueString.replaceAll("[,]", ".");
			taxValueString = taxValueString.replaceAll("[$,%]", "");
			taxValueString = taxValueString.replaceAll(app.getString(R.string.Tax), "");
			
			reqManager.setLastTransactionData(transData);
			// The tax is handed over as the cleaned label text, not as a number.
			sc.invoke(null, new Object[] { taxValueString });
			
			// Set after submission, so an exception thrown by either controller would leave the
			// button clickable again.
			m_StartedProcessing = true;
			app.HideKeyboard();
		}
	}
}
