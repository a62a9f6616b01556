/*
 * Holds one transaction record (ids, type, result text, amounts, masked card, date, location,
 * receipt address) and answers follow-up questions about it. The id getters pass stored ids
 * through handleNegativeIDStr, so entries that HistoryManager keys under a negated id still report
 * the positive one. The static helpers CanBeCaptured, CanSaleBeRefunded and GetAmountRefunded scan
 * HistoryManager's transaction list. They match other entries by original transaction id against
 * this entry's id, and WasSale gates the refund check. HistoryManager fills tax, tip and total
 * through package-private setters.
 */
package com.taldeza.lib.manager;

import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PF_Date;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.provider.PFTransactionType;

import java.math.BigDecimal;

public class HistoryEntry implements Comparable<HistoryEntry>
{
	protected String	cardCvv;
	protected String cardExp;
	protected String	origTransIdStr;
	protected Integer	transactionType;
	
	
	/**
	 * result string is either "Approved" in most cases or "Declined" if the transaction was declined.
	 * Declines are stored in the transaction log too.
	 */
	protected String result;

	protected float	transAmt;
	protected String transIdStr;
	protected Float tax;
	protected Float tip;
	protected Float total;
	
	protected PF_Date date;
	protected String  dateTimeStr;
	protected String  cardNumberBlockedOut;
	protected String  description;
	protected String m_ReceiptEMail;

	private Double m_Latitude;
	private Double m_Longitude;

	protected String m_authCode;

	/**
	 * Amounts start at zero and the type at null, so setTransactionType must run before
	 * getTransactionType or GetTransactionTypeDisplayLabel, since unboxing a null type throws.
	 */
	protected HistoryEntry()
	{
		tax  = (float)0.0;
		tip = (float)0.0;
		total = (float) 0.0;
		date = TypeFactory.GetInstance().GetDate();
		transactionType = null;
		transIdStr = null;
		origTransIdStr = null;
		result = null;
		transAmt = (float)0.0;
		dateTimeStr = null;
		cardNumberBlockedOut = null;
		description = null;
	}
	
	public void commit()
	{		
	}
	
	public PFHashtable<String, String> entryDictionary()
	{
		return null;
	}
	
	/**
	 * Turns a negative numeric id back to positive, e.g. "-1234" gives "1234"; null, positive ids
	 * and anything containing "DEMO" come back unchanged. Any other non-numeric id makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public String handleNegativeIDStr(String id_str)
	{
		// this ensures that any cached negative ids can still see the positive id
		if ((id_str != null) && (!id_str.contains("DEMO")))
		{
			Long id = Long.parseLong(id_str);
			if (id < 0)
			{
				id = -id;
				id_str = id.toString();
			}
		}
		return id_str;
	}
	
	public String getTransIdStr() 
	{	
		return handleNegativeIDStr(this.transIdStr);
	}

	public void setTransIdStr(String trans_id_str){
		this.transIdStr = trans_id_str;
	}

	public String getOrigTransIdStr() 
	{		
		return handleNegativeIDStr(origTransIdStr);
	}

	public void setOrigTransIdStr(String origTransIdStr) {
		this.origTransIdStr = origTransIdStr;
	}
	public String getAuthCode()
	{
		return m_authCode;
	}
	
	
	public void setAuthCode(String auth_code)
	{
		m_authCode = auth_code;
	}

	public String getResult() {

		return result;
	}

	public void setResult(String result) {

		this.result = result;
	}

	public int getTransactionType() {
		return transactionType.intValue();
	}
	
	
	public String GetTransactionTypeDisplayLabel()
	{
		// The type value is used directly as an index into the display table, so it must lie
		// within that array.
		return PFTransactionType.transactionTypeToStringDisplay[transactionType.intValue()];
	}

	public void setTransactionType(int trans_type) {
		this.transactionType = Integer.valueOf(trans_type);
	}

	public Float getTransAmt() {
		return new Float(transAmt);
	}

	public void setTransAmt(float transAmt) {
		this.transAmt = transAmt;
	}

	public String getDateTimeStr() {
		return dateTimeStr;
	}

	public PF_Date getDate(){
		return date;
	}
	public void setDateTimeStr(String dateTimeStr) {
		this.dateTimeStr = dateTimeStr;
	}

	public String getCardNumberBlockedOut() {
		return cardNumberBlockedOut;
	}

	public void setCardNumberBlockedOut(String cardNumberBlockedOut) {
		this.cardNumberBlockedOut = cardNumberBlockedOut;
	}

	public PF_Date getDateTime() {
		return date;
	}

	public void setDateTime(PF_Date date) {
		this.date = date;
	}

	
	public String getCardCvv() {

		return cardCvv;
	}

	public void setCardCvv(String cardCvv) {

		this.cardCvv = cardCvv;
	}

	public String getCardExp() {

		return cardExp;
	}

	public void setCardExp(String cardExp) {

		this.cardExp = cardExp;
	}
	
	public boolean ReadData()
	{
		return false;
	}

	public void setDescription(String desc) {
		description = desc;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	@Override
	public int compareTo(HistoryEntry other)
	{
		return 0;
	}
	
	public void SetLatitude(double latitude)
	{
		m_Latitude = latitude;
	}
	
	public void SetLongitude(double longitude)
	{
		m_Longitude = longitude;
	}
	
	public Double GetLatitude()
	{
		return m_Latitude;
	}
	
	public Double GetLongitude()
	{
		return m_Longitude;
	}
	
	
	public void DetermineLocation()
	{
	}
	
	public void SetReceiptEMail(String email)
	{
		m_ReceiptEMail = email;
	}

	public String GetReceiptEMail()
	{
		return m_ReceiptEMail;
	}
	
	
	public Float GetTax()
	{
		return tax;
	}
	
	/**
	 * Tax, tip and total can be set only from this package; HistoryManager fills them when it
	 * builds an entry.
	 */
	void SetTax(float t)
	{
		tax = t;
	} 
	
	public Float GetTip()
	{
		return tip;
	}
	
	void SetTip(float t)
	{
		tip = t;
	}
	
	public Float GetTotal()
	{
		return total;
	}
	
	void SetTotal(float t)
	{
		total = t;
	}
	
	
	/**
	 * Walks the stored history and lets the first entry tied to the authorization decide. An entry
	 * counts when its original id equals the authorization's id or is one character or shorter. A
	 * capture means the authorization was already captured (false), and an authorize entry allows
	 * capture only if its result contains "appr". Entries of other types are passed over, and if
	 * none decides, the answer is true.
	 */
	public static boolean CanBeCaptured(HistoryEntry auth_entry)
	{
		boolean can_capture = false;
		auth_entry.GetTotal().floatValue();
		String auth_transaction_id_str = auth_entry.getTransIdStr();
		HistoryManager hm = HistoryManager.GetInstance();
		// This call reloads HistoryManager's table from the transaction log and replaces its
		// cached list.
		HistoryEntryList		history_entries = hm.getTransactionList(HistoryManager.HISTORY_SORT_ORDER_ASC, HistoryManager.HISTORY_MANAGER_MAX_NUM_ENTRIES);
		for (int i=0; i<history_entries.size(); ++i)
		{
			HistoryEntry entry = history_entries.get(i);
			String original_transaction_id = entry.getOrigTransIdStr();
			if (original_transaction_id == null)
			{
				return false;
			}
			if (original_transaction_id.equals(auth_transaction_id_str) || (original_transaction_id.length() <= 1))
			{
				// the first related entry found decides the outcome
				int trans_type = entry.getTransactionType();
				if (trans_type == PFTransactionType.e_Capture)
				{
					return false;
				}
				else if (trans_type == PFTransactionType.e_Authorize)
				{
					// an approved auth can be captured
					String result = entry.getResult();
					result = result.toLowerCase();
					if (result.contains("appr"))
					{
						can_capture = true;
					}
					return can_capture;
				}
			}
		}
		
		can_capture = true;
		return can_capture;
	}

	/**
	 * A sale stays refundable while the approved refunds recorded against it sum to less than its
	 * total. For example, a total of 10.00 with 4.00 refunded is refundable, but after a further
	 * 6.00 it is not. Entries that WasSale rejects are never refundable, and null gives false.
	 */
	public static boolean CanSaleBeRefunded(HistoryEntry sale_entry)
	{
		boolean can_refund = false;
		if (sale_entry != null)
		{
			if (sale_entry.WasSale())
			{		
				float amt_refunded_f = GetAmountRefunded(sale_entry);
				BigDecimal existing_refunds_amount = new BigDecimal(amt_refunded_f);
				BigDecimal original_transaction_amount = new BigDecimal(sale_entry.GetTotal().floatValue());
				// Both amounts are rounded to four decimals before comparing, so float differences
				// smaller than 0.00005 cannot decide the outcome.
				existing_refunds_amount = existing_refunds_amount.setScale(4, BigDecimal.ROUND_HALF_UP);
				original_transaction_amount = original_transaction_amount.setScale(4, BigDecimal.ROUND_HALF_UP);
				float existing_refunds = existing_refunds_amount.floatValue();
				float original_transaction = original_transaction_amount.floatValue();
				if (existing_refunds < original_transaction)
				{
					can_refund = true;
				}
			}
		}
		
		return can_refund;
	}

	/**
	 * Sums the totals of approved refund entries with a positive amount whose original id matches
	 * this sale's id. It reads HistoryManager's cached list without reloading and returns 0 when
	 * no list has been loaded yet.
	 */
	public static float GetAmountRefunded(HistoryEntry sale_entry)
	{
		float amount_refunded = 0;
		float original_transaction_amount = sale_entry.GetTotal().floatValue();
		String transaction_id_str = sale_entry.getTransIdStr();
		HistoryManager history_manager = HistoryManager.GetInstance();
		com.taldeza.lib.manager.HistoryEntryList history_entries = history_manager.getTransactionList();
		if (history_entries != null)
		{
			for (int i=0; i<history_entries.size(); ++i)
			{
				HistoryEntry entry = history_entries.get(i);
				if (entry.getTransAmt().floatValue() > 0)
				{
					String result = entry.getResult();
					result = result.toLowerCase();
					if (result.contains("approv"))
					{
						if (entry.getTransactionType() == PFTransactionType.e_Refund)
						{
							String original_transaction_id = entry.getOrigTransIdStr();
							if (original_transaction_id.equals(transaction_id_str))
							{
								amount_refunded += entry.GetTotal().floatValue();
								// Checked only when the JVM runs with assertions enabled.
								assert (amount_refunded <= original_transaction_amount);
							}
						}
					}
				}
			}
		}

		return amount_refunded;
	}

	/**
	 * True only for an approved sale or capture: the type must be set, the id must not be "11111"
	 * and the result must contain "approv". The raw stored id is compared, without
	 * handleNegativeIDStr.
	 */
	public boolean WasSale()
	{
		boolean was_sale = false;
		if (transactionType != null)
		{
			int trans_type = transactionType;
			if ((trans_type == PFTransactionType.e_Sale) ||
					(trans_type == PFTransactionType.e_Capture))
			{
				if (!transIdStr.equals("11111"))
				{
					String result_lower = result.toLowerCase();
					if (result_lower.contains("approv"))
					{
						was_sale = true;
					}
				}
			}
		}

		return was_sale;
	}
}
