/*
 * Reacts to the server's reply to an activation post. It refreshes the last transaction's total,
 * lets the request manager judge the status code, and on a 200 reply whose verdict is "true" wipes
 * all app data, reports completion with the current provider and re-initializes the app. Any other
 * outcome, and OnError, reports failure to the activate controller with the raw response text.
 * OnResponse returns the verdict string or an error message that names the code.
 */
package com.taldeza.android.net;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.extension.PFSubmitActivateController;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.net.HttpPostHelper;
import com.taldeza.lib.abstracted.net.HttpPostHelperCallback;
import com.taldeza.lib.manager.ProviderManager;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.ProviderProtocol;

import org.apache.http.HttpStatus;

/*
 * PFA_ActivationPostCallback: handles the response to an activation request
 */
public class PFA_ActivationPostCallback extends HttpPostHelperCallback
{
	public PFA_ActivationPostCallback(HttpPostHelper post)
	{
		//Callback type 1: activation
		super(post, e_ActivateCallback);
	}

	@Override
	public String OnResponse()
	{
		int return_code = GetResponse();

		RequestManager request_manager = RequestManager.GetInstance();

		PFTransactionData transInfo = request_manager.getLastTransactionData();
		transInfo.updateTotal();

		//Let the request manager interpret the response code
		String response = request_manager.testProviderRequestDone(Integer.toString(return_code));

		String responseStr = GetResponseString();

		// A non-200 code overrides whatever verdict testProviderRequestDone returned, e.g. 404
		// makes the result "Invalid HTTP response code: 404".
		if(return_code != HttpStatus.SC_OK)
		{
			PFSubmitActivateController.requestFailed(responseStr);
			response = "Invalid HTTP response code: " + return_code;
		}
		else
		{
			ProviderManager providerMan = ProviderManager.GetInstance();
			// The provider is looked up before the wipe below, so requestComplete receives the
			// reference taken before WipeAllData runs.
			ProviderProtocol provider = providerMan.GetCurrentProvider();

			if (response.equals("true"))
			{
				TaldeZaAndroidActivity App = TaldeZaAndroidActivity.GetInstance();
				// The order is wipe, then report completion, then Init, so the app is rebuilt only
				// after the controller has been told.
				App.WipeAllData();
				PFSubmitActivateController.requestComplete(provider);
				App.Init();
			}
			else
				PFSubmitActivateController.requestFailed(responseStr);
		}

		return response;
	}

	@Override
	public String OnError()
	{
		//The gateway could not be reached: activation failed
		String responseStr = GetResponseString();
		// The text passed on is the post's cached error string, which PFA_HttpPost builds from the
		// exception's cause and message.
		PFSubmitActivateController.requestFailed(responseStr);
		return responseStr;
	}
}
