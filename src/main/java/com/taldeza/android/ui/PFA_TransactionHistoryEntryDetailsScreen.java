/*
 * Fills a transaction detail layout owned by a PFA_MapActivity from one HistoryEntry, then wires
 * its buttons to follow-up actions. InitControls must run first: it stores the activity, the entry
 * and the results flag, and the back handling and every listener class read these afterwards.
 * m_App is static, so all instances and their inner listeners share whichever activity was passed
 * in last. In results mode a bottom bar with a next-screen button replaces back, capture and
 * receipt. Otherwise the single CaptureButton becomes either a capture or a refund action. Receipt
 * e-mail addresses are collected in a dialog and sent through the main activity with a
 * ReceiptPostCallback.
 */
package com.taldeza.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.extension.PFSubmitCaptureController;
import com.taldeza.lib.abstracted.net.HttpPostHelperCallback;
import com.taldeza.lib.abstracted.util.BuildHelper;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.provider.PFTransactionType;

import java.util.Vector;

/*
	PFA_TransactionHistoryEntryDetailsScreen - 	Android implementation of the class that shows the 
											details & status of a single history entry
*/
public class PFA_TransactionHistoryEntryDetailsScreen extends View
{
	public PFA_TransactionHistoryEntryDetailsScreen(Context context, AttributeSet attrs) 
	{
		super(context,attrs);
	}
	
	/**
	 * Must run after the activity's layout is in place: each control is looked up through
	 * m_App.findViewById, and only the header title is checked for null before use.
	 */
	public void InitControls(PFA_MapActivity an_App,HistoryEntry entry,boolean am_results) 
	{
		m_App = an_App;
		m_Entry = entry;
		m_AmResults = am_results;

		TextView trans_id = (TextView)m_App.findViewById(R.id.TransactionID);
		TextView auth_code = (TextView)m_App.findViewById(R.id.TransactionAuth);

		TextView amount = (TextView)m_App.findViewById(R.id.AmountText);
		TextView card = (TextView)m_App.findViewById(R.id.CardNumberID);
		TextView dateTime = (TextView)m_App.findViewById(R.id.DateID);
		TextView desc = (TextView)m_App.findViewById(R.id.DescriptionID);

		TextView tax_text = (TextView)m_App.findViewById(R.id.TaxText);
		TextView tip_text = (TextView)m_App.findViewById(R.id.TipText);
		TextView total_text = (TextView)m_App.findViewById(R.id.TotalText);

		// All three flags start false, and only a refund sets them, so for every other type all
		// three amount rows stay visible.
		boolean no_tax = false;
		boolean no_tip = false;
		boolean no_amount = false;

		HistoryEntry history_entry = m_Entry;
		// A refund hides tip and tax. Amount is hidden only when both are hidden, so
		// here it follows the refund alone. INVISIBLE keeps each hidden field's space, so the layout
		// does not shift.
		if (history_entry.getTransactionType() == PFTransactionType.e_Refund)
		{
			no_tip = true;
			no_tax = true;
		}
		if (no_tax && no_tip)
		{
			no_amount = true;
		}
		if (no_tip == true)
		{
			tip_text.setVisibility(View.INVISIBLE);
			TextView tip_label = (TextView)m_App.findViewById(R.id.TipLabel);
			tip_label.setVisibility(View.INVISIBLE);
		}
		if (no_tax == true)
		{
			tax_text.setVisibility(View.INVISIBLE);
			TextView tax_label = (TextView)m_App.findViewById(R.id.TaxLabel);
			tax_label.setVisibility(View.INVISIBLE);
		}
		if (no_amount == true)
		{
			amount.setVisibility(View.INVISIBLE);
			TextView amount_label = (TextView)m_App.findViewById(R.id.AmountLabel);
			amount_label.setVisibility(View.INVISIBLE);
		}

		
		auth_code.setText(" " + history_entry.getAuthCode());
		
		// Each money value gets two decimals through String.format with the default locale, e.g.
		// 12.5 becomes "$12.50". Hidden fields are still filled.
		amount.setText("$" + String.format("%.2f", history_entry.getTransAmt()));
		String tax_str = String.format("%.2f", history_entry.GetTax());
		tax_text.setText("$" +( tax_str));
		tip_text.setText("$" + String.format("%.2f", history_entry.GetTip()));
		total_text.setText("$" + String.format("%.2f", history_entry.GetTotal()));
		
		trans_id.setText(" " + history_entry.getTransIdStr());
		dateTime.setText(" " + history_entry.getDateTimeStr());
		card.setText(history_entry.getCardNumberBlockedOut());
		
		// The description label string and the entry's text are joined with no separator added
		// here.
		String description = m_App.getString(R.string.Description) + history_entry.getDescription();
		desc.setText(description);

		// The receipt listener is attached in both modes. In results mode the same button is made
		// GONE further down, so it cannot be tapped there.
		m_ReceiptListener = new ReceiptButtonListener(R.id.SendReceiptButton,m_Entry);
		
		int trans_type = history_entry.getTransactionType();
		// Reset on every call so that a decline recorded by an earlier InitControls on this
		// instance does not carry over.
		m_DeclinedTransaction = false;
		TextView title = (TextView)m_App.findViewById(R.id.headerName);
		  if( title != null  )
		  {
			  // The transaction type indexes the display table directly, so it must lie within
			  // that array's bounds.
			  String transTypeStr = PFTransactionType.transactionTypeToStringDisplay[trans_type];
			  // A result containing "appr" in any case, or a demo build in results mode, counts as
			  // approved. This test runs before "decl", so a result containing both reads as
			  // approved. Any other result is shown as its raw text.
			  if (history_entry.getResult().toLowerCase().contains("appr") == true
				|| (BuildHelper.GetInstance().GetBuild() == BuildHelper.e_DemoBuild &&  m_AmResults == true))
			  {
				  transTypeStr = transTypeStr + ": "+ m_App.getString(R.string.Approved);
			  }
			  else if (history_entry.getResult().toLowerCase().contains("decl") == true)
			  {
				  transTypeStr = transTypeStr + ": "+ m_App.getString(R.string.Declined);
				  // A decline is recorded only in results mode, so WasDeclinedTransaction is true
				  // only when a declined result is shown right after its transaction.
				  if (m_AmResults == true)
				  {
					  m_DeclinedTransaction = true;
				  }
			  }
			  else
			  {
				  transTypeStr = transTypeStr + ": "+ history_entry.getResult();
			  }
			  title.setText(transTypeStr);
		 }

		  if (m_AmResults == true)
		  {
			// hide the back button
			 ImageView btn = (ImageView)m_App.findViewById(R.id.backBtn);
			 btn.setVisibility(View.INVISIBLE);

			 LinearLayout bar = (LinearLayout)m_App.findViewById(R.id.BottomHeaderResult);
			 bar.setVisibility(View.VISIBLE);

			 Button l_btn = (Button)m_App.findViewById(R.id.CaptureButton);
			 l_btn.setVisibility(Button.GONE);

			 l_btn = (Button)m_App.findViewById(R.id.SendReceiptButton);
			 l_btn.setVisibility(Button.GONE);

			 // The NextScreenButton constructor makes the button visible and attaches its click
			 // handler.
			 m_NextScreenButton = new NextScreenButton(R.id.NewTransactionButton);

			 if (TaldeZaAndroidActivity.WasExternalLaunch() == true)
			 {
				 String callback = TaldeZaAndroidActivity.GetExternalCallBack();
				 // The callback needs at least two characters. A one-character callback such as
				 // "x" leaves the button's label unchanged.
				 if (callback != null && callback.length() > 1)
				 {
					 String name = TaldeZaAndroidActivity.GetExternalSenderName();
					 // length() is called on the sender name, so for an external launch with a
					 // callback this must be non-null. An empty name falls back to the plain
					 // return label.
					 if (name.length() > 0)
					 {
						 name = m_App.getString(R.string.returnToStr) + " " + name;
					 }
					 else
					 {
						 name = m_App.getString(R.string.returnStr);
					 }
					 m_NextScreenButton.SetText(name);
				 }
			 }
		   }
		  else
		    {
 			     LinearLayout bar = (LinearLayout)m_App.findViewById(R.id.BottomHeaderResult);
				 bar.setVisibility(View.GONE);

			     // BackButtonListener attaches itself to the back image. The same listener is also
			     // set on this view.
			     m_BackButtonListener = new BackButtonListener( R.id.backBtn);
				 setOnClickListener(m_BackButtonListener);


				Button l_btn = (Button)m_App.findViewById(R.id.CaptureButton);

			  	// An authorisation uses CaptureButton for capture. Every other type reuses the same button
			  	// for refund and relabels it. At most one of the two listeners is ever attached to
			  	// it.
			  	if (trans_type == PFTransactionType.e_Authorize)
				{
				  		// An authorisation that cannot be captured hides the button but leaves it
				  		// enabled; no listener is attached to it.
				  		if (HistoryEntry.CanBeCaptured(history_entry) == true)
				  		{
				  			m_CaptureButtonListener = new CaptureButtonListener(R.id.CaptureButton,m_Entry);
				  		}
				  		else
				  		{
				  			l_btn.setVisibility(Button.INVISIBLE);
				  		}
				}
			    else
				{
				  		// entry is the same object just stored in m_Entry. RefundButtonListener
				  		// repeats this check in its constructor.
				  		if (HistoryEntry.CanSaleBeRefunded(entry) == true)
				  		{
				  			m_RefundListener = new RefundButtonListener(R.id.CaptureButton,m_Entry);
				  			l_btn.setText(R.string.IssueRefund);
				  		}
				  		else
				  		{
				  			// A non-refundable entry gets a button that is both disabled and
				  			// hidden.
				  			l_btn.setEnabled(false);
				  			l_btn.setVisibility(Button.INVISIBLE);
				  		}
				}
 		}
	}
	
	/**
	 * Meaningful only after InitControls; before it, the field's initial value of false is
	 * returned.
	 */
	public boolean WasDeclinedTransaction()
	{
		return (m_DeclinedTransaction);
	}
	/**
	 * Only the stored entry is replaced. The text fields and the listeners keep what InitControls
	 * gave them, and each listener holds its own entry reference.
	 */
	public void SetEntry(HistoryEntry entry)
	{
		m_Entry = entry;
	}
	/**
	 * Results mode requests the transaction screen, otherwise the history screen. Both then finish the activity.
	 */
	public void OnBackButton()
	{
		if (m_AmResults == true)
		{
			 TaldeZaAndroidActivity.GetInstance().RequestScreenChangeMessage(TaldeZaAndroidActivity.e_TransactionScreen); 
			 m_App.finish();
		}
		else
		{
			  TaldeZaAndroidActivity.GetInstance().RequestScreenChangeMessage(TaldeZaAndroidActivity.e_HistoryScreen); 
			  m_App.finish();
		}
	
	}
	/**
	 * Always returns true, so the back key event is treated as handled.
	 */
	public boolean OnBackButton(int keyCode,KeyEvent e)
	{
		OnBackButton();
		return(true);
	}
	public void onClick(View v) 
	{
		if (v.getId() == R.id.backBtn) /*back button */
		{
			OnBackButton();
		}
	}
   @Override
public boolean onKeyUp(int keyCode, KeyEvent event) 
   {
		// The first test holds for every repeat count, so each release of the back key goes to
		// OnBackButton and returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if (event.getRepeatCount() >= 0)
			{
				if (OnBackButton(keyCode,event) == true)
				    return true;
          	}
			if (event.getRepeatCount() == 0) 
			{
				if (OnBackButton(keyCode,event) == true)
				    return true;
			}
          }
		 return super.onKeyUp(keyCode, event);
   }
   @Override
   public boolean  onKeyDown(int keyCode, KeyEvent event)
   {
		// As on release, any back key press goes to OnBackButton and returns its result, which is
		// always true. Other keys go to View.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if (event.getRepeatCount() >= 0)
			{
				return OnBackButton(keyCode,event); 
          	}
			if (event.getRepeatCount() == 0) 
			{
				return OnBackButton(keyCode,event); 
			}
		}
		return (super.onKeyDown(keyCode, event));
   }

	
	//============================================================================
	//============================================================================
	
	private class Field
	{
		 public TextView			m_Text;	
		 public TextView			m_Value;
	}	
	/**
	 * These listeners are created in InitControls according to the mode and the transaction type.
	 * Any of them may stay null.
	 */
	protected BackButtonListener		m_BackButtonListener;
	private CaptureButtonListener 	m_CaptureButtonListener;
	protected RefundButtonListener 	m_RefundListener;
	protected ReceiptButtonListener 	m_ReceiptListener;
	protected NextScreenButton 			m_NextScreenButton;
	
	protected TextView			m_Amount;
	protected TextView			m_CardNumber;
	protected TextView			m_CardType;
	protected TextView			m_TransDate;
	protected TextView			m_TransID;
	protected TextView			m_TransTime;
	
	protected Vector<Field> 	m_Fields = new Vector<Field>();
	/**
	 * Static, so it is shared by all instances and overwritten by each InitControls. The inner
	 * classes read it at construction and when clicked.
	 */
	protected static PFA_MapActivity	m_App;
	protected HistoryEntry		m_Entry ;
	private boolean 			m_DeclinedTransaction = false;
	protected 	boolean 			m_AmResults = false;

	/**
	 * Looks up the given button in m_App, so it can only be built after InitControls has set
	 * m_App.
	 */
	public class  NextScreenButton  implements View.OnClickListener
	{
		private Button m_Button = null;
		public NextScreenButton(int a_ResourceID)
		{
			m_Button = (Button)m_App.findViewById(a_ResourceID);
			m_Button.setOnClickListener(this);
			m_Button.setVisibility(Button.VISIBLE);
		}
		public void SetText(String txt)
		{
			m_Button.setText(txt);
		}
		/**
		 * Clears the last sale amount and resets the transaction type to a sale before returning the
		 * result.
		 */
		public void onClick(View view) 
		{
			TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
			app.ZeroLastSaleAmount();
			app.SetTransactionType(new PFTransactionType(PFTransactionType.e_Sale));
			m_App.ReturnResult();
		}
	}
	/**
	 * Unlike OnBackButton, this always requests the history screen, whatever the mode.
	 */
	public class BackButtonListener  implements View.OnClickListener
	{
		public BackButtonListener(int button_id)
		{
			ImageView button = (ImageView)m_App.findViewById(button_id);
			button.setOnClickListener(this);
		}
		
		public void onClick(View v)
		{
		    TaldeZaAndroidActivity.GetInstance().RequestScreenChangeMessage(TaldeZaAndroidActivity.e_HistoryScreen); 
		    m_App.finish();
		}
	}
	public class CaptureButtonListener implements View.OnClickListener
	{
		HistoryEntry m_Entry;
		
		public CaptureButtonListener(int button_id,HistoryEntry entry)
		{
			Button button = (Button)m_App.findViewById(button_id);
			button.setOnClickListener(this);
			m_Entry = entry;
		}
		public void onClick(View v)
		{
			// Capture proceeds only when WarnAboutNetwork returns false. Otherwise nothing else
			// happens and the screen stays open.
			if (! TaldeZaAndroidActivity.GetInstance().WarnAboutNetwork())
			{
			 
				HistoryEntry entry = m_Entry;
				PFSubmitCaptureController controller = new PFSubmitCaptureController();
				Float  amount = entry.getTransAmt();
				Float  tip = entry.GetTip();
				Float tax = entry.GetTax();
				// Argument order: transaction id, amount, tip, tax, masked card number,
				// description. Amounts go through Float.toString, so 12.5 is sent as "12.5", not
				// "12.50" as on screen.
				Object[] args = new Object[6];
				args[0] = entry.getTransIdStr();
				args[1] = amount.toString();
				args[2]  = tip.toString();
				args[3] =  tax.toString();
				args[4] = entry.getCardNumberBlockedOut();
				 args[5] = entry.getDescription();
				
				controller.invoke(null,args);
				// External launch data is invalidated after the capture is handed off and before
				// the activity finishes.
				TaldeZaAndroidActivity.InvalidateExternalData();
				m_App.finish();
			}
		}
	}
	public class RefundButtonListener implements View.OnClickListener
	{

		HistoryEntry m_Entry;
		/**
		 * The refundability check is repeated here. If it fails, no listener is attached and
		 * m_Entry stays null.
		 */
		public RefundButtonListener(int button_id,HistoryEntry entry)
		{
			Button button = (Button)m_App.findViewById(button_id);
			if (HistoryEntry.CanSaleBeRefunded(entry) == true)
			{
				button.setOnClickListener(this);
				m_Entry = entry;
			}
			else
			{
				button.setVisibility(button.INVISIBLE);
			}
		}
		public void onClick(View v)
		{

		                  // The activity is finished first. The entry is then handed over through
		                  // the static setter before the refund screen is requested.
		                  m_App.finish();
						  TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
						  //start a refund transaction
						  TaldeZaAndroidActivity.InvalidateExternalData();
						  TaldeZaAndroidActivity.SetHistoryEntry(m_Entry);
						  app.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_RefundScreen);
		}
	}
	/**
	 * OnResponse first calls GetResponse, then returns the response string held by the inherited
	 * m_Post.
	 */
	public class ReceiptPostCallback extends HttpPostHelperCallback
	{
		public ReceiptPostCallback()
		{
			super(HttpPostHelperCallback.e_ReceiptCallback);
		}
		@Override
		public String OnResponse()
		{
			GetResponse();
			String data = m_Post.GetResponseString();
			return(data);
		}
	}
	/**
	 * Holds its own m_Entry, separate from the outer screen's field, and keeps the last address
	 * used between dialogs.
	 */
	public class ReceiptButtonListener  implements View.OnClickListener 
	{
		public ReceiptButtonListener(int button_id,HistoryEntry entry)
		{
			Button button = (Button)m_App.findViewById(button_id);
			button.setOnClickListener(this);
			m_Entry = entry;
		}
		/**
		 * The same class handles both OK and Cancel and tells them apart by button id. The address
		 * passed in is not stored; OK reads it from the edit field instead.
		 */
		class DialogListener implements  View.OnClickListener 
		{
			Dialog m_Dialog = null;
			public DialogListener(Dialog dialog,String email_address)
			{
		    	  m_Dialog = dialog;
			}
			public void onClick(View v) 
			{
				
		          Button b = (Button)v;
		          if (R.id.CancelButton == b.getId())
		          {
		        	  // Dismisses the enclosing listener's m_EmailDialog, which is the most
		        	  // recently created dialog.
		        	  m_EmailDialog.dismiss();
		        	  return ;
		          }
		          // When the network warning fires, the dialog stays open with the typed address.
		          if ( TaldeZaAndroidActivity.GetInstance().WarnAboutNetwork() == true)
				  {
					
					  return;
		           }
		         TextView edit_field = (TextView) m_Dialog.findViewById(R.id.EMailAddressEdit);
		         m_EmailAddress = edit_field.getText().toString();
		         
		         if (m_EmailAddress != null)
		         {
		        	 TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		        	 // A valid address is saved on the entry before sending, so the next dialog
		        	 // for this entry is prefilled with it.
		        	 if (app.isValidEmail(m_EmailAddress) )
		        	 {
		        		 ReceiptPostCallback callback = new ReceiptPostCallback();
		        		 m_Entry.SetReceiptEMail(m_EmailAddress);
		        		 app.SendEmail(m_EmailAddress,callback, false ,m_Entry,false);
					 }
		        	 else
		        	 {
		        		 // An invalid address keeps the dialog open and changes its title to the
		        		 // invalid-address text followed by "!".
		        		 Resources resource = app.getResources();
		        		 String bad_email = resource.getString(R.string.InvalidEmailAddressTitle);
		        		 bad_email += "!";
		        		 m_EmailDialog.setTitle(bad_email);

		        		 return;
		        	 }
		         }
		         if (m_EmailDialog != null)
				 {
					 m_EmailDialog.dismiss();
				 }
			}
		};
		private Dialog m_EmailDialog ;
		private String m_EmailAddress = new String();
		private HistoryEntry m_Entry;
		/**
		 * Does nothing when no entry is held. Otherwise it takes the entry's stored receipt
		 * address, if any, before building the dialog.
		 */
		public void onClick(View v)
		{
			
			//get the email address
			TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
			  
			  HistoryEntry entry = m_Entry;
			  if (entry != null)
			  {
				  String email_addr  = entry.GetReceiptEMail();
				  if (email_addr != null)
				  {
					  m_EmailAddress = email_addr;
				  }
				  Resources resource = app.getResources();
					CreateDialog(resource.getString(R.string.EmailAddress));
			  }
				
		}
		
		/**
		 * A new dialog is built on every click and replaces m_EmailDialog. The title argument is
		 * not applied; the dialog uses the EnterEmail string as its title.
		 */
		public void CreateDialog(String title)
		{
			m_EmailDialog = new Dialog(m_App);
	        m_EmailDialog.setContentView(R.layout.email_dialog);
	        m_EmailDialog.setTitle(R.string.EnterEmail);
	        
	        m_EmailDialog.setCancelable(true);
	                
	        Button ok_btn = (Button)m_EmailDialog.findViewById(R.id.OkButton);
	        
	        Button cancel_btn = (Button)m_EmailDialog.findViewById(R.id.CancelButton);
	        
	        ok_btn.setOnClickListener(new DialogListener(m_EmailDialog,m_EmailAddress));
	        cancel_btn.setOnClickListener(new DialogListener(m_EmailDialog,m_EmailAddress));
	        
	        // The edit field is prefilled only for a non-empty address, e.g. one saved by an
	        // earlier send.
	        if (m_EmailAddress.length() > 0)
	        {
	        	TextView edit_field = (TextView) m_EmailDialog.findViewById(R.id.EMailAddressEdit);
	        	edit_field.setText(m_EmailAddress);
	        }
	        
	        m_EmailDialog.show();
		}
	}
}
