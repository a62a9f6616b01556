package com.taldeza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.taldeza.lib.manager.HistoryEntry;

//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
public class PFA_TransactionHistoryEntry extends PFA_View
{
	//-------------------------------------------------------------------------
	// Variables
	//-------------------------------------------------------------------------
	/** The TextView controls */
	private TextView m_CardType;
	private TextView m_CardNumber;
	private TextView m_Amount;
	private TextView m_TransDate;
	private TextView m_TransTime;
	private TextView m_TransID;
	
	/** Flag used to determine if we're in the refund screen */
	private boolean m_InRefundScreen;
	
	/** The history entry shown by this view */
	private HistoryEntry m_Entry;
	

	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	/** Constructor for the object */
	public PFA_TransactionHistoryEntry(Context context, AttributeSet attrs) 
	{
		super(context, attrs);		
	}
	
	/** Constructor for the object */
	public PFA_TransactionHistoryEntry(Context context, HistoryEntry a_entry) 
	{
		// This constructor takes the history entry directly. The XML-inflated constructor leaves
		// m_Entry null until SetEntry is called.
		super(context);
		
		m_Entry = a_entry;
	}

	
	//-------------------------------------------------------------------------
	public HistoryEntry GetEntry()
	{
		return m_Entry;
	}
	
	
	//-------------------------------------------------------------------------
	public void SetEntry(HistoryEntry a_Entry)
	{
		m_Entry = a_Entry;
	}
	
	
	//-------------------------------------------------------------------------	
    @Override
    public boolean OnBackButton(int keyCode, KeyEvent msg) 
    {
    	// The base key-up handling runs before the screen change. It runs again for the return
    	// value.
    	super.onKeyUp(keyCode, msg);
    	
		if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() >= 0)
		{
			// Return to the profile screen, or to the refund screen when searching for a refund
			if(m_App.GetDoingTransactionSearchForRefundScreen() == false)
				m_App.ShowProfileScreen();
			else
				m_App.ShowRefundScreen();
			
		}
		
		// A back press with repeat count 0 already matched the previous condition, so this block
		// only runs when that one did not.
		else if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0)
		{
			if(m_App.GetDoingTransactionSearchForRefundScreen() == false)
				m_App.ShowProfileScreen();
			else
				m_App.ShowRefundScreen();
		}
		
    	// The result of the base onKeyUp decides whether the back key counts as handled.
    	return super.onKeyUp(keyCode, msg);
    }
}
