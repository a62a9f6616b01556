/*
 * Shows the tip screen's price, tax, tip and total, and keeps them in step with an editable tip
 * that is either a percentage or a dollar amount. InitControls must run first, because it creates
 * the field wrappers, fetches the shared transaction data and sets the starting mode. After that,
 * every change to the tip entry posts a message whose NewValue reaches UpdateControls through
 * TipMsgHandler. UpdateControls turns the entry into a dollar tip, recomputes the total, writes
 * both into the transaction data and refreshes the labels. The segmented radio group switches
 * modes by converting the entry text between the two forms.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.makeramen.segmented.SegmentedRadioGroup;
import com.taldeza.PFA_SimpleMessageHandler;
import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.UniMagCardReader;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.util.DebugLog;
import com.taldeza.lib.manager.RequestManager;

import java.math.BigDecimal;

/** This class handles the tip screen which is shown after information about the credit card is collected */
//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
public class PFA_TipScreen extends PFA_View
										implements View.OnClickListener,
														RadioGroup.OnCheckedChangeListener
{
	//-------------------------------------------------------------------------
	// Variables
	//-------------------------------------------------------------------------
	/** Determines if we are doing percentage based tipping or dollar/cent based tipping */
	private boolean m_PercentageMode = true;

	/**
	 * Holds a percent in percentage mode and dollars in dollar mode, so its value means nothing
	 * without m_PercentageMode.
	 */
	private PFA_FloatEdit m_tipEntry;
	private PFA_TextView m_amountView;
	private PFA_TextView m_taxView;
	private PFA_TextView m_totalView;
	private PFA_TextView m_tipView;
	
	private TextView m_TipLabel;

	/**
	 * Set in InitControls; UpdateControls writes the tip and total into it.
	 */
	private PFTransactionData m_transData = null;
	
	/**
	 * Registers itself as the click listener of the given toggle button when constructed; the base
	 * onClick does nothing, and the subclasses forward to a mode switch.
	 */
	public class ToggleButtonListener implements View.OnClickListener
	{
		//---------------------------------------------------------------------
		// Variables
		//---------------------------------------------------------------------
		protected ToggleButton m_Button;
		protected PFA_TipScreen m_TipScreen;
		//---------------------------------------------------------------------
		// Methods
		//---------------------------------------------------------------------
		public ToggleButtonListener(int a_ButtonID, PFA_TipScreen a_TipScreen)
		{
			m_TipScreen = a_TipScreen;

			TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
			ToggleButton button = (ToggleButton)app.FindView((a_ButtonID));
			button.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View view) 
		{
		
		}
	}
	
	
	public class PercentageTipButtonListener extends ToggleButtonListener
	{
		//---------------------------------------------------------------------
		// Methods
		//---------------------------------------------------------------------
		
		public PercentageTipButtonListener(int a_ButtonID, PFA_TipScreen a_TipScreen)
		{
			super(a_ButtonID, a_TipScreen);
		}
		
		@Override
		public void onClick(View view) 
		{
			m_TipScreen.OnPercentageButton();
		}
	}
	
	public class DollarTipButtonListener extends ToggleButtonListener
	{
		//---------------------------------------------------------------------
		// Methods
		//---------------------------------------------------------------------
		
		public DollarTipButtonListener(int a_ButtonID, PFA_TipScreen a_TipScreen)
		{
			super(a_ButtonID, a_TipScreen);
		}
		
		@Override
		public void onClick(View view) 
		{
			m_TipScreen.OnDollarButton();
		}
	}
	

	/**
	 * The double goes through Double.toString so the BigDecimal takes the short decimal form, e.g.
	 * 0.1 stays 0.1 rather than its long binary expansion.
	 */
	public class TipMsgHandler extends PFA_SimpleMessageHandler {
		@Override
		public void handleMessage(Message msg) {
			// Grab the message data bundle
			Bundle msgBundle = msg.getData();
			double value = msgBundle.getDouble("NewValue");
			UpdateControls(new BigDecimal(Double.toString(value)));
		}
	};


	/**
	 * All amounts start at zero until InitControls fills the price and tax.
	 */
	private BigDecimal m_PriceAmount     = new BigDecimal("0");
	private BigDecimal m_TipAmount       = new BigDecimal("0");
	private BigDecimal m_TaxAmount       = new BigDecimal("0");
	private BigDecimal m_TotalAmount     = new BigDecimal("0");
	
	
	//-------------------------------------------------------------------------	
	public void UpdateControls(BigDecimal a_NewTipAmount)
	{
		// Grab the new tip amount and adjust all the labels appropriately
		m_TipAmount = a_NewTipAmount;

		DebugLog.Log("TipScreen", "New tip amount: " + m_TipAmount);
				
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		Resources resources = app.getResources();
		
		// This limit is always replaced below: 8 characters in dollar mode, 7 in percentage mode.
		m_tipEntry.SetMaxLength(10);
		
		if (!m_PercentageMode)
		{
			// String.format on a BigDecimal rounds half up, so 1.005 shows as 1.01.
			m_tipView.SetText(resources.getString(R.string.Tip) + " $" +  String.format("%.2f", m_TipAmount));
			m_tipEntry.SetPrefix("$");
			m_tipEntry.SetSuffix(null);
			m_transData.setTip(m_TipAmount.floatValue());
			
			m_tipEntry.SetMaxLength(8);
		}
		else
		{
			// From here on m_TipAmount holds the dollar tip derived from the percent and the price
			// at two decimals, not the percent itself.
			m_TipAmount = app.CalculateTipFromPercentageBD(m_TipAmount, m_PriceAmount, 2);

			m_tipView.SetText(resources.getString(R.string.Tip) + 
			" $" + String.format("%.2f", m_TipAmount));
			m_tipEntry.SetSuffix("%");
			m_tipEntry.SetPrefix(null);
			m_transData.setTip(m_TipAmount.floatValue());
			
			m_tipEntry.SetMaxLength(7);
		}
		
		// Once taxing is off, the tax computed in InitControls is overwritten with zero for good.
		if (TaldeZaAndroidActivity.GetInstance().IsTaxingEnabled() == false)
			m_TaxAmount = new BigDecimal("0");
		
		// toString shows two decimals because SetPriceAmount fixes the price's scale at 2.
		m_amountView.SetText(resources.getString(R.string.Price) + " $" + 
							 m_PriceAmount.toString());
		m_taxView.SetText(resources.getString(R.string.Tax) + " $" +
							 String.format("%.2f", m_TaxAmount));

		
		if(m_transData != null){
			// Example: 20.00 + 1.60 + 3.00 gives 24.60, rounded half up to cents and stored as a
			// float.
			m_TotalAmount = m_PriceAmount.add(m_TaxAmount).add(m_TipAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
			m_transData.setTotal(m_TotalAmount.floatValue());
		}
		else{
			m_TotalAmount = m_PriceAmount.add(m_TaxAmount).add(m_TipAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		
		m_totalView.SetText(resources.getString(R.string.Total) + " $" +
		m_TotalAmount);
	}

	
	//-------------------------------------------------------------------------
	public void InitControls()
	{			
		// The wrappers are built before anything that calls UpdateControls or the mode switches,
		// all of which use them.
		m_tipEntry  = 
			new PFA_FloatEdit(R.id.TipAmountTextID);
		
		// Routes every edit of the tip entry to UpdateControls through TipMsgHandler.
		m_tipEntry.SetClientOnChangeHandler(new TipMsgHandler());

		m_amountView = 
				new PFA_TextView(R.id.PriceTextID);
			
		m_taxView = 
				new PFA_TextView(R.id.TaxTextID);
		
		m_tipView = 
				new PFA_TextView(R.id.TipAmountTextSmallID);
		
		m_totalView = 
				new PFA_TextView(R.id.TotalTextID);
		
		
		m_amountView.DisableClearOnFirstClick();
		m_taxView.DisableClearOnFirstClick();
		m_tipView.DisableClearOnFirstClick();
		m_totalView.DisableClearOnFirstClick();
					
		// Inside this class the name resolves to the nested clear button, which resets the entry
		// to "0" and recalculates.
		PFA_TipScreenClearButton clearBtn =
			new PFA_TipScreenClearButton(R.id.TipScreenClearButton, R.id.TipAmountTextID);
		
		// In the debug build this constructor pre-fills the labels, but the steps below overwrite
		// them.
		PFA_TipNextScreenButton acceptBtn =
			new PFA_TipNextScreenButton(R.id.TipScreenSubmitButton);
		
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		Resources resources = app.getResources();
		

		
		// Set the price amount
		// The PFTransactionData class stores the price. RequestManager is the controller
		// that holds the different request objects for each transaction; they store
		// all necessary information for the API for each transaction.
		RequestManager reqManager = RequestManager.GetInstance();
		PFTransactionData transData =  reqManager.getLastTransactionData();
		
		float price = transData.getAmount();
		// new BigDecimal(float) keeps the float's binary expansion, e.g. 12.34f becomes
		// 12.340000152587890625, and SetPriceAmount rounds it back to 12.34.
		SetPriceAmount(new BigDecimal(price));
		m_amountView.SetText(resources.getString(R.string.Price) + " $" + m_PriceAmount.toString());
		
		// TODO We want the entire Tip screen to share this transaction data object
		// so that the fields are dependent instead of the loose coupling we have
		// right will have to do
		RequestManager request_manager = RequestManager.GetInstance();
		m_transData = request_manager.getLastTransactionData();
		
		// Calculate the tax amount
		m_TaxAmount = app.CalculateTaxFromPercentageBD(m_PriceAmount, 2);
		m_taxView.SetText(resources.getString(R.string.Tax) + " $" + m_TaxAmount.toString());

		m_RadioGroup = (SegmentedRadioGroup)m_App.findViewById(R.id.segment_control);
		// The listener is attached before check() below, so check() can fire onCheckedChanged, and
		// the mode method may then run twice.
		m_RadioGroup.setOnCheckedChangeListener(this);

		// The label must be looked up before the mode methods run, since both set its text.
		m_TipLabel = (TextView)app.FindView(R.id.tipLabel);
				
		// Start with a zero tip
		BigDecimal transformedValue = new BigDecimal("0");
		
		m_TipAmount   = transformedValue; 

		if (m_PercentageMode)
		{
			m_RadioGroup.check(R.id.TipPercentButton);
			OnPercentageButton();
		}
		else
		{
			m_RadioGroup.check(R.id.TipDollarButton);
			OnDollarButton();
		}
		
		m_tipEntry.OpenForEdit();
		
		SetupBackButton(this);
		SetTitleToMerchantName();
		// Refreshes every label with a zero tip.
		UpdateControls(transformedValue);
	}
	
	
	//-------------------------------------------------------------------------
	public PFA_TipScreen(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	}

	//-------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		// Any back key press, whatever its repeat count, is handled by OnBackButton.
		if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() >= 0)
		{
			return OnBackButton(keyCode, msg);			
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0)
		{
			return OnBackButton(keyCode, msg);						
		}
		
		return super.onKeyDown(keyCode, msg);
	}
	
	public void onClick(View v)
	{
		// Only the back button is handled here; other ids are ignored.
		int id = v.getId();
		
		switch (id)
		{
			case R.id.backBtn:
				DispatchBackEvent();
				break;

			default:
				break;
		}

	}
	
	//--------------------------------------------------------------------------
    @Override
    public boolean OnBackButton(int keyCode, KeyEvent msg) 
    {
		// If card reader is not enabled we wont show the main screen cause it wont be visible. Go directly to the change
		// setting screen
		if (UniMagCardReader.IsSwipingAllowed())
			m_App.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_TransactionScreen);
		else
			m_App.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_TransactionScreen2);


    	// Returning true marks the key event as consumed.
    	return true;
	}
	
		
	//-------------------------------------------------------------------------
	public void SetPriceAmount(BigDecimal a_Price)
	{
		// Rounds to cents half up, e.g. 19.995 becomes 20.00.
		m_PriceAmount = a_Price.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	

	//-------------------------------------------------------------------------
	public void OnPercentageButton()
	{
		m_PercentageMode = true;

		m_TipLabel.setText(R.string.TipAmount);
		
		// Percentages are whole numbers: strip formatting and leading zeros
		m_tipEntry.SetDecimalPlaces(0);	
		// Strips '$', ',', '%', '.' and spaces, so a dollar entry "$3.50" becomes the digits
		// "350".
		String val = new String(m_tipEntry.GetText().replaceAll("[$,%. ]", ""));
		
		// Drops leading zeros but keeps a lone zero: "007" becomes "7" and "000" becomes "0".
		val = val.replaceFirst("^0+(?!$)", "");
		
		if(val.length() <= 0)
		{
			val = "0";
		}
		
		m_tipEntry.SetPrefix(null);
		m_tipEntry.SetSuffix("%");
		

		m_tipEntry.SetText(val);
		// The value is read back from the entry so the tip matches its parsed text.
		m_TipAmount = m_tipEntry.getBDValue();
				
		UpdateControls(m_TipAmount);
	}
	

	//-------------------------------------------------------------------------
	/** This method switches the tip value to amount based amounts like $10.00 */
	public void OnDollarButton()
	{
		// The mode flag is cleared before UpdateControls, so the current tip is treated as
		// dollars.
		m_TipLabel.setText(R.string.TipAmount);
		m_PercentageMode = false;
			
		// Recalculate the tip amount for the new mode.
		UpdateControls(m_TipAmount);
				
		String temp = m_tipEntry.GetText();
		
		int valLen = temp.length();
		// Left-pads with zeros to at least three characters so two digits can sit after the point.
		while(valLen < 3)
		{
			valLen++;
			temp = "0" + temp;
		}
		StringBuffer buf = new StringBuffer(temp);
		
		// The point goes before the last two digits: "7" becomes "007" and then "0.07", while
		// "350" becomes "3.50".
		buf.insert(buf.length() - 2, '.');
		
		temp = buf.toString();
		
		m_tipEntry.SetDecimalPlaces(2);
		m_tipEntry.SetPrefix("$");
		m_tipEntry.SetSuffix(null);
		
		m_tipEntry.SetText(temp);
		// The value is reread after the text is reformatted, so the totals follow the new dollar
		// amount.
		m_TipAmount = m_tipEntry.getBDValue();
		
		UpdateControls(m_TipAmount);			
	}
	
	/** Tells the caller if we're tipping based upon a percentage or by a dollar amount
	 * @return - True if we're tipping by a percent and False if we're in dollar tipping mode 
	 */
	public boolean IsPercentageTip()
	{
		return m_PercentageMode;
	}
	

	@Override
	public void ClearAllData() {
		// Only the tip entry is cleared; the labels keep their values until the next
		// UpdateControls.
		m_tipEntry.ClearAllData();
	}
	
	//-------------------------------------------------------------------------
	public class PFA_TipScreenClearButton extends PFA_NextScreenButton
	{
	
		public PFA_TipScreenClearButton(int a_ButtonID, int a_TextID) 
		{
			super(a_ButtonID);
		}

		@Override
		public void onClick(View view) 
		{ 
			// Both the text and the totals are reset, so the labels show a zero tip at once.
			m_tipEntry.SetText("0");
			UpdateControls(new BigDecimal("0"));
		}
	}
	
	/**
	 * Reacts only to this screen's radio group and picks the mode by the checked button's id.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	    // checkedId is the RadioButton selected
		
		if(group == m_RadioGroup)
	    {
			if (checkedId == R.id.TipPercentButton)
				OnPercentageButton();
			else if (checkedId == R.id.TipDollarButton)
				OnDollarButton();
	    }
	}
	/**
	 * Stays null until InitControls looks it up.
	 */
	SegmentedRadioGroup m_RadioGroup;
}
