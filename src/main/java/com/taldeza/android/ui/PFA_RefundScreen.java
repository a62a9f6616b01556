/*
 * Drives the refund screen. InitControls binds the transaction ID, description and amount fields,
 * fills them from a history entry, remembered sale values or external launch data, and wires the
 * segment control and buttons. A text watcher on the ID field looks up the history entry once the
 * ID has c_TransactionIDLength characters, copies its description into the field, and prefills the
 * amount with what is still refundable. The submit button calls DoRefund, which resolves the entry
 * again if the shown ID differs. It then checks the amount against the original total and earlier
 * refunds and passes entry, amount, ID and description to PFSubmitRefundController. m_Entry is the
 * state shared by the watcher and DoRefund.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.makeramen.segmented.SegmentedRadioGroup;
import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.extension.PFSubmitRefundController;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryManager;
import com.taldeza.lib.manager.RequestManager;

import java.math.BigDecimal;
import java.util.Vector;

/* PFA_RefundScreen - Handles display and input for the refund screen.
*/

public class PFA_RefundScreen extends PFA_View implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    private PFA_ClearButton m_ClearButton;
    private PFA_SubmitButton m_SubmitButton;
    private PFA_SearchButton m_SearchButton;
    private PFA_ProfileButton m_ProfileButton;
    private EditText m_TransactionID;
    private EditText m_DescriptionEdit;
    private SegmentedRadioGroup m_RadioGroup;
    private PFA_FloatEdit m_AmountEdit;
    /**
     * Reopens the amount field for editing whenever this view's focus changes; it is attached at
     * the end of InitControls.
     */
    private FocusChangeListener focus_listener = new FocusChangeListener();
    /**
     * Entry the refund applies to: set from InitControls, replaced by the watcher when a
     * full-length ID is typed, and by DoRefund when the shown ID differs; null until one is found.
     */
    private HistoryEntry m_Entry;
    private Vector<PFA_TransactionHistoryEntry> m_Entries = new Vector<PFA_TransactionHistoryEntry>();
    private boolean m_AllowSearch = true;                      // Is search allowed yet?
    /**
     * Written by the watcher as total minus amount already refunded, rounded to two decimals; e.g.
     * a 20.00 total with 5.50 refunded gives 14.50.
     */
    private Float m_MaxPossibleRefund = 0.0f;                   // Maximum refund amount

    /**
     * onTextChanged looks an ID up only when its text has exactly this many characters.
     */
    public static final int c_TransactionIDLength = 12;

    public PFA_RefundScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Order matters: the watcher is attached before the ID field is written, so each setText below
     * runs it, and with a held entry afterTextChanged replaces the remembered amount with the
     * remaining refundable total.
     */
    public void InitControls(HistoryEntry entry)
    {
        m_TransactionID = (EditText) m_App.FindView(R.id.TransactionIDEdit);
        // Activated builds restrict the ID field to digits.
        if (m_App.IsActivated()) {
            // Hide back button on activated version
            ((ImageView) m_App.FindView(R.id.backBtn)).setVisibility(View.INVISIBLE);
            m_TransactionID.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        m_RadioGroup = (SegmentedRadioGroup) m_App.findViewById(R.id.segment_control);
        // Checked before the listener is registered, so this initial selection does not reach
        // onCheckedChanged.
        m_RadioGroup.check(R.id.RefundButton);
        m_RadioGroup.setOnCheckedChangeListener(this);

        m_ProfileButton = new PFA_ProfileButton(R.id.ProfileButton);

        m_Entry = entry;

        m_DescriptionEdit = (EditText) m_App.FindView(R.id.TransactionDescription);
        // With a null entry the description is only filled from the remembered description below.
        if(entry != null) {
            String entry_desc = entry.getDescription();
            if(entry_desc != null) {
                m_DescriptionEdit.setText(entry_desc);
            } else {
                m_DescriptionEdit.setText(R.string.Blank);
            }
        }

        // if theres a transaction ID string in the edit, we want to get the description to fill out when the refund page loads
         PFA_RefundScreen.TransactionIDTextWatcher watcher = new TransactionIDTextWatcher();
         m_TransactionID.addTextChangedListener(watcher);

        m_AmountEdit = new PFA_FloatEdit(R.id.AmountText);
        m_AmountEdit.SetPrefix("$");
        m_AmountEdit.SetFloat(0.0f);

        // try to guess what the user wants for a sale amount by remembering what they put in for the last sale
        BigDecimal previous_amt = m_App.GetLastSaleAmount();
        // Only a positive remembered amount replaces the 0 set above.
        if (previous_amt.doubleValue() > 0.0)
        {
            m_AmountEdit.SetText(previous_amt.toString());
        }

        // same as the above case but this is for remembering for the description
        String previous_desc = m_App.GetLastDescription();
        // A non-empty remembered description overrides the entry's description set earlier.
        if (previous_desc != null && previous_desc.length() > 0)
        {
            m_DescriptionEdit.setText(previous_desc);
        }


        // This already fires the watcher; with a non-null entry its afterTextChanged overwrites
        // the amount field.
        m_TransactionID.setText(R.string.Blank);


        if(m_Entry != null) {
            // With a 12-character ID equal to the entry's own, the watcher skips the lookup and
            // only refreshes the description.
            m_TransactionID.setText(entry.getTransIdStr());
        }else{

            m_TransactionID.setText(R.string.Blank);
        }

        //Populate from external intent
        if (TaldeZaAndroidActivity.m_WasLaunchedFromExternal ) {
            if(TaldeZaAndroidActivity.GetExternalTransDataInput() != null) {
                PFTransactionData data = TaldeZaAndroidActivity.GetExternalTransDataInput();
                m_TransactionID.setText(data.getOriginalTransactionIdStr());
            }
        }

        m_SearchButton = new PFA_SearchButton(R.id.TransactionSearchButton);
        m_ClearButton = new PFA_ClearButton(R.id.RefundScreenClearButton);
        m_SubmitButton = new PFA_SubmitButton(R.id.RefundScreenSubmitButton);
        SetTitleToMerchantName();
        SetupBackButton(this);
        this.setOnFocusChangeListener(focus_listener);
        m_AmountEdit.OpenForEdit();

    }

    /**
     * Returns 0 if InitControls has not bound the field yet.
     */
    public int GetTransactionIDLength() { return (m_TransactionID != null ? m_TransactionID.getText().length() : 0); }

    /**
     * Validates and submits a refund; each failed check shows an error dialog and returns without
     * submitting.
     */
    public void DoRefund()
    {
        String transactionID = m_TransactionID.getText().toString();
        // Lookup runs unless the entry held (from the screen or the watcher) has the ID shown.
        if((m_Entry == null || !transactionID.equals(m_Entry.getTransIdStr())) && transactionID.length() > 0) {
            String transID = transactionID;

            // Non-activated builds take the part after the first underscore; e.g. "A_123" looks up
            // "123", while "123" stays "123".
            if ( !m_App.IsActivated() ) {
                String delim = "_";
                String[] tokens = transID.split(delim);
                if(tokens.length > 1) {
                    transID = tokens[1];
                } else {
                    transID = tokens[0];
                }

                // Falls back to the full text when the chosen part is empty; e.g. "A__B" splits to
                // "A", "", "B", so "A__B" is looked up.
                if(transID == null || transID.length() <= 0)
                    transID = transactionID;
            }

            HistoryManager history_manager = HistoryManager.GetInstance();
            m_Entry = history_manager.getHistoryEntry(transID);
        }

        // A failed lookup or an empty field stops here, so m_Entry is non-null for every later
        // step.
        if (m_Entry == null || transactionID.length() <= 0)
        {
            Resources resources = m_App.getResources();
            m_App.ShowErrorDialog(
                    resources.getString(R.string.InvalidTransactionIDMsg),
                    resources.getString(R.string.InvalidTransactionIDTitle));
            return;
        }

        Float refund_amount = m_App.GetAmountFromEditText(R.id.AmountText);
        float original_transaction_amount = m_Entry.GetTotal();

        // Zero gets its own message; negative amounts and amounts above the original total share
        // the one below.
        if (refund_amount == 0.0f)
        {
            Resources resources = m_App.getResources();
            m_App.ShowErrorDialog(
                    resources.getString(R.string.InvalidAmountMsg),
                    resources.getString(R.string.InvalidAmountTitle));
       }
        else if (refund_amount <= 0.0f || refund_amount > original_transaction_amount)   // amount is invalid
        {
            Resources resources = m_App.getResources();
            m_App.ShowErrorDialog(
                    resources.getString(R.string.InvalidRefundAmountMsg),
                    resources.getString(R.string.InvalidRefundTitle));

        }
        else if (m_TransactionID.getText() == null || m_TransactionID.getText().length() <= 0)     //  Must enter a Transaction ID!
        {
            Resources resources = m_App.getResources();

            m_App.ShowErrorDialog(
                    resources.getString(R.string.InvalidTransactionIDMsg),
                    resources.getString(R.string.InvalidTransactionIDTitle));
        }
        else
        {
            GetTransactionIDLength();
            // Earlier refunds count too: with a 50 total, 30 already refunded and 25 requested,
            // the sum 55 exceeds 50 and is rejected, though 25 alone passed the check above.
            float existing_refunds_amount = HistoryEntry.GetAmountRefunded(m_Entry);
            float combined_refund_amount = refund_amount + existing_refunds_amount;

            if (combined_refund_amount > original_transaction_amount) {
                Resources resources = m_App.getResources();
                m_App.ShowErrorDialog(
                        resources.getString(R.string.InvalidRefundAmountMsg),
                        resources.getString(R.string.InvalidRefundTitle));               // refund total is invalid (too large)
            } else {
                assert(refund_amount <= original_transaction_amount);        // Should have been caught above

                // Amount is valid (greater than zero and below the total transaction amount
                // Save the amount to the edit box
                m_AmountEdit.SetFloat(refund_amount);

                // Get the description we're going to use from the edit box
                TextView description_text_edit = (TextView) m_App.FindView(R.id.TransactionDescription);
                CharSequence desc_char_s = description_text_edit.getText();
                // Stays null when the description field has no text, and is passed on as such.
                String desc_str = null;
                if (desc_char_s != null) {
                    desc_str = desc_char_s.toString();
                }

                // set lastTransData description
                RequestManager requestManager = RequestManager.GetInstance();
                // The last transaction data gets the entry's stored description, while the
                // possibly edited field text travels separately as params[3].
                PFTransactionData transData = requestManager.getLastTransactionData();
                transData.setDescription(m_Entry.getDescription());
                requestManager.setLastTransactionData(transData);

                // invoke receives null and this array ordered entry, Float amount, original ID
                // string, description.
                Object[] params = new Object[4];
                PFSubmitRefundController refund_controller = new PFSubmitRefundController();
                String original_transaction_id = m_Entry.getTransIdStr();
                params[0] = m_Entry;
                params[1] = refund_amount;
                params[2] = original_transaction_id;
                params[3] = desc_str;

                refund_controller.invoke(null,params);
                // The keyboard is hidden and the submit listener cleared only after the controller
                // has been invoked.
                m_App.HideKeyboard();
                m_SubmitButton.ClearOnClickListener();

            }
        }
    }

    class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (m_AmountEdit != null) {
                m_AmountEdit.OpenForEdit();
            }
        }
    }

    /**
     * Any back key event, whatever its repeat count, shows the transaction screen and reports the
     * key as handled; other keys go to the base onKeyDown.
     */
    public boolean OnBackButton(int keyCode, KeyEvent msg)
    {
        boolean result = true;

        if(keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() >= 0) {

            try {
                // An InterruptedException is only printed; result stays true.
                m_App.ShowTransactionScreen();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        else if(keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0)
        {
            try {
                m_App.ShowTransactionScreen();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            result = super.onKeyDown(keyCode, msg);
        }
        return result;
    }

    //----------------------------------------------------------------------
    // OnClickListener Interface

    @Override public void onClick(View v)
    {
        // Only the header back button is handled, routed through DispatchBackEvent like a hardware
        // back press.
        if(v.getId() == R.id.backBtn) {
            DispatchBackEvent();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each segment forwards its ID to the app; the current amount and description are then
        // saved as the last values, which InitControls reads back when this screen is built.
        if( group == m_RadioGroup) {

            if(checkedId == R.id.SaleButton) {
                m_App.HandleRadioButtonCheckChange2(R.id.SaleButton);
            }
            else if(checkedId == R.id.AuthButton) {
                m_App.HandleRadioButtonCheckChange2(R.id.AuthButton);
            }
            else if(checkedId == R.id.RefundButton) {
                m_App.HandleRadioButtonCheckChange2(R.id.RefundButton);
            }

            m_App.SetLastSaleAmount(m_AmountEdit.getBDValue());
            m_App.SetLastDescription(m_DescriptionEdit.getEditableText().toString());
        }
    }

    //----------------------------------------------------------------------
    // PFA_NextScreenButton classes

    public class PFA_ClearButton extends PFA_NextScreenButton
    {
        public PFA_ClearButton(int button_id) { super(button_id); }

        /**
         * Resets the fields and the remembered sale values. m_Entry is kept, so the ID clear below
         * runs afterTextChanged and, with a held entry, refills the amount just zeroed.
         */
        @Override public void onClick(View v)
        {
            m_App.SetLastSaleAmount(new BigDecimal(0));
            m_AmountEdit.SetFloat(0.0f);
            m_TransactionID.setText(R.string.Blank);
            m_DescriptionEdit.setText(R.string.Blank);
            m_App.SetLastDescription("");
        }
    }

    public class PFA_SearchButton extends PFA_NextScreenImageButton
    {
        public PFA_SearchButton(int button_id) { super(button_id); }

        @Override public void onClick(View v)
        {
            // Sets the search flag and hides the keyboard before requesting the history screen.
            final TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance(); // Access to resources
            app.SetDoingTransactionSearchForRefundScreen(true);
            app.HideKeyboard();
            app.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_HistoryScreen);
        }
    }

    public class PFA_SubmitButton extends PFA_NextScreenButton
    {
        public PFA_SubmitButton(int button_id) { super(button_id); }

        @Override
        public void onClick(View v) {
            final TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance(); // Access to resources
            // The refund runs only when WarnAboutNetwork returns false.
            if (app.WarnAboutNetwork() == false)
            {
                DoRefund();
            }
        }
    }

    /**
     * Keeps the description and amount in step with the typed ID. onTextChanged resolves the entry
     * first, and afterTextChanged then prefills the amount.
     */
    public class TransactionIDTextWatcher implements TextWatcher
    {

        @Override
        public void afterTextChanged(Editable s) {

            // Uses whatever entry is held, even while the ID text is shorter than 12 characters.
            if(m_Entry != null) {
                    Float amount = m_Entry.GetTotal();
                    Float amount_refunded = HistoryEntry.GetAmountRefunded(m_Entry);

                    // When earlier refunds exceed the total, the amount field is left unchanged.
                    if (amount >= amount_refunded) {
                        m_MaxPossibleRefund = amount - amount_refunded;
                        // %.2f follows the default locale and may give a comma; replacing it gives
                        // text Float.valueOf can parse, e.g. "14,50" becomes "14.50".
                        String MaxPossibleRefundString = String.format("%.2f", m_MaxPossibleRefund).replaceAll("[,]", ".");

                        m_AmountEdit.SetText(MaxPossibleRefundString);
                        m_MaxPossibleRefund = Float.valueOf(MaxPossibleRefundString);
                    }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // The field is fetched again from the view tree.
            m_TransactionID= (EditText) m_App.FindView(R.id.TransactionIDEdit);


            if( m_TransactionID != null) {
                String id_string = m_TransactionID.getText().toString();

                if( id_string.length() == c_TransactionIDLength) {

                    // An entry already held is kept while it has this ID; otherwise it is looked up.
                    if ( m_Entry == null || !id_string.equals(m_Entry.getTransIdStr())) {
                        HistoryManager history_manager = HistoryManager.GetInstance();
                        m_Entry = history_manager.getHistoryEntry(id_string);
                        // An unknown ID leaves m_Entry null, dropping any entry held before, and
                        // leaves the description untouched.
                        if(m_Entry == null) {
                            return;
                        }
                    }

                    // The description field takes the entry's description, and the last
                    // transaction data copies the field's resulting text.
                    TextView description_text = (TextView)m_App.FindView(R.id.TransactionDescription);
                    RequestManager requestManager = RequestManager.GetInstance();
                    PFTransactionData transData = requestManager.getLastTransactionData();
                    description_text.setText(m_Entry.getDescription());
                    transData.setDescription(description_text.getText().toString());
                    // don't set the entry's description here, this would permanently change the history details description

                }

            }

        }

    }
}
