/*
 * Drives the transaction entry screen. InitControls rebuilds the amount field, the description and
 * the Sale/Auth/Refund segmented control from several sources: transaction data, values saved in
 * the activity, the previous screen and any external input. It then starts the card reader if a
 * swiper was detected. The Next button calls the static GetTransactionData, which stops swiping,
 * requires a positive amount and copies the type and description into RequestManager's last
 * transaction data. It then routes to the tip screen, an immediate sale submission or the second
 * transaction screen. Static m_CardReader and m_SwiperPresent are shared between that static
 * method and the instance methods, while segment changes and the Clear button write amount and
 * description back to the activity, where InitControls restores them from.
 */
package com.taldeza.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.makeramen.segmented.SegmentedRadioGroup;
import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.UniMagCardReader;
import com.taldeza.extension.PFSubmitSaleController;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.PFTransactionType;

import java.math.BigDecimal;

//----------------------------------------------------------------------------------------------------------------------
public class PFA_TransactionScreen extends PFA_View implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    private static boolean m_DidInitialSwiperDetect = false;
    /**
     * Shared by all instances and by the static GetTransactionData. It is set in InitControls or
     * GetTransactionData and later used to restart or stop swiping.
     */
    private static UniMagCardReader m_CardReader = null;
    /**
     * Recomputed from the reader's connection state on every GetTransactionData and
     * ClearTransactionData call; it decides whether a sale skips the second screen.
     */
    private static boolean m_SwiperPresent = false;
    private PFA_TransactionClearButton m_ClearButton;
    private PFA_TransactionNextButton m_TransactionNextButton;
    private PFA_ProfileButton m_ProfileButton;
    private PFA_FloatEdit m_AmountEdit;
    private EditText m_Description;
    /**
     * Package-private so the segment listener can compare the changed group against it.
     */
    SegmentedRadioGroup m_RadioGroup;

    //----------------------------------------------------------------------------------------------------------------------
    public PFA_TransactionScreen( Context context, AttributeSet attributes) throws InterruptedException
    {
        super( context, attributes);
    }//constructor

    //----------------------------------------------------------------------------------------------------------------------
    public void InitControls( int next_button_id, PFTransactionData transData)
    {
        // Clears the activity's history entry whenever this screen is initialised.
        TaldeZaAndroidActivity.SetHistoryEntry( null);

        // Once activated, the back arrow is hidden, matching OnBackButton, which ignores the back
        // key in that state.
        if ( m_App.IsActivated())
        {
            ImageView backBtn = (ImageView) m_App.FindView( R.id.backBtn );
            backBtn.setVisibility(View.INVISIBLE );
        }


        m_RadioGroup = (SegmentedRadioGroup) m_App.findViewById(R.id.segment_control);

        int transaction_type = m_App.GetTransactionType().getValue();

        // Only Sale and Authorize pre-select a segment here; other types leave the group as
        // inflated unless external input checks Refund below.
        if (transaction_type == PFTransactionType.e_Sale)
        {
            m_RadioGroup.check(R.id.SaleButton);
        }
        else if (transaction_type == PFTransactionType.e_Authorize)
        {
            m_RadioGroup.check(R.id.AuthButton);
        }

        // The listener is attached after the initial check, so that check does not run
        // onCheckedChanged and overwrite the saved amount and description.
        m_RadioGroup.setOnCheckedChangeListener(this);

        m_ProfileButton           = new PFA_ProfileButton( R.id.ProfileButton);
        m_TransactionNextButton   = new PFA_TransactionNextButton( R.id.TransactionScreenSubmitButton);

        m_ClearButton             = new PFA_TransactionClearButton( R.id.TransactionScreenClearButton, this);
        SetTitleToMerchantName();

        m_Description      = (EditText)m_App.FindView( R.id.TransactionDescription);
        // Description precedence: transaction data first, then a non-empty saved description, then
        // blank unless the previous screen was a transaction, swipe or refund screen, then
        // external input.
        m_Description.setText( transData.getDescription());

        //every time we load the transactions screen, we will set the
        //description to the last entered description
        String appLastDescription = m_App.GetLastDescription();

        if (     (appLastDescription != null)
                && (appLastDescription.length() > 0))
        {
            m_Description.setText( appLastDescription);
        }

        m_AmountEdit         = new PFA_FloatEdit( R.id.AmountText );
        m_AmountEdit.SetPrefix( "$" );

        SetupBackButton( this );

        m_AmountEdit.OpenForEdit();


        int last_screen = m_App.GetLastScreen();

        // Amount precedence: the transaction data amount, or zero when arriving from activation. A
        // positive saved sale amount then replaces it, and external input overrides both. E.g.
        // saved 12.5 with a data amount of 3 shows "12.5".
        if (last_screen != TaldeZaAndroidActivity.e_ActivationScreen)
        {
            m_AmountEdit.SetFloat( transData.getAmount());
        }
        else
        {
            //a new transaction, so clear the text edit fields.
            m_AmountEdit.SetFloat( 0.0f);
        }

        BigDecimal previousAmt = m_App.GetLastSaleAmount();

        if(previousAmt.doubleValue() > 0.0)
        {
            // Uses BigDecimal's string form directly, e.g. 12.50 stays "12.50", rather than going
            // through SetFloat.
            m_AmountEdit.SetText(previousAmt.toString());
        }

        if (last_screen !=  TaldeZaAndroidActivity.e_TransactionScreen
            && (last_screen != TaldeZaAndroidActivity.e_TransactionScreenSwipe)
            && (last_screen != TaldeZaAndroidActivity.e_RefundScreen))
        {
            m_Description.setText( R.string.Blank);
        }

        // External input is applied only while the external-launch flag is set and the previous
        // screen is neither the transaction nor the refund screen. For Authorize and other types,
        // setting the last screen to the transaction screen stops the prefill repeating on the
        // next InitControls.
        if (    (TaldeZaAndroidActivity.m_WasLaunchedFromExternal)
                && (TaldeZaAndroidActivity.GetExternalTransDataInput() != null)
                && (last_screen != TaldeZaAndroidActivity.e_TransactionScreen)
                && (last_screen != TaldeZaAndroidActivity.e_RefundScreen))
        {
            PFTransactionData data = TaldeZaAndroidActivity.GetExternalTransDataInput();

            m_Description.setText( data.getDescription());
            m_AmountEdit.SetFloat( data.getAmount() );

            // Sale input keeps whichever segment was already selected.
            if( data.getTransactionType().getValue()  == PFTransactionType.e_Sale)
            {

            }
            else if( data.getTransactionType().getValue() == PFTransactionType.e_Authorize)
            {
                m_App.SetLastScreen( TaldeZaAndroidActivity.e_TransactionScreen );
                m_RadioGroup.check(R.id.AuthButton);
            }
            else
            {
                // Any type other than Sale or Authorize selects the Refund segment.
                m_App.SetLastScreen( TaldeZaAndroidActivity.e_TransactionScreen );
                m_RadioGroup.check(R.id.RefundButton);
            }
        }

        // Swiping is enabled and started only when the activity reports a detected swiper.
        if ( m_App.WasSwiperDetected() == true)
        {
            m_App.SetAllowSwiping(true, false);

            m_CardReader = UniMagCardReader.GetInstance();

            m_CardReader.StartSwipe();
        }
    }

    //----------------------------------------------------------------------------------------------------------------------
    public static void GetTransactionData()
    {
        TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

        // The reader is queried only when swiping is allowed; otherwise the swiper is treated as
        // absent, which sends a valid sale to the second screen.
        if ( UniMagCardReader.IsSwipingAllowed() == true)
        {
            m_CardReader = UniMagCardReader.GetInstance();

             m_SwiperPresent = m_CardReader.IsConnected();

            // we are getting transdata to go to the next screen.
            // we never want to be swiping on the next screen.
            if ( m_SwiperPresent == true)
            {
                m_CardReader.StopSwipe();
            }
        }
        else
        {
            m_SwiperPresent = false;
        }

        EditText description = (EditText) app.FindView(R.id.TransactionDescription);
        RequestManager requestMgr = RequestManager.GetInstance();
        PFTransactionData transData = requestMgr.getLastTransactionData();

        // Copies the current transaction id into the original-id field before the type is replaced
        // with the screen's selection.
        transData.setOriginalTransactionIdStr(transData.getTransactionIdStr());

        PFTransactionType transaction_type = app.GetTransactionType();
        transData.setTransactionType(transaction_type);

        Resources res = app.getResources();
        boolean cont = false;

        Float amount_f = app.GetAmountFromEditText(R.id.AmountText);

        // Any positive amount sets cont, with or without a swiper; zero or a negative amount shows
        // the invalid-amount dialog instead.
        if ( amount_f > 0.0f)
        {
            if (m_SwiperPresent == true)
            {
                cont = true;
            }
            else if ( amount_f > 0.0f)
            {
                cont = true;
            }
        }
        else
        {
            String title = res.getString(R.string.InvalidAmountTitle);
            String error = res.getString(R.string.InvalidAmountMsg);

            AlertDialog.Builder builder = new AlertDialog.Builder(app);

            // A missing title still shows the message alone. Only when both strings are missing
            // does the method return without a dialog or any further step.
            if ( title != null)
            {
                builder.setTitle(title);
            }
            else
            {
                if ( error == null)
                {
                    return;
                }
            }

            builder.setMessage(error).setCancelable(false)
                            .setNeutralButton(R.string.DialogOK, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // The OK button restarts swiping on the shared reader, which
                                    // was stopped above and is stopped again right after this
                                    // dialog is shown.
                                    if ( m_CardReader != null)
                                    {
                                        m_CardReader.StartSwipe();
                                    }

                                    dialog.dismiss();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
        }

        int transaction_type_val = transaction_type.getValue();

        // Refunds never update the transaction data or change screens here, even with a valid
        // amount; they fall to the else branch, which stops swiping.
        if ( (cont == true) && (transaction_type_val != PFTransactionType.e_Refund) )
        {
            transData.setDescription(description.getText().toString());
            requestMgr.setLastTransactionData(transData);

            if (    (transaction_type_val ==  PFTransactionType.e_Sale)
                    || (transaction_type_val ==  PFTransactionType.e_Authorize))
            {
                // Built from the Float's string, so 12.5f becomes exactly 12.5 rather than the
                // binary expansion that new BigDecimal(float) would give.
                app.SetLastSaleAmount(new BigDecimal(amount_f.toString()));

                if (m_SwiperPresent == true)
                {
                    // With a swiper present the second screen is skipped: if tipping is enabled
                    // the user goes to the tip screen, otherwise the sale is submitted right away.
                    if (app.IsTippingEnabled() == true)
                    {
                        //let user enter tip
                        app.RequestScreenChangeMessage( TaldeZaAndroidActivity.e_TipScreen );
                    }
                    else
                    {
                        //compute the tax from the configured tax percentage
                        Float amount = transData.getAmount();
                        // Tax is computed on the amount already held in transData, not on amount_f
                        // read from the field. The rate is scaled by 100 for
                        // CalculateTaxFromPercentage, e.g. 0.08 becomes 8.0.
                        Float tax_rate_percent = app.GetTaxRate() * 100.0f;

                        // Stays zero when taxing is disabled.
                        Float tax_amount = 0.0f;

                        if (TaldeZaAndroidActivity.GetInstance().IsTaxingEnabled() == true)
                        {
                            tax_amount = (float) app.CalculateTaxFromPercentage( tax_rate_percent, amount, 3);
                        }

                        //submit the sale with the calculated tax
                        PFSubmitSaleController submit_sale_controller = new PFSubmitSaleController();
                        // The controller receives the tax as its single string argument, e.g. 0.8f
                        // becomes "0.8", with null as the first argument.
                        Object[] args = new Object[1];
                        args[0] = tax_amount.toString();
                        submit_sale_controller.invoke( null, args);
                    }
                }
                else
                {
                    // Without a swiper, the flow continues on the second transaction screen.
                    app.RequestScreenChangeMessage( TaldeZaAndroidActivity.e_TransactionScreen2);
                }
            }
        }
        else
        {
            if ( m_CardReader != null)
            {
                m_CardReader.StopSwipe();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------
    public void ClearTransactionData()
    {
        // Refreshes the swiper flag from the shared reader, falling back to false when no reader
        // was ever obtained.
        m_SwiperPresent = false;
        if ( m_CardReader != null)
        {
            m_SwiperPresent = m_CardReader.IsConnected();
        }

        TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
        EditText description = (EditText) app.FindView(R.id.TransactionDescription);
        description.setText( R.string.Blank);
        m_AmountEdit.SetFloat(0.0f);

        // Clearing the saved amount and description stops InitControls from restoring them on the
        // next visit.
        m_App.SetLastSaleAmount(new BigDecimal(0));
        m_App.SetLastDescription("");

    }//ClearTransactionData

    //----------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean OnBackButton(int keyCode, KeyEvent event)
    {
        // if we are activated, we don't allow back button to work.
        if ( m_App.IsActivated() == true)
        {
            // Returning false while activated leaves the back key unhandled by this screen.
            return false;
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() >= 0))
        {
            // Any back press, including repeats, returns to the intro screen.
            m_App.RequestScreenChangeMessage( TaldeZaAndroidActivity.e_IntroScreen );

            return true;
        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            m_App.RequestScreenChangeMessage( TaldeZaAndroidActivity.e_IntroScreen );

            return true;
        }
        else
        {
            // Keys other than back fall through to the view's onKeyDown.
            return super.onKeyDown( keyCode, event);
        }
    }

    //----------------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.backBtn)
        { 
        	DispatchBackEvent();
        }
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Key releases are always reported as unhandled.
        return false;
    }

    //----------------------------------------------------------------------------------------------------------------------
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        if ( hasWindowFocus == false)
        {
            // The null check skips hiding the keyboard if focus is lost before InitControls has
            // created the amount field.
            if (m_AmountEdit != null)
            {
                m_App.HideKeyboard();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------
    @Override
    public void ClearAllData()
    {
        // Clears only the visible fields. Unlike ClearTransactionData, it leaves the saved amount
        // and description in the activity.
        m_AmountEdit.SetFloat( 0.0f );
        m_Description.setText( R.string.Blank);
    }

    //----------------------------------------------------------------------------------------------------------------------
    public class PFA_TransactionNextButton extends PFA_NextScreenButton
    {
        /**
         * Within this class, these fields shadow the outer static reader and swiper flag.
         */
        UniMagCardReader m_CardReader = null;
        boolean m_SwiperPresent = false;

        //----------------------------------------------------------------------------------------------------------------------
        public PFA_TransactionNextButton( int button_id)
        {
            super(button_id);
        }

        //----------------------------------------------------------------------------------------------------------------------
        @Override
        public void onClick(View v)
        {
            TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

            // The transaction proceeds only when WarnAboutNetwork returns false; otherwise the
            // click does nothing further here.
            if ( app.WarnAboutNetwork() == false)
            {
                if ( this.m_CardReader != null)
                {
                    this.m_SwiperPresent = m_CardReader.IsConnected();

                    this.m_CardReader.StopSwipe();
                }

                // All validation and routing happens in the outer static method.
                GetTransactionData();
            }
        }//onClick
    }//PFA_TransactionNextButton

    //----------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int whichCheck)
    {
        if (radioGroup == this.m_RadioGroup)
        {
            // Forwards the selected segment's id to the activity. An unrecognised id is not
            // forwarded, but the state below is still saved.
            if (whichCheck ==  R.id.SaleButton)
            {
                m_App.HandleRadioButtonCheckChange2( R.id.SaleButton );
            }
            else if (whichCheck == R.id.AuthButton)
            {
                m_App.HandleRadioButtonCheckChange2( R.id.AuthButton );
            }
            else if (whichCheck == R.id.RefundButton)
            {
                m_App.HandleRadioButtonCheckChange2( R.id.RefundButton );
            }


            BigDecimal amountValue = m_AmountEdit.getBDValue();
            double currentFloat = m_AmountEdit.GetFloat();
            // Saving the amount and description here lets InitControls restore them when the
            // screen is rebuilt. The description survives only if the last screen is one for which
            // InitControls keeps it.
            m_App.SetLastSaleAmount(amountValue);
            m_App.SetLastDescription (m_Description.getEditableText().toString());
        }
    }//onCheckedChanged

    //----------------------------------------------------------------------------------------------------------------------
    public class PFA_TransactionClearButton implements View.OnClickListener
    {
        PFA_TransactionScreen m_TransactionScreen;

        //----------------------------------------------------------------------------------------------------------------------
        public PFA_TransactionClearButton( int button_id, PFA_TransactionScreen screen)
        {
            m_TransactionScreen = screen;

            TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
            Button clearBtn = (Button) app.FindView( button_id );

            // A missing clear button is tolerated; the screen simply has no clear action.
            if ( clearBtn != null)
            {
                clearBtn.setOnClickListener(this);
            }
        }//constructor

        //----------------------------------------------------------------------------------------------------------------------
        @Override
        public void onClick( View v )
        {
            // Delegates to the owning screen, so clearing also resets the saved amount and
            // description.
            m_TransactionScreen.ClearTransactionData();
        }//onClick
    }//PFA_TransactionClearButton
}//PFA_TransactionScreen
