/*
 * Fills the transaction results layout from a HistoryEntry: money fields, masked card, date,
 * description, and a header title made of the transaction type plus an approved or declined
 * verdict. Init must run after the results layout is on screen, because every view, including the
 * action button, is looked up through the activity singleton. The inner NextScreenButton decides
 * what the action button does. For an externally launched session it packs RequestManager's last
 * transaction data into intent extras, hands them back and finishes; otherwise it resets the sale
 * state and returns to the transaction screen. WasDeclinedTransaction reports the verdict recorded
 * by the latest Init.
 */
package com.taldeza.android.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.PF_Date;
import com.taldeza.lib.abstracted.util.BuildHelper;
import com.taldeza.lib.abstracted.util.SimpleDateFormat;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.PFTransactionType;

import java.util.Locale;

//--------------------------------------------------------------------------------------
public class PFA_TransactionResultsScreen extends RelativeLayout
{
    /**
     * Static, so the activity singleton is captured once, when the class is first loaded; Init
     * mixes this field with a fresh GetInstance lookup.
     */
    protected static    TaldeZaAndroidActivity m_App = TaldeZaAndroidActivity.GetInstance();
    protected NextScreenButton m_NextScreenButton;
    /**
     * Reset to false on every Init and set true only when the header title view exists and the
     * result text is not an approval.
     */
    private boolean m_DeclinedTransaction = false;

    //--------------------------------------------------------------------------------------
    public PFA_TransactionResultsScreen(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //--------------------------------------------------------------------------------------
    public void Init(HistoryEntry entry, boolean amResults)
    {
        TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
        TextView auth_code = (TextView)m_App.findViewById(R.id.TransactionAuth);

        TextView amount_text = (TextView)app.findViewById(R.id.AmountText);
        TextView tax_text = (TextView)app.findViewById(R.id.TaxText);
        TextView tip_text = (TextView)app.findViewById(R.id.TipText);
        TextView total_text = (TextView)app.findViewById(R.id.TotalText);
        TextView transaction_id_text = (TextView)app.findViewById(R.id.TransactionID);
        TextView time_date_text = (TextView)app.findViewById(R.id.DateID);
        TextView card_number_text = (TextView)app.findViewById(R.id.CardNumberID);
        TextView description_text = (TextView)app.findViewById(R.id.DescriptionID);

        auth_code.setText(" " + entry.getAuthCode());
        // Formats to two decimal places with the device's default locale, e.g. 12.5 becomes
        // "$12.50"; the extras built in onClick use Locale.US instead.
        amount_text.setText("$" + String.format("%.2f", entry.getTransAmt()));
        total_text.setText("$" + String.format("%.2f", entry.GetTotal()));
        tax_text.setText("$" + String.format("%.2f", entry.GetTax()));
        tip_text.setText("$" + String.format("%.2f", entry.GetTip()));

        transaction_id_text.setText(entry.getTransIdStr());

        PF_Date date_time = entry.getDateTime();
        // This display pattern uses MMM for the month, unlike the numeric MM pattern used for the
        // pf_timestamp extra.
        SimpleDateFormat simple_date_format = TypeFactory.GetInstance().GetSimpleDateFormat("yyyy-MMM-dd HH:mm");
        String date_string = simple_date_format.formatLocal(date_time);

        time_date_text.setText(date_string);
        card_number_text.setText(entry.getCardNumberBlockedOut());
        String description = m_App.getString(R.string.Description) + entry.getDescription();
        description_text.setText(description);

        String transaction_result = entry.getResult();
        // On the demo build the header always reads approved, whatever result the entry holds, so
        // m_DeclinedTransaction stays false.
        if(BuildHelper.GetInstance().GetBuild() == BuildHelper.e_DemoBuild)
        {
            transaction_result = m_App.getString(R.string.Approved);
        }

        // Created before the external-launch check below, which relabels this button.
        m_NextScreenButton = new NextScreenButton(R.id.NewTransactionButton);
        this.m_DeclinedTransaction = false;
        TextView title = (TextView)app.findViewById(R.id.headerName);

        boolean hideTaxes = false;
        boolean hideTips = false;

        if(title != null)
        {
            int trans_type = entry.getTransactionType();
            // The transaction type is used as an index into the display-name array, so it must lie
            // within that array's bounds.
            String titleStr = PFTransactionType.transactionTypeToStringDisplay[trans_type];
            // Any result containing "appr" in any case counts as approved, e.g. "APPROVED"
            // lowercases to "approved". Every other result, including an empty one, is treated as
            // declined.
            if (transaction_result.toLowerCase().contains("appr"))
            {
                titleStr += ": " + m_App.getString(R.string.Approved);
            }
            else
            {
                //declined
                titleStr += ": " + m_App.getString(R.string.Declined);
                this.m_DeclinedTransaction = true;
            }

            title.setText(titleStr);
        }


        // Refunds show N/A for tip and tax. This check runs after the amounts were formatted
        // above, so it overwrites them.
        if (entry.getTransactionType() == PFTransactionType.e_Refund)
        {
            hideTips = true;
            hideTaxes = true;
        }
        
        if(hideTips)
        {
            tip_text.setText("N/A");
        }

        if (hideTaxes)
        {
            tax_text.setText("N/A");
        }

        if (TaldeZaAndroidActivity.WasExternalLaunch() == true)
        {
            String callback = TaldeZaAndroidActivity.GetExternalCallBack();

            //the result screen has loaded.
            //however, some implementations involve external callback - we should return our result to them.
            //in this case, the button should not start a new transaction,
            //it should merely return results to the calling activity.
            if ( callback != null && callback.length() > 1)
            {
                Resources resources = app.getResources();
                // Only the label changes here; the click behaviour for external launches lives in
                // NextScreenButton.onClick.
                this.m_NextScreenButton.SetText( resources.getString(R.string.returnStr));
            }
        }
    }

    //---------------------------------------------------------------------------
    public class NextScreenButton implements View.OnClickListener
    {
        private Button m_Button = null;

        //---------------------------------------------------------------------------
        public NextScreenButton(int button_id)
        {
            TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
            // The id must exist in the activity's current layout; otherwise findViewById returns
            // null and the listener call below fails.
            m_Button = (Button)app.findViewById(button_id);
            m_Button.setOnClickListener(this);
        }

        //---------------------------------------------------------------------------
        public void SetText( String text)
        {
            m_Button.setText(text);
        }

        //---------------------------------------------------------------------------
        @Override
        public void onClick(View v)
        {
            TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

            if (TaldeZaAndroidActivity.WasExternalLaunch() == true)
            {
                //this activity was launched from another app, so
                //return our result to it.
                //otherwise, continue to a new transaction

                String callback = TaldeZaAndroidActivity.GetExternalCallBack();
                Intent data;
                if ( callback != null && callback.length() > 1)
                {
                    // The callback string becomes the intent action used to start the caller's
                    // activity. A callback of one character or less is treated as absent, matching
                    // the check in Init.
                    data = new Intent(callback);
                }
                else
                {
                    // An intent with no action, used only as the activity result.
                    data = new Intent();
                }

                //this only happens once
                TaldeZaAndroidActivity.m_WasLaunchedFromExternal = false;

                RequestManager requestMgr = RequestManager.GetInstance();
                // The extras come from RequestManager's last transaction data, not from the
                // HistoryEntry passed to Init. A null value here would fail on the first getter.
                PFTransactionData transData = requestMgr.getLastTransactionData();

                // Locale.US with "%.02f" always gives a period separator and two decimals, e.g.
                // 7.5 becomes "7.50", whatever the device locale.
                data.putExtra( "pf_amount",
                        String.format( Locale.US, "%.02f", transData.getAmount()));

                data.putExtra( "pf_tax",
                        String.format( Locale.US, "%.02f", transData.getTax()));

                data.putExtra( "pf_tip",
                        String.format( Locale.US, "%.02f", transData.getTip()));

                data.putExtra( "pf_total",
                        String.format(Locale.US, "%.02f", transData.getTotal()));

                data.putExtra( "pf_description",
                        transData.getDescription());

                data.putExtra( "pf_masked_card",
                        transData.getMaskedCardNumber());

                data.putExtra( "pf_transaction_id",
                        transData.getTransactionIdStr());

                data.putExtra( "pf_result",
                        transData.getTransactionResultString());

                data.putExtra( "pf_merchant_name",
                        transData.getMerchantName());

                SimpleDateFormat simple_date_format = TypeFactory.GetInstance().GetSimpleDateFormat("yyyy-MM-dd HH:mm");

                String date = simple_date_format.formatLocal(transData.getDateTime());

                data.putExtra( "pf_timestamp", date);

                // Uses transactionTypeToString rather than the display array used for the title,
                // indexed by the type's integer value.
                data.putExtra( "pf_transaction_type",
                        PFTransactionType.transactionTypeToString[ transData.getTransactionType().getValue() ] );

                if ( callback != null && callback.length() > 1)
                {
                    try
                    {
                        // Starts the caller's activity by its action; finish then closes this
                        // activity.
                        app
                            .startActivity(data);
                        app.finish();
                    }
                    catch ( ActivityNotFoundException ex)
                    {
                        // When no activity handles the callback action, the same extras are
                        // delivered as the activity result instead, so the caller still receives
                        // them.
                        app.setResult( Activity.RESULT_OK, data);
                        app.finish();
                    }
                }
                else
                {
                    app.setResult( Activity.RESULT_OK, data);
                    app.finish();
                }
            }
            else
            {
                // Zeroing the saved amount and forcing the Sale type means
                // PFA_TransactionScreen.InitControls selects the Sale segment and does not restore
                // the previous amount.
                app.ZeroLastSaleAmount();
                app.SetTransactionType(new PFTransactionType( PFTransactionType.e_Sale));

                try
                {
                    app.ShowTransactionScreen();
                }
                catch (InterruptedException e) {
                    // The interruption is only printed and not passed on.
                    e.printStackTrace();
                }
            }
        }
    }

    //---------------------------------------------------------------------------
    public boolean WasDeclinedTransaction()
    {
        // Reflects only the most recent Init call.
        return this.m_DeclinedTransaction;
    }
}//PFA_TransactionResultsScreen
