/*
 * Builds a capture transaction from the script's arguments and records it as the request manager's
 * last transaction and as the email body's transData. It then sends the capture as a real or demo
 * request, depending on activation. Without network coverage it returns a script alert instead of
 * sending.
 */
package com.taldeza.extension;

import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.script.ScriptableFunction;
import com.taldeza.lib.abstracted.system.CoverageInfo;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.PFAccountType;
import com.taldeza.lib.manager.provider.PFTransactionType;

/**
 * Submits a capture of an earlier transaction, or a demo request when the app is not activated.
 * 
 */
public final class PFSubmitCaptureController extends ScriptableFunction
{
	public Object invoke(Object obj, Object[] args)
	{
		RequestManager req_manager = RequestManager.GetInstance();
		PFTransactionData tData = new PFTransactionData();
		PFCardData cData = new PFCardData();

		String PF_id_str = ((String)args[0]);
		// Amounts arrive as strings; a non-numeric value makes Float.parseFloat throw before the
		// request manager or shared data is touched.
		float amount = Float.parseFloat((String)args[1]);
		float tip = Float.parseFloat((String)args[2]);
		float tax = Float.parseFloat((String)args[3]);
		String cardNumber = (String)args[4];
		String description = (String)args[5];

		tData.setTransactionType(new PFTransactionType(PFTransactionType.e_Capture));
		// The one ID from args[0] serves as both the original and the new transaction ID.
		tData.setOriginalTransactionIdStr(PF_id_str);
		tData.setTransactionIdStr(PF_id_str);
		tData.setAmount(amount);
		tData.setTip(tip);
		tData.setTax(tax);
		tData.updateTotal();

		// The account type is set to Visa whatever the card is.
		tData.setAccountType(new PFAccountType(PFAccountType.PFAccountTypeVisa));

		tData.setMaskedCardNumber(cardNumber);
		tData.setDescription(description);

		// The card data stays empty; only the masked number from args[4] describes the card.
		req_manager.setLastCardData(cData);
        req_manager.setLastTransactionData(tData);
		PFCreateEmailBody.transData = tData;
		// The transaction is stored and date-stamped before the coverage check, so the email body
		// sees it even when nothing is sent.
		tData.setDateTime(TypeFactory.GetInstance().GetDate());


		// A network connection is required
    	int status = CoverageInfo.getCoverageStatus();
		if(status == CoverageInfo.COVERAGE_NONE) {
    		return "alert('An internet connection is required to process transactions. Please connect to a network to continue');";
    	}

		java.lang.String result = "";

		if(PFCheckForActivation.isActivated())
		{
			result = req_manager.doRequest(cData, tData);
		}

		else
		{
			result = req_manager.doDemoRequest(cData, tData);
		}

		return result;
	}
}
