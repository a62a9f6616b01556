/*
 * Wraps a gateway reply: the raw text, the transaction ID, an optional authorization code and a
 * result category. The constructors derive the category from the raw text once, through
 * resultFromMessage. setRawMessage does not recompute it, so setResult must be called as well if
 * the two are to agree.
 */
package com.taldeza.lib;

import com.taldeza.lib.manager.provider.PFTransactionResult;

/*==========================================================

This response class is a container for the response message
from the payment gateway.

==========================================================*/

public final class PFResponse
{
	protected String transactionID;

	protected String rawMessage;

	protected PFTransactionResult result;

	protected String authCode;

	public PFResponse()
	{
		// With no message, the result is unknown, because resultFromMessage maps null to unknown.
		this( null, null );
	}
	public PFResponse( String message )
	{
		this(message, null);
	}

	public PFResponse(String message, String newTransactionID) {
		this.rawMessage=message;
		this.setTransactionID(newTransactionID);
		this.setResult(this.resultFromMessage(this.rawMessage));
		// The two-argument form leaves the authorization code null until setAuthCode is called.
		this.authCode = null;
	}

	public PFResponse(String message, String newTransactionID, String authCode) {
		this.rawMessage=message;
		this.setTransactionID(newTransactionID);
		this.setResult(this.resultFromMessage(this.rawMessage));
		this.authCode = authCode;
	}

	public PFTransactionResult resultFromMessage( String m )
	{
		PFTransactionResult result;

		if ( m == null )
		{
			return new PFTransactionResult(PFTransactionResult.PFTransactionResultUnknown);
		}

		// Matching is a case-insensitive substring search on the lowercased text.
		m = m.toLowerCase();

		// Checks run in a fixed order and the first hit wins, which matters when a message holds
		// several phrases. "Declined: duplicate transaction" is Duplicate, not Declined. "can only
		// refund or void approved transactions" is an invalid transaction ID even though it
		// contains "approved".
		if ( m.indexOf("missing payment account") > -1
				|| m.indexOf("the credit card number is invalid") > -1
		        || m.indexOf("invalid card number") > -1)
		{
			result = new PFTransactionResult(PFTransactionResult.PFTransactionResultInvalidCardNumber);
		}
		else if ( m.indexOf("invalid card cvd") > -1
				|| m.indexOf("cvv2 mismatch") > -1)
		{
			result = new PFTransactionResult(PFTransactionResult.PFTransactionResultInvalidCVC);
		}
		else if ( m.indexOf("invalid transaction amount") > -1
				|| m.indexOf("invalid amount") > -1)
		{
			result = new PFTransactionResult(PFTransactionResult.PFTransactionResultInvalidAmount);
		}
		else if ( m.indexOf("duplicate") > -1 )
		{
			result = new PFTransactionResult(PFTransactionResult.PFTransactionResultDuplicate);
		}
		else if ( m.indexOf("missing or invalid adjustment id") > -1
				|| m.indexOf("can only refund or void approved transactions") > -1
				|| m.indexOf("the transaction reference number is invalid") > -1 )
		{
			result = new PFTransactionResult(PFTransactionResult.PFTransactionResultInvalidTransactionID);
		}
		else if ( m.indexOf("need voice auth code to capture this auth") > -1 )
		{
			result = new PFTransactionResult(PFTransactionResult.PFTransactionResultVoiceAuthCodeRequired);
		}
		else if ( m.indexOf("approved") > -1 )
		{
			result = new PFTransactionResult(PFTransactionResult.PFTransactionResultApproved);
		}
		else if ( m.indexOf("declined") > -1 )
		{
			result = new PFTransactionResult(PFTransactionResult.PFTransactionResultDeclined);
		}
		else
		{
			// Text containing none of the phrases, including an empty message, is unknown.
			result = new PFTransactionResult(PFTransactionResult.PFTransactionResultUnknown);
		}

		return result;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setTransactionID( String newTransactionID )
	{
		transactionID = newTransactionID;
	}

	public String getTransactionID(){
		return transactionID;
	}

	public void setResult( PFTransactionResult newResult )
	{
		result = newResult;
	}

	public PFTransactionResult getResult(){
		return result;
	}

	public String getRawMessage() {
		return rawMessage;
	}

	public void setRawMessage(String rawMessage) {
		this.rawMessage = rawMessage;
	}

}
