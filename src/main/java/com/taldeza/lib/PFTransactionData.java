/*
 * Holds one payment transaction's amounts, identifiers, card details, result text and receipt
 * image. Amount, tip and tax are set one by one. Within this class, total changes only through
 * setTotal, updateTotal or Clear, so callers set the parts and then call updateTotal. The result
 * setter turns gateway text into a short status, and Clear resets most fields so the object can be
 * reused.
 */
package com.taldeza.lib;

import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.provider.PFAccountType;
import com.taldeza.lib.manager.provider.PFTransactionType;

import java.math.BigDecimal;

public final class PFTransactionData {

	protected float amount = 0.00F;
	protected float tip = 0.00F;
	protected float tax = 0.00F;
	protected float total = 0.00F;
	/**
	 * Each instance gets its own date object from the shared TypeFactory when constructed, and
	 * Clear leaves it unchanged.
	 */
	protected PF_Date dateTime =  TypeFactory.GetInstance().GetDate();
	protected String postalCode = new String();
	protected String merchantName = new String();
	protected String description = new String();
	protected String transactionIdStr = new String();
	protected String originalTransactionIdStr = new String();
	protected String transactionResultString = new String();
	/**
	 * Stays null until setImage is called.
	 */
	protected byte image[] = null;
	protected String maskedCardNumber = new String();
	/**
	 * New instances default to a sale and to the account type constant shown here.
	 */
	protected PFTransactionType transactionType = new PFTransactionType(PFTransactionType.e_Sale);
	protected PFAccountType accountType = new PFAccountType(PFAccountType.PFAccountTypeVisa);
	protected String authCode = new String();
	
	/**
	 * @param authCode the authCode to set
	 */
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	/**
	 * @return the authCode
	 */
	public String getAuthCode() {
		return authCode;
	}

	/**
	 * Maps result text to Approved or Declined by case-insensitive substring match and otherwise
	 * keeps it as given. For example, APPROVAL 123 becomes Approved, Card Voided becomes Declined
	 * and Pending stays Pending. A null argument throws NullPointerException at toLowerCase.
	 */
	public void setTransactionResultString(String result)
	{
		transactionResultString = result;
		String lowercase_result = transactionResultString.toLowerCase();
		// Checked before the decline words, so text holding both, such as approved then voided,
		// counts as Approved.
		if(lowercase_result.contains("approv")) {
			transactionResultString = "Approved";
		} else if( lowercase_result.contains("decline") ||
				lowercase_result.contains("void") ||
				lowercase_result.contains("error") ||
				lowercase_result.contains("may not")) {
			transactionResultString = "Declined";
		} else {
			transactionResultString = result;
		}
	}
	
	public String getTransactionResultString()
	{
		return transactionResultString;
	}
	
	public void setDescription(String d)
	{
		description = d;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public float getAmount()
	{
		return amount;
	}
	
	public void setAmount(float a)
	{
		amount = a;
	}
	
	public float getTip()
	{
		return tip;
	}
	
	public void setTip(float t)
	{
		tip = t;
	}
	
	public float getTax()
	{
		return tax;
	}
	
	public void setTax(float t)
	{
		tax = t;
	}
	
	public PF_Date getDateTime()
	{
		return dateTime;
	}
	
	public void setDateTime(PF_Date date)
	{
		dateTime = date;
	}

	public String getPostalCode()
	{
		return postalCode;
	}
	
	public void setPostalCode(String postal_code)
	{
		postalCode = postal_code;
	}
	
	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String name) {
		merchantName = name;
	}

	public String getTransactionIdStr()
	{
		return transactionIdStr;
	}
	
	public void setTransactionIdStr(String id_str)
	{
		transactionIdStr = id_str;
	}

	public String getOriginalTransactionIdStr()
	{
		return originalTransactionIdStr;
	}
	
	public void setOriginalTransactionIdStr(String id_str)
	{
		originalTransactionIdStr = id_str;
	}
	
	public PFTransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(PFTransactionType type) {
		this.transactionType = type;
	}
	
	public PFAccountType getAccountType() {
		return accountType;
	}

	public void setAccountType(PFAccountType type) {
		this.accountType = type;
	}
	
	public String getMaskedCardNumber()
	{
		return maskedCardNumber;
	}
	
	public void setMaskedCardNumber(String number)
	{
		maskedCardNumber = number;
	}

	/**
	 * Keeps the bytes after the first five characters, so a 105-character string yields 100 bytes
	 * and a five-character string yields an empty array. A string shorter than five characters
	 * makes the size negative and throws NegativeArraySizeException.
	 */
	public void setImage(String imageData) {
		//strip off the first 5 characters
		image = new byte[imageData.length() - 5];
		System.arraycopy(imageData.getBytes(), 5, image, 0, imageData.length() - 5);
	}

	public byte[] getImage() {
		return image;
	}

	public
	void setTotal(float t)
	{
		total = t;
	}

	public
	float getTotal()
	{
		return total;
	}

	/**
	 * Adds amount and tip and rounds half-up to two decimals, then adds tax and rounds again
	 * before converting back to float. BigDecimal(float) keeps the float's exact binary value, so
	 * 0.1f enters as 0.100000001490116 and rounds back to 0.10. Example: 10.00 plus 1.50 gives
	 * 11.50, and adding tax 0.80 gives 12.30.
	 */
	public
	void updateTotal()
	{
		BigDecimal subtotal = new BigDecimal(amount);
		subtotal = subtotal.add(new BigDecimal(tip)).setScale(2, BigDecimal.ROUND_HALF_UP);
		total = (subtotal.add(new BigDecimal(tax)).setScale(2, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());

	}

	/**
	 * Zeroes the amounts and empties the text fields. dateTime, transactionIdStr, authCode, image
	 * and both type fields keep their values. The empty result string falls through to the else
	 * branch and stays empty.
	 */
	public
	void Clear()
	{
		setAmount(0);
		setDescription("");
		setTip(0);
		setTax(0);
		setTotal(0);
		setPostalCode("");
		setOriginalTransactionIdStr("");
		setMaskedCardNumber("");
		setMerchantName("");

		setTransactionResultString("");
	}

}
