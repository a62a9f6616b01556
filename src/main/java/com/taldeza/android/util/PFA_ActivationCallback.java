/*
 * Handles both outcomes of an activation request; each path closes the progress dialog and shows a
 * message through the activity's error dialog. OnActivation checks activation again through
 * PFCheckForActivation. When that check succeeds, it leaves demo mode, sets the current provider
 * to LIVE and the transaction type to sale, asks for the transaction screen, and clears the last
 * transaction data. OnActivationFailed shows the failure string and returns false.
 */
package com.taldeza.android.util;

import android.content.res.Resources;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.extension.PFCheckForActivation;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.util.ActivationCallback;
import com.taldeza.lib.abstracted.util.BuildHelper;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.ProviderManager;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.PFProviderMode;
import com.taldeza.lib.manager.provider.PFTransactionType;
import com.taldeza.lib.manager.provider.ProviderProtocol;

public class PFA_ActivationCallback implements ActivationCallback
{

	public boolean OnActivation() 
	{
		// Need to free the dialog!
		TypeFactory type_factory = TypeFactory.GetInstance();
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		boolean result = PFCheckForActivation.isActivated();
		// The success steps run only when the activation check agrees; otherwise a generic error
		// is shown and false is returned.
		if(true == result)
		{
			// turn off demo mode
			BuildHelper.GetInstance().SetDemoBuild(false);
			type_factory.DismissProgressDialog();
			
			// brag that the activation is a success
			Resources res = app.getResources();
			String msg = res.getString(R.string.ActivationSuccess);
			type_factory.DismissProgressDialog();
			app.RequestShowErrorDialog(msg);
			
			// reset the provider mode and transaction type
			ProviderProtocol provider = ProviderManager.GetInstance().GetCurrentProvider();
			// Once demo mode is off, the current provider is switched to LIVE and new transactions
			// default to e_Sale.
			provider.setMode(new PFProviderMode(PFProviderMode.LIVE));
			app.SetTransactionType(new PFTransactionType(PFTransactionType.e_Sale));
			
			// switch screens
			app.RequestScreenChangeMessage(TaldeZaAndroidActivity.e_TransactionScreen);

			// Clear the last trans data.
			RequestManager request_manager = RequestManager.GetInstance();
			// An empty PFTransactionData replaces the stored one, so no earlier transaction
			// remains as the last one.
			PFTransactionData last_transaction_data = new PFTransactionData();
			request_manager.setLastTransactionData(last_transaction_data);
		}
		else
		{
			type_factory.DismissProgressDialog();
			app.RequestShowErrorDialog("Oops Unknown Error with Activation");
		}
		// Returns the isActivated() result, not whether the UI steps ran.
		return result;
	}
	
	public boolean OnActivationFailed(String error)
	{
		// Need to free the dialog!
		TypeFactory type_factory = TypeFactory.GetInstance();
		
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

		// note that activation Fails
		Resources res = app.getResources();
		String msg = res.getString(R.string.ActivationFailed);
		type_factory.DismissProgressDialog();
		app.RequestShowErrorDialog(msg);
		
		// Always false, whatever the error text.
		return false;
	}
}
