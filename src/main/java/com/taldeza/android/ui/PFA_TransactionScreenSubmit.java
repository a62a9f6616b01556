/*
 * Runs the card-entry screen for a sale or authorisation and hands the entered card on for
 * submission or to the tip screen. InitControls binds the static widget wrappers, may refill the
 * card fields from the last request, and registers this view as the full-field callback so focus
 * moves from card number to expiry to security code. The Next button checks card number, expiry
 * and code length, then calls GetTransactionData. That method reads the fields, or uses an empty
 * card record when a swiper is connected, stores card and tax on the RequestManager, and nulls the
 * wrappers once the sale is handed off.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.UniMagCardReader;
import com.taldeza.android.cardrules.PFA_CardFormatter;
import com.taldeza.android.util.PFA_LocationManager;
import com.taldeza.extension.PFSubmitSaleController;
import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.util.BuildHelper;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.PFTransactionType;

public class PFA_TransactionScreenSubmit extends PFA_View implements OnClickListener, PFA_UIElementFullCallback
{
	/**
	 * Static so the static GetTransactionData and the inner Next button share them; InitControls
	 * sets them and a successful hand-off nulls all but the clear button.
	 */
	private static PFA_TransactionNextButton m_NextButton;
	private static PFA_CardNumberEdit m_CardNumberEdit;
	private static PFA_ExpiryDateEdit m_ExpiryEdit;
	private static PFA_EditText m_CVCEdit;
	private static UniMagCardReader m_CardReader = null;
	private static PFA_TransactionClearButton m_ClearButton;
	private static PFA_ProfileButton m_ProfileButton;
	/**
	 * Recomputed on each GetTransactionData and ClearTransactionData call; when true the typed
	 * card fields are not read.
	 */
	private static boolean m_SwiperPresent = false;

	public PFA_TransactionScreenSubmit(Context context, AttributeSet attrs) throws InterruptedException
	{
		super(context, attrs);
	}
	
	public void InitControls()
	{				
		m_ClearButton = new PFA_TransactionClearButton(R.id.TransactionScreenClearButton);
		m_ProfileButton = new PFA_ProfileButton(R.id.ProfileButton);
		m_NextButton = new PFA_TransactionNextButton(R.id.TransactionScreenSubmitButton);
		m_CardNumberEdit = new PFA_CardNumberEdit(R.id.CardNumberEdit);
		m_ExpiryEdit = new PFA_ExpiryDateEdit(R.id.ExpiryDateText);
		m_CVCEdit = new PFA_EditText(R.id.SecurityCodeText);
		m_CVCEdit.m_EditText.setRestrictCursor(false);
		
		// Called only for its side effect; the returned instance is not kept.
		PFA_LocationManager.GetInstance(m_App);
		
		SetTitleToMerchantName();
		int build_type = BuildHelper.GetInstance().GetBuild();
		String errString = m_App.getResources().getString(R.string.connectionFailure);
		RequestManager requestManager = RequestManager.GetInstance();
		// Restore the last card info for a debug build, when coming
		// back from the tip screen, or after a connection failure
		if( build_type == BuildHelper.e_DebugBuild ||
			m_App.GetLastScreen() == TaldeZaAndroidActivity.e_TipScreen ||
			requestManager.GetLastResponseString().contentEquals(errString) )
		{
			PFCardData cardInfo = requestManager.getLastCardData();
			m_CardNumberEdit.SetText(cardInfo.getAccountNumber());
			m_ExpiryEdit.SetText(cardInfo.getExpiry());
			m_CVCEdit.GetEditText().setText(cardInfo.getCVC());
		}
		
		SetupBackButton( this );
		m_CardNumberEdit.OpenForEdit();
		// Both edits report to ImFull, which moves focus onward and resizes the security code
		// limit.
		m_ExpiryEdit.setFullCallback(this);
		m_CardNumberEdit.setFullCallback(this);
	}
	
	/**
	 * Static, so the Next button can call it without a screen instance; it relies on the three
	 * edit views being findable through the activity.
	 */
	public static void GetTransactionData()
	{
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		if( UniMagCardReader.IsSwipingAllowed() )
		{
			m_CardReader = UniMagCardReader.GetInstance();
			m_SwiperPresent = m_CardReader.IsConnected();
		}
		else
		{
			m_SwiperPresent = false;
		}
		
		RequestManager requestManager = RequestManager.GetInstance();
		PFTransactionData transData = requestManager.getLastTransactionData();
		transData.setOriginalTransactionIdStr(transData.getTransactionIdStr());
		
		PFTransactionType transaction_type = app.GetTransactionType();
		transData.setTransactionType(transaction_type);
		Resources resources = app.getResources();
		
		boolean can_proceed = false;
		Float amount_f = transData.getAmount();
		// A zero or negative amount leaves can_proceed false, so nothing is stored or submitted.
		if( amount_f > 0.0f )
		{
			PFCardData cardData = new PFCardData();
			if( m_SwiperPresent )
			{
				// With a swiper connected an empty card record is stored and the typed fields are
				// ignored.
				requestManager.setLastCardData(cardData);
				can_proceed = true;
			}
			else
			{
				EditText expiry = (EditText)app.FindView(R.id.ExpiryDateText);
				EditText code = (EditText)app.FindView(R.id.SecurityCodeText);
				EditText card_number = (EditText)app.FindView(R.id.CardNumberEdit);
				String card_number_string = card_number.getText().toString();
				String expiry_string = expiry.getText().toString();
				String security_code = code.getText().toString();
				
				// A field whose text still equals its placeholder resource string counts as not
				// entered, which stops the sale.
				if( !card_number_string.equals(resources.getString(R.string.CardNumber)) &&
					!expiry_string.equals(resources.getString(R.string.CardExpireDateText)) &&
					(amount_f > 0.0f) )
				{
					// Spaces and slashes are stripped, so "4111 1111 1111 1111" is stored as
					// "4111111111111111" and an expiry typed as MM/YY is stored as MMYY.
					cardData.setAccountNumber(card_number_string.replaceAll(" ", ""));
					// removing '/' in expiry date
					expiry_string = expiry_string.replaceAll("/", "");
					cardData.setExpiry(expiry_string);
					cardData.setCVC(security_code);
					requestManager.setLastCardData(cardData);
					can_proceed = true;
					app.HideKeyboard();
					app.ZeroLastSaleAmount();
				}
			}
		}
		int transaction_type_val = transaction_type.getValue();
		// Only authorisations and sales go on to submit or to the tip screen. Any other type, or a failed
		// check above, leaves the fields and statics as they are.
		if( can_proceed &&
			transaction_type_val != PFTransactionType.e_Refund &&
			( transaction_type_val == PFTransactionType.e_Sale ||
			  transaction_type_val == PFTransactionType.e_Authorize ))
		{
			// The rate is scaled by 100 before being passed as a percentage, so a rate of 0.08 is
			// passed as 8; with taxing off the tax stays 0.
			Float tax_rate = app.GetTaxRate() * 100;
			Float tax_f = Float.valueOf(0.0f);
			if(TaldeZaAndroidActivity.GetInstance().IsTaxingEnabled())
			{
				float amount = transData.getAmount();
				tax_f = (float) app.CalculateTaxFromPercentage(tax_rate, amount, 3);
			}
			transData.setTax(tax_f);
			requestManager.setLastTransactionData(transData);
			
			if(!app.IsTippingEnabled())
			{
				PFSubmitSaleController submit_sale_controller = new PFSubmitSaleController();
				// The controller receives the tax as its single string argument, for example "0.0"
				// when taxing is off.
				Object[] args2 ={tax_f.toString()};
		        submit_sale_controller.invoke (null, args2);
			}
			else
			{
				requestManager.setLastTransactionData(transData);
				// With tipping on, the sale moves to the tip screen instead of being submitted.
				// InitControls restores the card fields when returning from the tip screen.
				app.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_TipScreen);
			}
			
			// Nulling these tells the Next button the sale was handed off, and makes ClearAllData
			// skip them.
			m_ProfileButton = null;
			m_NextButton = null;
			m_CardNumberEdit = null;
			m_ExpiryEdit = null;
			m_CVCEdit = null;
		}
	}
	/**
	 * Blanks the three card fields found by id; the swiper flag comes from the last reader
	 * fetched, or false if none was ever fetched.
	 */
	public static void ClearTransactionData()
	{
		m_SwiperPresent = m_CardReader != null ? m_CardReader.IsConnected() : false;
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		EditText expiry = (EditText)app.FindView(R.id.ExpiryDateText);
		EditText code = (EditText)app.FindView(R.id.SecurityCodeText);
		EditText card_number = (EditText)app.FindView(R.id.CardNumberEdit);
		
		expiry.setText(R.string.Blank);
		code.setText(R.string.Blank);
		card_number.setText(R.string.Blank);
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the back image is handled; other clicks are ignored.
		if (v.getId() == R.id.backBtn )
		{
			DispatchBackEvent();
		}
	}
	
	@Override
	public void ClearAllData()
	{
		// Each wrapper may be null after a hand-off in GetTransactionData, hence the checks.
		if( m_CardNumberEdit != null )
		{
			m_CardNumberEdit.ClearAllData();
		}
		if( m_CVCEdit != null )
		{
			m_CVCEdit.ClearAllData();
		}
		if( m_ExpiryEdit != null )
		{
			m_ExpiryEdit.ClearAllData();
		}
	}
	/**
	 * Always returns the user to the transaction screen and reports the key as handled; an
	 * interruption is only printed.
	 */
	@Override public boolean OnBackButton(int keyCode, KeyEvent msg)
	{
		try
		{
			m_App.ShowTransactionScreen();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		return true;
	}

	@Override
	public void ImFull(int doneID)
	{
		// Expiry full moves focus to the security code; card number full moves focus to expiry and
		// resets the security code length.
		if( doneID == m_ExpiryEdit.m_EditText.getId() )
		{
			m_CVCEdit.m_EditText.requestFocus();
		}
		else if( doneID == m_CardNumberEdit.m_EditText.getId() )
		{
			m_ExpiryEdit.m_EditText.requestFocus();
			InputFilter[] cvvFilters = m_CVCEdit.m_EditText.getFilters();
			for(int i = 0; i<cvvFilters.length;i++)
			{
				// Only filters whose class is exactly LengthFilter are replaced; other filters
				// keep their place in the array.
				if(cvvFilters[i].getClass() == InputFilter.LengthFilter.class)
				{
					cvvFilters[i] = new InputFilter.LengthFilter(PFA_CardFormatter.getLastValidCardTypeCVVLen());
				}
			}
			// Reapplied so the new maximum length takes effect on the field.
			m_CVCEdit.m_EditText.setFilters(cvvFilters);
		}
	}
	
	/**	Inner classes	**/
	public class PFA_TransactionClearButton implements OnClickListener
	{		
		/**
		 * Registers for clicks only when the button exists in the current layout.
		 */
		public PFA_TransactionClearButton(int button_id)
		{
			TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
			Button button = (Button)app.FindView(button_id);
			if( button != null )
			{
				button.setOnClickListener(this);
			}
		}
		
		@Override
		public void onClick(View v)
		{
			PFA_TransactionScreenSubmit.ClearTransactionData();
		}
		
	} 
	
	public class PFA_TransactionNextButton extends PFA_NextScreenButton
	{
		/**
		 * Set once a submission starts, so each button instance starts at most one, even on
		 * repeated taps. A tap whose data check stops the submission leaves it clear.
		 */
		private boolean m_StartedProcessing = false;
		public PFA_TransactionNextButton(int button_id)
		{
			super(button_id);
		}
		
		@Override
		public void onClick(View v)
		{
			if( !m_StartedProcessing )
			{
				// When WarnAboutNetwork returns true the tap does nothing more and the flag stays
				// clear.
				if( !TaldeZaAndroidActivity.GetInstance().WarnAboutNetwork() )
				{
					TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
					EditText card_number_edit = (EditText)app.FindView(R.id.CardNumberEdit);
					boolean valid_card_number = false;
					String card_number = card_number_edit.getText().toString().replaceAll(" ","");
					String cvc_string = PFA_TransactionScreenSubmit.m_CVCEdit.GetText();
					// An empty number is rejected even if IsValidCardNumber would accept it.
					if(TaldeZaAndroidActivity.IsValidCardNumber(card_number) && card_number.length() > 0)
					{
						valid_card_number = true;
					}

					Resources resources = app.getResources();
					if(valid_card_number)
					{
						// Checks run in order card number, expiry, code length; only the first
						// failure shows its dialog.
						if(!PFA_TransactionScreenSubmit.m_ExpiryEdit.Validate()){
							app.ShowErrorDialog( resources.getString(R.string.InvalidExpiryDateMsg), 
												 resources.getString(R.string.InvalidExpiryDateTitle) );
						}
						//length>=3 because AMEX and others have 4
						else if( cvc_string.length() >= 3 )
						{
							m_StartedProcessing = true;
							// For example with an amount of 0 the wrappers stay set, so the flag
							// returns to false and a later tap can retry.
							PFA_TransactionScreenSubmit.GetTransactionData();
							// GetTransactionData clears the card field only once the sale is handed off.
							m_StartedProcessing = (PFA_TransactionScreenSubmit.m_CardNumberEdit == null);
						}
						else
						{
							app.ShowErrorDialog( resources.getString(R.string.InvalidSecurityCodeMsg), 
													 resources.getString(R.string.InvalidSecurityCodeTitle) );
						}
					}
					else
					{
						app.ShowErrorDialog( resources.getString(R.string.InvalidCreditCardNumberMsg), 
											 resources.getString(R.string.InvalidCreditCardNumberTitle) );
					}
				}
			}
		}
	}
}
