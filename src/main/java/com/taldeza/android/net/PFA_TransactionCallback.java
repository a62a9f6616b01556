/*
 * Reacts to the reply to a transaction post. It dismisses the progress dialog, caches the raw
 * reply with the request manager, lets testRequestDone rewrite it, and attaches the last history
 * entry to the app. A transaction counts as approved only when the code is 200 and the rewritten
 * reply contains "approv" in any case. Approved captures go to the history screen with a
 * capture-approved flag, other approved types go to the signature screen, and everything else
 * becomes "Declined" on the results screen. OnError caches a connection-failure message, keeps the
 * current screen and shows a dialog.
 */
package com.taldeza.android.net;

import android.content.res.Resources;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.UniMagCardReader;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.net.HttpPostHelper;
import com.taldeza.lib.abstracted.net.HttpPostHelperCallback;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryManager;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.PFTransactionType;

import org.apache.http.HttpStatus;

/*
 * PFA_TransactionCallback: handles the response to a transaction request
 */
public class PFA_TransactionCallback extends HttpPostHelperCallback
{
	public PFA_TransactionCallback(HttpPostHelper post)
	{
		//Callback type 2: transaction
		super(post, e_TransactionCallback);
	}

	@Override
	public String OnResponse()
	{
		TypeFactory type_factory = TypeFactory.GetInstance();
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

		type_factory.DismissProgressDialog();

		//GRAB THE RESPONSE FROM THE POST
		int return_code = GetResponse();
		String response = m_Post.GetResponseString();

		//CACHE IT
		RequestManager request_manager = RequestManager.GetInstance(); 
		// The raw reply is cached before testRequestDone rewrites it, so readers of the last
		// response string see the server text rather than the verdict.
		request_manager.SetLastResponseString(response);

		//Response check and post load processing.
		response = request_manager.testRequestDone(response);

		//Attach the last history entry
		HistoryManager history_manager = HistoryManager.GetInstance();
		HistoryEntry entry = history_manager.GetLastHistoryEntry();
		app.SetHistoryEntry(entry);

		//Look up the last transaction
		RequestManager requestManager = RequestManager.GetInstance();
		PFTransactionData transData = requestManager.getLastTransactionData();
		PFTransactionType transactionType = transData.getTransactionType();

		final UniMagCardReader swiper = app.GetSwiper();

		if (swiper!=null)
		{
			swiper.IsConnected();
		}

		boolean bApprovedTransaction = false;

		//CHECK THE STRING RETURN TO BE SURE THE TRANSACTION WAS APPROVED
		if(response.toLowerCase().contains("approv"))
			bApprovedTransaction = true;

		int transactionType_intVal = transactionType.getValue();

		//TEST FOR ALL VALID REQUIREMENTS TO BE IN THE APPROVED CATEGORY
		if (return_code==HttpStatus.SC_OK && bApprovedTransaction)
		{
			//CHECK IF THE ENTRY PACKAGE CAME BACK FROM THE BACKEND CORRECTLY
			if (entry!=null)
				entry.setCardNumberBlockedOut( transData.getMaskedCardNumber());

			//TRANSACTION TYPE 2
			if (transactionType_intVal == PFTransactionType.e_Refund && bApprovedTransaction)
				app.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_SignatureScreen);

			//TRANSACTION TYPE 3: NOTIFY THE CAPTURE APPROVAL
			else if (transactionType_intVal == PFTransactionType.e_Capture && bApprovedTransaction)
			{
				app.SetHistoryEntry(entry);
				app.SetNotifyCaptureApproved(true);
				app.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_HistoryScreen);
			}

			//IF THE TRANSACTION WAS ANYTHING ELSE
			else
				app.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_SignatureScreen);
		}

		//FALL ALL THE WAY THROUGH TO A DECLINED STATUS
		else
		{
			// The returned string is replaced, so callers see "Declined" for any non-200 code or
			// unapproved text.
			response = "Declined";
			app.InitTransactionResultsScreen();
		}

		return response;
	}

	@Override
	public String OnError()
	{
		TypeFactory type_factory = TypeFactory.GetInstance();
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

		//GRAB THE POPPED STRING
		type_factory.DismissProgressDialog();
		GetResponse();
		m_Post.GetResponseString();
				
		RequestManager request_manager = RequestManager.GetInstance(); 
		Resources res = app.getResources();
		// The message cached, shown and returned is always the connectionFailure resource, never
		// the post's error text.
		String response = res.getString(R.string.connectionFailure);

		//Cache the failure message
		request_manager.SetLastResponseString(response);

		//Screen change
		int current_screen = app.GetCurrentScreen();		
		// Requesting the screen already shown keeps the user where the failure happened while the
		// dialog appears.
		app.RequestScreenChangeMessage(current_screen);

		app.RequestDialog(res.getString(R.string.connectionFailure));

		return response;
	}
}
