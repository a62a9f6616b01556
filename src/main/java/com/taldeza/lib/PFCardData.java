/*
 * Holds one card's details for a transaction as plain strings. Page controllers fill it in, and it
 * is handed to RequestManager with the transaction. Besides the keyed-in fields, it can carry
 * encrypted track 1 and track 2 data with their lengths and a KSN. These start as null, and null
 * is what marks them absent. createMaskedNumber produces the receipt form of the number, and Clear
 * blanks the object.
 */
package com.taldeza.lib;

/*==========================================================

PFCardData is a class that represents the data from a user's
credit card. It contains the credit card number, expiry date,
CVC code, the user's name and encrypted track data. This data
is stored in string format to avoid formatting problems.
PFCardData is implemented with a variety of setters and
getters to allow direct access to all of the information it
contains.

==========================================================*/

public final class PFCardData
{
	/**
	 * Keyed-in fields start as empty strings rather than null, so createMaskedNumber sees length 0
	 * until a number is set.
	 */
	protected String accountNumber					= new String();
	protected String firstName						= new String();
	protected String lastName						= new String();

	protected String middleNameInitial				= new String();
	protected String CVC							= new String();
	protected String expiry							= new String();
	
	protected String m_T1L							= null;
	protected String m_T1Enc						= null;
	protected String m_T2L							= null;
	protected String m_T2Enc						= null;

	protected String m_KSN							= null;
	
	/**
	 * Creates a masked version of the given card's CC number
	 */
	public String createMaskedNumber(PFCardData cardData) {
		String ccLast4Digits;
		// The mask is built from the argument's number, not from this object's number. A null or
		// empty number gives "xxxx xxxx xxxx xxxx".
		if (cardData.getAccountNumber() == null || cardData.getAccountNumber().length() == 0) {
			ccLast4Digits = "xxxx";
		} else {
			// Keeps the last four characters, and Math.max guards short numbers.
			// "4111111111111111" gives "1111" and "123" gives "123", always after the three fixed
			// groups.
			ccLast4Digits = cardData.getAccountNumber().substring(Math.max(0, cardData.getAccountNumber().length()-4));
		}
		return "xxxx xxxx xxxx " + ccLast4Digits;
	}

	/**
	 * Returns the KSN for track 1/2 decryption, if applicable.
	 */
	public String getKSN() {
		return m_KSN;
	}
	
	public void setKSN(String KSN) {
		m_KSN = KSN;
	}

	/**
	 * Returns the enciphered T1Enc value
	 */
	public String getT1Enc()
	{
		return m_T1Enc;
	}
	/**
	 * Sets the value of the enciphered track 1 data chunk
	 */
	public void setT1Enc(String t1e)
	{
		m_T1Enc = t1e;
	}
	/**
	 * Returns the enciphered T1L value
	 */
	public String getT1L()
	{
		return m_T1L;
	}
	/**
	 * Sets the value of the enciphered track 1 data chunk length
	 */
	public void setT1L(String t1l)
	{
		m_T1L = t1l;
	}
	/**
	 * Returns the enciphered T2Enc value
	 */
	public String getT2Enc()
	{
		return m_T2Enc;
	}
	/**
	 * Sets the value of the enciphered track 2 data chunk 
	 */
	public void setT2Enc(String t2e)
	{
		m_T2Enc = t2e;
	}
	/**
	 * Returns the enciphered T2L value
	 */
	public String getT2L()
	{
		return m_T2L;
	}
	/**
	 * Sets the value of the enciphered track 2 data chunk length
	 */
	public void setT2L(String t2l)
	{
		m_T2L = t2l;
	}
	/**
	 * Returns the card's CC number
	 */
	public String getAccountNumber()
	{
		return accountNumber;
	}
	/**
	 * Sets the PFCardData object's account number
	 */
	public void setAccountNumber(String number)
	{
		accountNumber = number;
	}
	/**
	 * Returns the first name associated with this card object
	 */
	public String getFirstName()
	{
		return firstName;
	}
	/**
	 * Sets the first name for this object
	 */
	public void setFirstName(String name)
	{
		firstName = name;
	}
	/**
	 * Returns the last name associated with this card object
	 */
	public String getLastName()
	{
		return lastName;
	}
	/**
	 * Sets the last name associated with this object 
	 */
	public void setLastName(String name)
	{
		lastName = name;
	}
	/**
	 * Returns the middle name initial associated with this card object 
	 */
	public String getMiddleNameInitial()
	{
		return middleNameInitial;
	}
	/**
	 * Sets the middle name initial associated with this card object 
	 */
	public void setMiddleNameInitial(String initial)
	{
		middleNameInitial = initial;
	}
	/**
	 * Returns the CardData's stored CVC code
	 */
	public String getCVC()
	{
		return CVC;
	}
	/**
	 * Sets the CardData's stored CVC code
	 */
	public void setCVC(String cVC)
	{
		CVC = cVC;
	}
	/**
	 * Returns the expiry date of the card associated with this object
	 */
	public String getExpiry()
	{
		return expiry;
	}
	/**
	 * Sets the expiry date for this object
	 */
	public void setExpiry(String e)
	{
		expiry = e;
	}
	/**
	 * Returns TRUE if this object is storing encrypted data, otherwise returns FALSE
	 */
	public boolean HasEncryptedData()
	{
		// Only track 1 is checked, so a card holding only track 2 data reports false.
		return (m_T1L != null && m_T1Enc != null);
	}
	/**
	 * Clears all current data saved in this PFCardData object
	 */
	public void Clear()
	{
		// Only non-null fields are blanked; null ones stay null. Encrypted fields that were set
		// become empty rather than null, so HasEncryptedData still returns true after Clear, while
		// a card that never had them keeps returning false.
		if( accountNumber != null ) {
			accountNumber = "";
		}
		if( firstName != null ) {
			firstName = "";
		}
		if( lastName != null ) {
			lastName = "";
		}
		if( middleNameInitial != null ) {
			middleNameInitial = "";
		}
		if( CVC != null ) {
			CVC = "";
		}
		if( expiry != null ) {
			expiry = "";
		}
		if( m_T1L != null ) {
			m_T1L = "";
		}
		if( m_T1Enc != null ) {
			m_T1Enc = "";
		}
		if( m_T2L != null ) {
			m_T2L = "";
		}
		if( m_T2Enc != null ) {
			m_T2Enc = "";
		}
		if (m_KSN != null) {
			m_KSN = "";
		}
	}
}
