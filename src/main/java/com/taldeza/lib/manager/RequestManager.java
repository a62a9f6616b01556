/*
 * Runs card transactions through a payment provider one at a time and records what the last one
 * did, for the app's shared single instance from GetInstance. doRequest, doDemoRequest and
 * testProvider save the card data, transaction data and provider they used, then post the request.
 * The response handlers testRequestDone and testProviderRequestDone read that saved state, write
 * the result into it, add a history entry and return the manager to idle. A demo transaction
 * counter is kept in a static field and saved to user settings on every increment.
 */
package com.taldeza.lib.manager;

import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PFHttpPost;
import com.taldeza.lib.PFResponse;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.browser.PostData;
import com.taldeza.lib.abstracted.util.BuildHelper;
import com.taldeza.lib.manager.provider.DemoProvider;
import com.taldeza.lib.manager.provider.PFAccountType;
import com.taldeza.lib.manager.provider.PFProviderMode;
import com.taldeza.lib.manager.provider.PFTransactionType;
import com.taldeza.lib.manager.provider.ProviderProtocol;
import com.taldeza.lib.manager.provider.ProviderUtilities;

public final class RequestManager
{
	
	private static RequestManager sharedRequestManager = null;
	
	private String m_ResultString;
	private String m_LastResponseString = new String();
	// 1 = ready, 2 = processing
	private int state = PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE;
	private String lastTransactionIdStr = null;
	private PFCardData lastCardData;
	private PFTransactionData lastTransactionData;
	/**
	 * Set when the instance is built, so testRequestDone has a provider even before any request
	 * has recorded one.
	 */
	private ProviderProtocol lastProvider = ProviderManager.GetInstance().GetCurrentProvider();
	
	/**
	 * Static and shared by all callers; the constructor resets it and then reloads the saved
	 * value.
	 */
	private static int nextDemoTransactionId = 0; 
	
	public RequestManager()
	{
		nextDemoTransactionId = 0;
		loadLastDemoID();
	}
	
	public String doRequest(PFCardData _cardData, PFTransactionData _transData)
	{
		ProviderProtocol provider = ProviderManager.GetInstance().GetCurrentProvider();
		return doRequest(_cardData, _transData, provider);
	}
	
	/**
	 * The busy check means a second call while state is in progress returns a message at once and
	 * changes nothing. The card data, transaction data and provider are saved before posting
	 * because the response handlers read them later.
	 */
	public String doRequest(PFCardData _cardData, PFTransactionData _transData, ProviderProtocol _provider)
	{
		if (state != PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE)
		{
			return "Request Manager can only process one request at a time.";
		}
		else
		{
			lastCardData = _cardData;
			lastTransactionData = _transData;
			lastProvider = _provider;
			PostData post = _provider.requestWithCardData(_cardData, _transData);
			// Unless the post throws, the caller gets this fixed text back, not the provider's
			// answer.
			m_ResultString = "result";
			
			PFHttpPost new_post = new PFHttpPost();
			
			try
			{
				state = PFRequestManagerState.REQUEST_MANAGER_STATE_IN_PROGRESS;
				new_post.postTransaction(_provider.getHttpRequest(), post, _provider);
			}
			catch(Exception e)
			{
				state = PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE;
				m_ResultString = "Caught Exception: " + e.getMessage();
			}
			
			// State returns to idle after every post, whether or not it threw.
			state = PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE;
		}
		return m_ResultString;
	}
	
	/**
	 * The demo counter is increased and saved before posting, so an attempt that fails still uses
	 * up an id.
	 */
	public String doDemoRequest(PFCardData _cardData, PFTransactionData _transData)
	{
		if (state != PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE)
		{
			return "Request manager busy";
		}
		
		nextDemoTransactionId++;
		saveLastDemoID();
		lastTransactionData = _transData;
		DemoProvider provider = DemoProvider.GetInstance();
		PostData post = provider.requestWithCardData(_cardData, _transData);
		PFHttpPost new_post = new PFHttpPost();
		
		try
		{
			state = PFRequestManagerState.REQUEST_MANAGER_STATE_IN_PROGRESS;
			new_post.postTransaction("DemoHttpRequest", post, provider);
		}
		catch(Exception e)
		{
			state = PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE;
			m_ResultString = "Caught Exception: " + e.getMessage();
		}
		
		// Any exception text goes only into m_ResultString; every path past the busy check marks
		// the transaction approved and returns "Approved".
		state = PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE;
		lastTransactionData.setTransactionResultString("Approved");
		return "Approved";
	}
	
	/**
	 * Void and any other type not listed fall to the default and give "Unknown Transaction".
	 */
	public String GetPostTransactionMessage(PFTransactionData transData)
	{
		String returnString = "";
		
		switch (transData.getTransactionType().getValue()) 
		{
			case PFTransactionType.e_Authorize:
				returnString = "Auth Appproved";
				break;
				
			case PFTransactionType.e_Sale:
				returnString = "Sale Approved";
				break;
				
			case PFTransactionType.e_Refund:
				returnString = "Refund Approved";
				break;
				
			case PFTransactionType.e_Capture:
				returnString = "Capture Approved";
				break;
				
			default:
				returnString = "Unknown Transaction";
				break;
		}
		
		return returnString;
	}
	
	private boolean isCardDataValid(PFCardData _carddata)
	{
		//need to do the proper validation
		return true;
	}
	
	private boolean isTransactionDataValid(PFTransactionData _transdata)
	{
		//need to do check values here
		return true;
	}
	
	/**
	 * Turns a raw provider response into results on the saved lastTransactionData, using
	 * lastProvider to judge approval and parseResponseString to pull the message, transaction id
	 * and auth code. If parsing gives null, an empty PFResponse is used instead.
	 */
	public String testRequestDone(String request)
	{
		String raw_message;
		
		if(lastTransactionData.getTransactionType().getValue() == PFTransactionType.e_Refund)
		{
		}
		
		m_ResultString = lastProvider.transactionApproved(request);
		PFResponse response = ProviderUtilities.parseResponseString(request, "MESSAGE", "TRANS_ID", "AUTH_CODE");
		if(response == null)
			response = new PFResponse();
		// Only a result string containing "appro" or "decl", in any case, overrides the parsed
		// result and raw message.
		if(m_ResultString.toLowerCase().contains("appro") || 
			m_ResultString.toLowerCase().contains("decl"))
		{
			response.setResult(response.resultFromMessage(m_ResultString));
			response.setRawMessage(m_ResultString);
		}
		
		if(response != null)
		{
			raw_message = response.getRawMessage();
			lastTransactionIdStr = response.getTransactionID();
			lastTransactionData.setTransactionIdStr(lastTransactionIdStr);
			lastTransactionData.setAuthCode(response.getAuthCode());
			
			// With a transaction id, authorize and sale also copy it as the original id; capture
			// and refund keep the original id they were given.
			if(lastTransactionIdStr != null && lastTransactionIdStr.length() > 0)
			{
				lastTransactionData.setTransactionResultString(raw_message);
				int last_transaction_type = lastTransactionData.getTransactionType().getValue();
				if(last_transaction_type != PFTransactionType.e_Capture &&
					last_transaction_type != PFTransactionType.e_Refund)
				{
					lastTransactionData.setOriginalTransactionIdStr(lastTransactionIdStr);
				}
				
				if(m_ResultString.contains("Decline") ||
						!m_ResultString.toLowerCase().contains("appro"))
				{
					setLastTransactionData(lastTransactionData);
				}
			}
			// decline no transaction id
			else
			{
				// No transaction id is treated as a decline: the id becomes "0", and a null
				// message becomes "Decline".
				lastTransactionIdStr = "0";
				lastTransactionData.setTransactionIdStr("0");
				if(raw_message == null)
					raw_message = "Decline";
				lastTransactionData.setTransactionResultString(raw_message);
				setLastTransactionData(lastTransactionData);
			}
			
			// In a demo build, card data is filled in with an empty object so the history entry
			// never gets a null card.
			if(BuildHelper.GetInstance().GetBuild() == BuildHelper.e_DemoBuild)
			{
				if(lastCardData == null)
					lastCardData = new PFCardData();
			}
			HistoryManager.GetInstance().addEntry(lastTransactionIdStr, response.getRawMessage(), lastCardData, lastTransactionData, lastProvider);
		}
		
		state = PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE;
		return m_ResultString;
	}
	
	/**
	 * The result is the provider's Boolean validity, given as "true" or "false". lastProvider then
	 * goes back to the current provider, undoing the provider that testProvider set.
	 */
	public String testProviderRequestDone(String request)
	{
		//check the provider result
		m_ResultString = lastProvider.providerIsValid(request).toString();
		
		lastProvider = ProviderManager.GetInstance().GetCurrentProvider();
		
		state = PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE;
		return m_ResultString;
	}
	
	/**
	 * Demo builds leave both objects as they were given. Elsewhere the expiry is month then year,
	 * so a provider that splits it after two characters gets "07" and "99".
	 */
	public void GetTestTransactionData(PFCardData cardInfo, PFTransactionData transInfo)
	{
		if (BuildHelper.GetInstance().GetBuild() != BuildHelper.e_DemoBuild)
		{
			cardInfo.setAccountNumber("5555555555554444");
			cardInfo.setExpiry("0799");
			cardInfo.setCVC("888");

			transInfo.setAmount((float)0.00);
			transInfo.setDescription("App activation test");
			transInfo.setTip((float)0.00);
			transInfo.setPostalCode("v3a8v9");
			transInfo.setMerchantName("TestMerchant");
			transInfo.setTransactionIdStr(null);
			transInfo.setTransactionType(new PFTransactionType(PFTransactionType.e_Authorize));
			transInfo.setAccountType(new PFAccountType(PFAccountType.PFAccountTypeMastercard));
		}
	}
	
	/**
	 * Sends a test-mode authorize with GetTestTransactionData's values through postActivate,
	 * passing this manager along, and records the test data as the last transaction. A provider
	 * that returns no request gives "provider returned null request"; anything thrown while
	 * posting gives the name of its class.
	 */
	public String testProvider(ProviderProtocol provider)
	{
		String returnString;
		PFCardData cardInfo = new PFCardData();
		PFTransactionData transInfo = new PFTransactionData();
		GetTestTransactionData(cardInfo, transInfo);
		
		if (state != PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE)
		{
			return "Request manager busy";
		}
		
		lastProvider = provider;
		// The provider is switched to TEST mode before the request is built and stays in that mode
		// afterwards.
		provider.setMode(new PFProviderMode(PFProviderMode.TEST));
		
		returnString = "Something went wrong.";
		state = PFRequestManagerState.REQUEST_MANAGER_STATE_IN_PROGRESS;
		PostData post = provider.requestWithCardData(cardInfo, transInfo);
		if(post == null)
		{
			state = PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE;
			return "provider returned null request";
		}
		else
		{			
			//send the request
			PFHttpPost new_post = new PFHttpPost();
			
			try
			{
				String http_request = provider.GetSetting(ProviderProtocol.e_HttpRequest).GetValue();
				new_post.postActivate(http_request, post, this, provider);
			}
			catch(Throwable e)
			{
				state = PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE;
				return e.getClass().toString();
			}
			
			
			state = PFRequestManagerState.REQUEST_MANAGER_STATE_IDLE;
			setLastTransactionData(transInfo);
			setLastCardData(cardInfo);
		}
		return returnString;
	}
	
	
	
	/**
	 * The instance is built on the first call, and its constructor loads the saved demo id from
	 * user settings.
	 */
	public static RequestManager GetInstance()
	{
		if(sharedRequestManager == null)
		{
			sharedRequestManager = new RequestManager();
		}
		return sharedRequestManager;
	}
	
	public int getState()
	{
		return state;
	}
	
	public void setState(int instate)
	{
		state = instate;
	}
	
	public String getLastTransactionIdStr()
	{
		return lastTransactionIdStr;
	}
	
	public void setLastTransactionIdStr(String lastTransactionIdStr)
	{
		this.lastTransactionIdStr = lastTransactionIdStr;
	}
	
	public PFCardData getLastCardData()
	{
		if(lastCardData == null)
			lastCardData = new PFCardData();
		return lastCardData;
	}
	
	public void setLastCardData(PFCardData lastCardData)
	{
		this.lastCardData = lastCardData;
	}
	
	public PFTransactionData getLastTransactionData()
	{
		if(lastTransactionData == null)
			lastTransactionData = new PFTransactionData();
		return lastTransactionData;
	}
	
	public void setLastTransactionData(PFTransactionData lastTransactionData)
	{
		this.lastTransactionData = lastTransactionData;
	}
	
	public ProviderProtocol getLastProvider()
	{
		return lastProvider;
	}
	
	public void setLastProvider(ProviderProtocol lastProvider)
	{
		this.lastProvider = lastProvider;
	}
	
	public void SetLastResponseString(String lastResponseString)
	{
		m_LastResponseString = lastResponseString;
	}
	
	public String GetLastResponseString()
	{
		return m_LastResponseString;
	}
	
	/**
	 * Increments, saves and returns the new value, so after loading 5 the first call returns 6.
	 */
	public static int GetNextDemoTransactionId()
	{
		nextDemoTransactionId++;
		saveLastDemoID();
		return nextDemoTransactionId;
	}
	
	public static int GetLastDemoTransactionId()
	{
		return nextDemoTransactionId;
	}
	
	/**
	 * A missing or non-numeric stored value makes Integer.parseInt throw, and that happens inside
	 * the constructor.
	 */
	static void loadLastDemoID()
	{
		PersistentData user_settings = PersistentData.GetUserSettings();
		PFHashtable settings_hash_table = user_settings.getContents();
		String id = (String)settings_hash_table.get("lastDemoID");
		nextDemoTransactionId = Integer.parseInt(id);
	}
	
	static void saveLastDemoID()
	{
		PersistentData user_settings = PersistentData.GetUserSettings();
		PFHashtable settings_hash_table = user_settings.getContents();
		// The id is stored as a decimal string under "lastDemoID", the same key loadLastDemoID
		// parses.
		settings_hash_table.put("lastDemoID", Integer.toString(nextDemoTransactionId));
		user_settings.setContents(settings_hash_table);
	}
	
}
