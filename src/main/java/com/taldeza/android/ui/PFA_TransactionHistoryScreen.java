/*
 * Shows the saved transaction history in a ListView and routes the back action according to the
 * activity's refund-search flag. Both constructors register this view as the activity's current
 * view. InitControls first shows any pending capture-approved notice, then loads the list, keeps
 * only refundable entries during a refund search, sorts them and binds an adapter that handles
 * item clicks.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryEntryList;
import com.taldeza.lib.manager.HistoryManager;

import java.util.Vector;

/*
 PFA_TransactionHistoryScreen - 	Android implementation of the screen that lists the transaction history
 */
public class PFA_TransactionHistoryScreen extends  PFA_View  implements View.OnClickListener 
{	

	public PFA_TransactionHistoryScreen(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		m_App.SetCurrentView(this);
	}
	public PFA_TransactionHistoryScreen(Context context)
	{
		super(context);
		m_App.SetCurrentView(this);
	}
	public void InitControls()
	{
		// This notice fires only once: the flag is cleared after the dialog. The amount is
		// concatenated as a Float, e.g. 12.5 shows "$12.5 captured."
		boolean notify_capture_approved = TaldeZaAndroidActivity.GetNotifyCaptureApproved();
		if ( notify_capture_approved == true)
		{
			//display the capture approved dialog
			HistoryEntry entry = TaldeZaAndroidActivity.GetHistoryEntry();
			Float amount = entry.GetTotal();
			String message = "$"  + amount +  " captured.";
			m_App.ShowErrorDialog(message, "Capture Approved");
			TaldeZaAndroidActivity.SetNotifyCaptureApproved(false);
		}
		HistoryEntryList entries = null;
		HistoryEntryList all_entries = HistoryManager.GetInstance().loadTransactionList();
		entries = all_entries;
		

		// refund_entries is created only when the first refundable entry is found. If none
		// matches, entries becomes null and no adapter is bound.
		HistoryEntryList refund_entries = null;
		boolean doing_refund = m_App.GetDoingTransactionSearchForRefundScreen();
		if (doing_refund == true)
		{
			
			//filter the transaction list
			for (int i = 0 ; i < all_entries.size(); i++)
			{
				HistoryEntry entry = all_entries.get(i);
				if ( HistoryEntry.CanSaleBeRefunded(entry) == true)
				{
					if (refund_entries == null)
					{
						refund_entries = new HistoryEntryList();
						entries = refund_entries;
					}
					refund_entries.add(entry);
				}
			}
			if (refund_entries == null)
			{
				entries = null;
			}
		}
		if (entries != null)
		{
			entries.Sort(false);
			m_Adapter = new PFA_HistoryEntryAdapter(m_App, entries);
			 ListView list = (ListView) m_App.FindView(R.id.TransactionListView);
			 list.setClickable(true);
			 list.setOnItemClickListener(m_Adapter);
			 list.setAdapter(m_Adapter);
		}
		SetTitle(R.string.MyTranscationsTextID);
    	SetupBackButton(this);
		
	}
	/**
	 * The refund flag is read before it is cleared, so it picks the refund or the profile screen. Clearing it makes
	 * the next visit show the full list.
	 */
	public void OnBackButton()
	{
		  boolean doing_refund = m_App.GetDoingTransactionSearchForRefundScreen();
		  m_App.SetDoingTransactionSearchForRefundScreen(false);
		  
		  if (doing_refund == true)
		  {
			  m_App.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_RefundScreen);	  
		  }
		  else
		  {
		      m_App.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_ProfileScreen);
		  }

	}
	@Override
	public boolean OnBackButton(int keyCode,KeyEvent event)
	{
		OnBackButton();
		return(true);
	}
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.backBtn) /*back button */
		{
			OnBackButton();
		}
	
	}
	
	private PFA_HistoryEntryAdapter m_Adapter;
	private Vector<HistoryEntry> m_Entries = new Vector<HistoryEntry>();
}
