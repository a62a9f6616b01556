package com.taldeza.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryEntryList;
import com.taldeza.lib.manager.provider.PFTransactionType;

import java.util.ArrayList;

/**
 * Adapter class for displaying transaction entries in the list form.
 */
public class PFA_HistoryEntryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	// reference to the app instance
	protected TaldeZaAndroidActivity m_App = TaldeZaAndroidActivity.GetInstance();
	
	private HistoryEntryList    	  m_Entries;     // entries in the list
	/**
	 * Entries that getView has drawn with a non-null transaction ID. Only these rows respond to
	 * clicks.
	 */
	private ArrayList<HistoryEntry> m_ListItems; // list of items
	private Context       m_Context;     // current context

	private int m_Green;
	private int m_DarkText;

	/**
	 * Constructor.
	 * Initializes instance vars.
	 */
	public PFA_HistoryEntryAdapter(Context context, HistoryEntryList entries)
	{
		m_ListItems = new ArrayList<HistoryEntry>();
		m_Context = context;
		m_Entries = entries;

		m_Green = m_App.getResources().getColor(R.color.green_text);
		m_DarkText = m_App.getResources().getColor(R.color.dark_text);
	}

	/**
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount()
	{
		return m_Entries.size();
	}

	/**
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position)
	{
		return m_Entries.get(position);
	}

	/**
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position)
	{
		// The row position is used as the ID, so IDs describe positions, not transactions.
		return position;
	}

	/**
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{		
		HistoryEntry entry = m_Entries.get(position);
		LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.transaction_history_entry, null);

		int transaction_icon_id;

		ImageView transaction_icon = (ImageView)view.findViewById(R.id.TransactionIcon);	
		// With no result, the icon is left as the layout inflated it.
		if ((transaction_icon != null) && (entry.getResult() != null))
		{
			transaction_icon_id = TaldeZaAndroidActivity.GetTransactionIconId(entry.getResult(), entry.getTransactionType(), false);
			transaction_icon.setImageResource(transaction_icon_id);
		}
		
		TextView transaction_date_time = (TextView)view.findViewById(R.id.TransactionDateTime);
		if (transaction_date_time != null)
		{
			transaction_date_time.setText(entry.getDateTimeStr());
		}
		
		TextView transaction_amount = (TextView)view.findViewById(R.id.TransactionCost);
		if (transaction_amount != null) 
		{
			Float total = entry.GetTotal();
			// A stored total of zero is rebuilt from its parts, e.g. 10 + 1 tip + 1.5 tax shows as
			// "$12.50".
			if (total == 0.0f)
			{				
				total = entry.getTransAmt() + entry.GetTip() + entry.GetTax();
			}
			transaction_amount.setText(String.format("$%.02f", total));

			// A sale is drawn in green; every other type uses the dark text color.
			if (entry.getTransactionType() == PFTransactionType.e_Sale)
				transaction_amount.setTextColor(m_Green);
			else
				transaction_amount.setTextColor(m_DarkText);
		}

		TextView transaction_id = (TextView)view.findViewById(R.id.TransactionID);
		if (transaction_id != null) 
			transaction_id.setText("ID: " + entry.getTransIdStr());	
			
		TextView description_view = (TextView)view.findViewById(R.id.DescriptionID);
		if (description_view != null) 
			description_view.setText(entry.getDescription());		
		
		// Records the entry so that a later click on this row is accepted.
		AddEntry(entry);

		return view;
	}

	/**
	 * Adds a History entry to the list items.
	 * @param entry
	 */
	private void AddEntry(HistoryEntry entry)
	{
		if (entry.getTransIdStr() != null)
		{
			m_ListItems.add(entry);
		}
	}

	/**
	 * Sets the OnItemClickListener, clicking List Item
	 * sends you to the TransactionDetailsScreen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Clicks are ignored unless getView has already drawn this entry with a transaction ID.
		HistoryEntry history_entry = m_Entries.get(position);
		HistoryEntry list_entry = FindTransactionHistoryEntry(history_entry);

		if (list_entry != null)
		{
			TaldeZaAndroidActivity.SetHistoryEntry(history_entry);

			// The same tap opens either the details screen or the refund screen, depending on whether a
			// refund search is in progress.
			if (!m_App.GetDoingTransactionSearchForRefundScreen())
				m_App.InitTransactionDetailsScreen();
			else
				m_App.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_RefundScreen);
		}
	}

	/**
	 * Checks the history entry to see if it is listed as available in the ListView.
	 * @param entry
	 * @return
	 */
	private HistoryEntry FindTransactionHistoryEntry(HistoryEntry entry)
	{
		for (int i=0; i<m_ListItems.size(); i++)
		{
			HistoryEntry found_entry = m_ListItems.get(i);
			if (found_entry == entry)
				return found_entry;
		}
		return null;
	}

}
