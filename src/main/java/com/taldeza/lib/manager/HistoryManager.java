/*
 * Keeps the transaction history as a table keyed by transaction id, mirrored to the shared
 * PersistentData transaction log, and serves it as a date-sorted list. addEntry and
 * CreateDemoEntry build a HistoryEntry, insert it, save the whole table, remember it as the last
 * entry and rebuild the cached list. getTransactionList reloads the table from the log before
 * listing, so any change must be saved first or the reload drops it. HistoryEntry's static helpers
 * read this same shared instance.
 */
package com.taldeza.lib.manager;

import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PFHistoryEntryHashtable;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.PF_Date;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.util.DebugLog;
import com.taldeza.lib.abstracted.util.SimpleDateFormat;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.provider.PFTransactionType;
import com.taldeza.lib.manager.provider.ProviderProtocol;

import java.util.Enumeration;

public final class HistoryManager {	
	public static final int HISTORY_SORT_ORDER_ASC 	= 0;
	public static final int HISTORY_SORT_ORDER_DSC 	= 1;
	
	private static HistoryManager m_Instance;

	public static final int 	HISTORY_MANAGER_MAX_NUM_ENTRIES		= 100;

	HistoryEntryList m_Entries = null;
	HistoryEntry m_LastEntry = null;
	
	private PFHistoryEntryHashtable m_TransactionHistory = new PFHistoryEntryHashtable();

	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static HistoryManager GetInstance()
	{
		if (m_Instance == null)
		{
			m_Instance = new HistoryManager();
		}
		
		return m_Instance;
	}
	
	private HistoryManager()
	{		
	}

	public void addEntry(String transactionId_in, String result, PFCardData cardData, PFTransactionData transData, ProviderProtocol provider){
		
		// A declined result stores the entry under the negated id: "1234" is keyed "-1234" and
		// cannot overwrite an approved entry with the same id. Only a numeric id is negated; null,
		// demo and placeholder ids are handled below.
		String transactionId = transactionId_in;
		//handle declined trans id
		if (!(result.toLowerCase().contains("approv")) && (transactionId != null) && transactionId.matches("[0-9]+")) // decline
		{
			Long trans_id_long = Long.parseLong(transactionId);
			trans_id_long = -trans_id_long;
			transactionId = trans_id_long.toString();
		}


		
		final Integer num_entries = m_TransactionHistory.size();
		// At the cap of 100, the cached list is sorted (built first if needed) and its last
		// element, the earliest date after Sort, is removed from the table by its reported id. The
		// debug log records whether a key was found.
		if (num_entries.intValue() >= HISTORY_MANAGER_MAX_NUM_ENTRIES)
		{
			// remove the oldest entry
			if (m_Entries == null)
			{
				m_Entries = this.getTransactionList(HISTORY_SORT_ORDER_ASC, HISTORY_MANAGER_MAX_NUM_ENTRIES);
			}
			m_Entries.Sort(false);
			final HistoryEntry oldestHE = m_Entries.elementAt(num_entries.intValue()-1);
			String trans_id = oldestHE.getTransIdStr();
			
			boolean removed = (m_TransactionHistory.remove(trans_id) != null);
			if (removed)
			{
				DebugLog.Log("com.taldeza", "entry: " +trans_id+ " was removed!");
			}
			else
			{
				DebugLog.Log("com.taldeza", "entry: " +trans_id+ " was NOT removed!");
			}
		}
		
		// The count after eviction supplies ids for entries without a usable one: with 7 stored, a
		// null, empty, "0" or "No Transaction ID returned" id becomes "7". DEMO ids are kept but
		// also get a count-based entry, while numeric ids, including negated declines, are parsed
		// for the entry.
		final Integer demoNumEntries = m_TransactionHistory.size();
		
		HistoryEntry tempEntry = null;
		if (transactionId == null)
		{
			transactionId = demoNumEntries.toString();
			tempEntry = TypeFactory.GetInstance().GetHistoryEntry(demoNumEntries.intValue());
		}
		else
		{
			if (transactionId.contains("DEMO") || transactionId.contains("No Transaction ID returned") || (transactionId.length() <= 0) || (transactionId.equals("0")))
			{
				if (!transactionId.contains("DEMO"))
				{
					transactionId = demoNumEntries.toString();
				}
				tempEntry = TypeFactory.GetInstance().GetHistoryEntry(demoNumEntries.intValue());
			}
			else
			{
				tempEntry = TypeFactory.GetInstance().GetHistoryEntry(Long.parseLong(transactionId));
			}
		}

		final int transaction_type = transData.getTransactionType().getValue();
		
		tempEntry.setTransIdStr(transactionId);
		// An authorization with a real id records itself as its original, which lets CanBeCaptured
		// find the authorization by original id. Other types, DEMO ids and one-character ids take
		// the original id from transData.
		if (transactionId.contains("DEMO") || (transactionId.length() <= 1) || (transaction_type != PFTransactionType.e_Authorize))
		{
			tempEntry.setOrigTransIdStr(transData.getOriginalTransactionIdStr());
		}
		else
		{
			tempEntry.setOrigTransIdStr(transactionId);
		}
		
		tempEntry.setResult(result);
		tempEntry.setTransactionType(transaction_type);
		tempEntry.setTransAmt(transData.getAmount());
		tempEntry.setDescription(transData.getDescription());
		
		tempEntry.setAuthCode(transData.getAuthCode());
		float tax = transData.getTax();
		float tip = transData.getTip();
		tempEntry.SetTax(tax);	
		tempEntry.SetTip(tip);
		// The total is recomputed on transData before it is copied into the entry.
		transData.updateTotal();
		tempEntry.SetTotal(transData.getTotal());

		PF_Date date_time = transData.getDateTime();
		date_time.toString();
		SimpleDateFormat simple_date_format = TypeFactory.GetInstance().GetSimpleDateFormat("yyyy-MMM-dd HH:mm");
		String date_string = simple_date_format.formatLocal(date_time);
		tempEntry.setDateTimeStr(date_string);
		tempEntry.setDateTime(date_time);
		// Captures and refunds take the masked card number and the description from transData;
		// other types mask the number from cardData.
		if ((transaction_type != PFTransactionType.e_Capture) && (transaction_type != PFTransactionType.e_Refund))
		{
			tempEntry.setCardNumberBlockedOut(cardData.createMaskedNumber(cardData));
		}
		else
		{
			tempEntry.setDescription(transData.getDescription());
			tempEntry.setCardNumberBlockedOut(transData.getMaskedCardNumber());
		}
		tempEntry.setCardExp(cardData.getExpiry());
		
		if (transactionId == null)
		{
			m_TransactionHistory.put("null", tempEntry);
		}
		else
		{
			m_TransactionHistory.put(transactionId, tempEntry);
		}

		// Saving must come before getTransactionList, which reloads the table from the log and
		// would otherwise lose the new entry.
		this.saveToFile();
		m_LastEntry = tempEntry;
		m_Entries = this.getTransactionList(HISTORY_SORT_ORDER_ASC, HISTORY_MANAGER_MAX_NUM_ENTRIES);

	}
	
	/**
	 * Adds an approved demo entry under "DEMO" plus the next demo id, with a fixed card mask and
	 * auth code, and total = amount + tax + tip, e.g. 10 + 0.8 + 2 = 12.8. The "Approved" prefix
	 * lets WasSale and CanBeCaptured treat it as approved.
	 */
	public void CreateDemoEntry(float amount, double latitude, double longitude, int transType, float tax, float tip, PF_Date date)
	{
		String transaction_id = "DEMO";
		transaction_id += RequestManager.GetNextDemoTransactionId();
		HistoryEntry tempEntry = TypeFactory.GetInstance().GetHistoryEntry(m_TransactionHistory.size());
		
		tempEntry.setDescription("Demo " + PFTransactionType.transactionTypeToStringDisplay[transType]);
		tempEntry.setTransIdStr(transaction_id);
		tempEntry.setAuthCode("42");
		tempEntry.setOrigTransIdStr(transaction_id);
		tempEntry.setTransAmt(amount);
		tempEntry.setTransactionType(transType);
		tempEntry.SetTax(tax);
		tempEntry.SetTip(tip);
		float total = amount + tax + tip;
		tempEntry.SetTotal(total);
		tempEntry.SetLatitude(latitude);
		tempEntry.SetLongitude(longitude);
		String result = "Approved " + PFTransactionType.transactionTypeToStringDisplay[transType];
		tempEntry.setResult(result);
		tempEntry.setCardNumberBlockedOut("xxxx xxxx xxxx 1234");
		date.toString();
		SimpleDateFormat simple_date_format = TypeFactory.GetInstance().GetSimpleDateFormat("yyyy-MMM-dd HH:mm");
		String date_string = simple_date_format.formatLocal(date);
		tempEntry.setDateTimeStr(date_string);
		tempEntry.setDateTime(date);
		m_TransactionHistory.put(transaction_id, tempEntry);

		this.saveToFile();
		m_LastEntry = tempEntry;
		m_Entries = this.getTransactionList(HISTORY_SORT_ORDER_ASC, HISTORY_MANAGER_MAX_NUM_ENTRIES);
	}

	public HistoryEntryList loadTransactionList()
	{
		m_Entries = getTransactionList(HISTORY_SORT_ORDER_ASC, HISTORY_MANAGER_MAX_NUM_ENTRIES);
		
		return m_Entries;
	}
	
	/**
	 * Returns the cached list without touching the log; it is null before the first load and after
	 * the history is cleared.
	 */
	public HistoryEntryList getTransactionList()
	{
		return m_Entries;
	}

	/**
	 * Reloads the table from the log, copies every stored entry into a new list, sorts it by date
	 * and caches it as the current list.
	 */
	public HistoryEntryList getTransactionList(int sortOrder, int numEntriesToGet){
		this.loadFromFile();
		final Enumeration<String> keys = m_TransactionHistory.keys();
		HistoryEntryList resultsOutList = new HistoryEntryList();
		while(keys.hasMoreElements())
		{
			final String currKey = keys.nextElement();
			HistoryEntry currHistoryEntry = m_TransactionHistory.get(currKey);
			resultsOutList.addElement(currHistoryEntry);
		}
		
		resultsOutList.Sort((sortOrder == HISTORY_SORT_ORDER_DSC) ? false : true);
		m_Entries = resultsOutList;

		return resultsOutList;
	}

	public void saveToFile()
	{
		m_TransactionHistory.size();
		final PersistentData transaction_log = PersistentData.sharedTransactionLog();
		transaction_log.setContents(m_TransactionHistory);
	}
	
	
	/**
	 * Clears and drops the cached list, saving the table first; it does nothing when no list is
	 * cached.
	 */
	private void ClearAllEntries()
	{
		if (m_Entries != null)
		{
			m_Entries.clear();
			this.saveToFile();
			m_Entries = null;
		}
	}

	
	/**
	 * Empties memory and the log, then saves and reloads so that the table and the log both start
	 * empty.
	 */
	public void ClearTransactionHistory()
	{
		ClearAllEntries();
		m_TransactionHistory.clear();

		PersistentData.sharedTransactionLog().DestroyAllContents();
		this.saveToFile();
		this.loadFromFile();
	}
	
	/**
	 * Because ClearAllEntries saves whenever a list is cached, the in-memory table is written to
	 * the log before it is cleared and replaced by the log's contents. The cached list is left
	 * null.
	 */
	public void loadFromFile(){

		ClearAllEntries();
		m_TransactionHistory.clear();
		final PersistentData transaction_log = PersistentData.sharedTransactionLog();
		final PFHashtable contents = transaction_log.getContents();
		m_TransactionHistory = (PFHistoryEntryHashtable)contents;

	}

	/**
	 * Reads fresh from the log and keeps the list loaded, which the refunded amount is summed
	 * from. Declined entries are keyed by their negated id.
	 */
	public HistoryEntry getHistoryEntry(String transactionId){
		this.loadTransactionList();
		return m_TransactionHistory.get(transactionId);
	}
	
	/**
	 * The entry most recently added in this process, or null before any add.
	 */
	public HistoryEntry GetLastHistoryEntry()
	{
		return m_LastEntry;
	}
}
