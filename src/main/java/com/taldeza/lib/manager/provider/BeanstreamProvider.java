/*
 * Builds URL-encoded form posts for a payment gateway from card and transaction data, and reads
 * the gateway's key/value replies to decide whether a request or provider is valid. The account
 * id, user id and password are kept on the provider and saved, loaded or removed in the keychain
 * under three fixed item ids. The settings list names the keys accountId, userName and password,
 * and setSettingValue(String, String) updates them by key.
 */
package com.taldeza.lib.manager.provider;

import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFResponse;
import com.taldeza.lib.PFStringHashtable;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.browser.PostData;
import com.taldeza.lib.abstracted.browser.URLEncodedPostData;
import com.taldeza.lib.abstracted.util.StringUtilities;

public final class BeanstreamProvider extends ProviderProtocol
{
	
	public static String kKCItemIdAccountId = "com.taldeza.kc.beanstream.accountid";
	public static String kKCItemIdUserName = "com.taldeza.kc.beanstream.username";
	public static String kKCItemIdPassword = "com.taldeza.kc.password";
	
	protected String merchantId;
	protected String password;
	
	public BeanstreamProvider()
	{
		name = "Beanstream";
		setHttpRequest("https://www.beanstream.com/scripts/process_transaction.asp");
		setAccountName("Beanstream");
		m_Mode = ProviderProtocol.CURRENTMODE;

		merchantId = null;
		password = null;
		
		setAccountId("accountId");
		setUserId("userName");
	}
	
	@Override
	public ProviderSettingsVector getListOfSettings()
	{
		ProviderSettingsVector settings = new ProviderSettingsVector();

		ProviderSetting psAccountId = new ProviderSetting("Account Id", "accountId");
		ProviderSetting psUserId    = new ProviderSetting("User Name",  "userName");
		ProviderSetting psSecretKey = new ProviderSetting("Password",   "password"); 
		
		settings.addElement(psAccountId);
		settings.addElement(psUserId);
		settings.addElement(psSecretKey);
		
		return settings;
	}
	
	@Override
	public String passcodeResetKey()
	{
		// String concatenation turns a null password into the text "null" before the MD5 hex
		// digest is taken.
		String key = new String(getAccountId() + getUserId() + password);
		key = ProviderUtilities.md5HexDigest(key);
		return key;
	}
	
	
	@Override
	public PostData requestWithCardData(PFCardData _cardData, PFTransactionData _transData)
	{
		String transType = null;
		URLEncodedPostData request = new URLEncodedPostData("UTF8", false);
		
		String creditCardNumber = _cardData.getAccountNumber();
		String creditCardCVC = _cardData.getCVC();
		// The expiry must have at least two characters or substring throws: "0799" gives month
		// "07" and year "99".
		String creditCardExpMonth = _cardData.getExpiry().substring(0, 2);
		String creditCardExpYear = _cardData.getExpiry().substring(2);
		
		// Float.toString sets the amount format, so 12.5f is sent as "12.5".
		String transactionAmt = Float.toString(_transData.getAmount());
		
		switch(_transData.getTransactionType().getValue())
		{
			case PFTransactionType.e_Authorize:
				transType = "PA";
				break;
			case PFTransactionType.e_Sale:
				transType = "P";
				break;
			case PFTransactionType.e_Refund:
				transType = "R";
				break;
			case PFTransactionType.e_Capture:
				transType = "PAC";
				break;
			case PFTransactionType.e_Void:
				transType = "VP";
				break;
				
			default:
				// A transaction type with no gateway code gives a null request, and testProvider
				// checks for that.
				return null;
		}
		
		String transIdStr = _transData.getTransactionIdStr();
		int transTp = _transData.getTransactionType().getValue();
		// add in original transaction id
		if((transTp == PFTransactionType.e_Void || transTp == PFTransactionType.e_Refund || 
				transTp == PFTransactionType.e_Capture) && transIdStr != null && transIdStr.length() != 0)
			request.append("adjId", transIdStr);
		
		String providerPassword = password;
		String providerAccountId = getAccountId();
		String providerUsername = getUserName();
		
		// Each field is appended only when it is not empty, so a missing credential or card value
		// is left out rather than sent blank.
		request.append("requestType", "BACKEND");
		if(providerAccountId != null && providerAccountId.length() > 0)
			request.append("merchant_id", providerAccountId);
		if(providerUsername != null && providerUsername.length() > 0)
			request.append("username", providerUsername);
		if(providerPassword != null && providerPassword.length() > 0)
			request.append("password", providerPassword);
		if(transType != null && transType.length() > 0)
			request.append("trnType", transType);

		// dont add in credit card if we are a capture, 
		// possibly have no credit card number for capture
		if(transTp != PFTransactionType.e_Capture)
		{
			if(creditCardNumber != null && creditCardNumber.length() > 0)
				request.append("trnCardNumber", creditCardNumber);
			if(creditCardExpMonth != null && creditCardExpMonth.length() > 0)
				request.append("trnExpMonth", creditCardExpMonth);
			if(creditCardExpYear != null && creditCardExpYear.length() > 0)
				request.append("trnExpYear", creditCardExpYear);
			if(creditCardCVC != null && creditCardCVC.length() > 0)
				request.append("trnCardCvd", creditCardCVC);
		}
		
		if(transactionAmt != null && transactionAmt.length() > 0)
			request.append("trnAmount", transactionAmt);
		
		return request;
	}

	@Override
	public PFResponse transactionResponseFromRequest(String request)
	{
		return null;
	}

	@Override
	public Boolean providerIsValid(String request)
	{
		boolean valid = true;
		
		PFStringHashtable responseResultsDict = new PFStringHashtable();
		
		// The words are read from the end in steps of two, word i-1 as key and word i as value, so
		// [errorType, S, trnId, 10] gives errorType=S and trnId=10.
		String[] words = StringUtilities.stringToWords(request);

		for(int i = words.length-1; i >= 0; i-=2)
		{
			responseResultsDict.put(words[i-1], words[i]);
		}
		
		//use errorType=S (errorType=N) for check
		String errorType = responseResultsDict.get("errorType");
		// A reply with no errorType counts as valid. Only "S", in any case, makes it invalid, and
		// every other value counts as valid.
		if(errorType == null)
			return new Boolean(true);
		
		if(errorType.equalsIgnoreCase("S"))
			valid = false;
		
		return new Boolean(valid);
	}

	/**
	 * Parses the reply in the same way as providerIsValid but returns the verdict as the string
	 * "true" or "false".
	 */
	@Override
	public String transactionApproved(String request)
	{
		boolean valid = true;
		
		PFStringHashtable responseResultsDict = new PFStringHashtable();
		
		String[] words = StringUtilities.stringToWords(request);

		for(int i = words.length-1; i >= 0; i-=2)
		{
			responseResultsDict.put(words[i-1], words[i]);
		}
		
		//use errorType=S (errorType=N) for check
		String errorType = responseResultsDict.get("errorType");
		if(errorType == null)
			return new Boolean(true).toString();
		
		if(errorType.equalsIgnoreCase("S"))
			valid = false;
		
		return new Boolean(valid).toString();
	}

	@Override
	public ProviderProtocol deepCopy()
	{
		// A new instance starts from the constructor defaults, and then the name, settings and
		// password are copied from this one.
		BeanstreamProvider providerCopy = new BeanstreamProvider();
		
		providerCopy.name = name;
		providerCopy.SetSettings(this.GetSettings());
		
		providerCopy.password = this.password;
		
		return providerCopy;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	@Override
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Only the keys accountId, userId and secretKey are recognized; any other key is ignored and
	 * changes nothing.
	 */
	public void setSetting(String key, String value)
	{
		if (key.equals("accountId"))
			setAccountId(value);
		else if (key.equals("userId"))
			setUserId(value);
		else if (key.equals("secretKey"))
			password = value;
	}
	
	@Override
	public void saveSettings()
	{
		// Null or empty values are not written, so whatever the keychain already holds for that
		// item stays.
		String account_id = getAccountId();
		if ( account_id != null  && account_id.length() > 0)
			ProviderUtilities.writeToKeyChain(kKCItemIdAccountId, account_id);
		
		String user_id = getUserId();
		if ( user_id != null && user_id.length() > 0)
			ProviderUtilities.writeToKeyChain(kKCItemIdUserName, user_id);
		
		if (password != null && password.length() > 0)
			ProviderUtilities.writeToKeyChain(kKCItemIdPassword, password);
	}
	
	/* 
	 * loads the settings from the keychain into this provider
	 * returns false if any of them is missing, true otherwise
	 */
	@Override
	public boolean loadSettings()
	{
		boolean result;
		
		String tempAccountId = ProviderUtilities.getFromKeyChain(kKCItemIdAccountId);
		String tempUserId = ProviderUtilities.getFromKeyChain(kKCItemIdUserName);
		String tempPassword = ProviderUtilities.getFromKeyChain(kKCItemIdPassword);
		
		result = (tempAccountId != null && tempUserId != null && tempPassword != null); 
		// All three values are applied even when some are missing, so a missing item sets that
		// value to null on the provider.
		setAccountId(tempAccountId);
		setUserId(tempUserId);
		setPassword(tempPassword);
		
		return result;
	}
	
	@Override
	public void setSettingValue(int index, String value)
	{
		// The index follows the order of GetSettings().
		GetSettings().elementAt(index).SetValue(value);
	}
	
	@Override
	public void deleteSettings()
	{
		// Removes only the keychain items; the values already held on this provider stay until
		// they are set again or loaded.
		ProviderUtilities.removeFromKeychain(kKCItemIdAccountId);
		ProviderUtilities.removeFromKeychain(kKCItemIdUserName);
		ProviderUtilities.removeFromKeychain(kKCItemIdPassword);
	}
	
	@Override
	public boolean setSettingValue(String key, String value)
	{
		ProviderSettingsVector settings = GetSettings();
		for(int i = 0; i < settings.size(); i++)
		{
			ProviderSetting setting = settings.elementAt(i); 
			// A key matches by reference or by equals. Only the first matching setting is updated,
			// and false means no setting had that key.
			if(setting.GetKey() == key || (key != null && key.equals(setting.GetKey())))
			{
				setting.SetValue(value);
				return true;
			}
		}
		return false;
	}
}
