/*
 * Turns the last transaction held by the request manager into a refund of a given amount, then
 * sends it as a real or demo request depending on activation. The masked card number comes from
 * the history entry in args[0] and the merchant name from user settings.
 */
package com.taldeza.extension;

import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.script.ScriptableFunction;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.PFTransactionType;

/**
 * Submits a refund of an earlier transaction, or a demo request when the app is not activated.
 * 
 */
public final class PFSubmitRefundController extends ScriptableFunction
{

    public Object invoke(Object obj, Object[] args)
    {
        HistoryEntry histdata = (HistoryEntry)args[0];
        Float amount = (Float)args[1];
        String Payfirmaid = (String)args[2];
        String description = (String)args[3];

        RequestManager req_manager = RequestManager.GetInstance();
        // The existing last-transaction object is changed in place, so fields not set below carry
        // over into the refund.
        PFTransactionData tData = req_manager.getLastTransactionData();
        PFCardData cData = new PFCardData();


		// Shared with PFCreateEmailBody so that a later receipt describes this refund.
		PFCreateEmailBody.transData = tData;
		tData.setDateTime(TypeFactory.GetInstance().GetDate());
		
		tData.setMaskedCardNumber(histdata.getCardNumberBlockedOut());
		tData.setMerchantName((String) PersistentData.GetUserSettings().getContents().get("merchantName"));

        // Assemble the transaction object before passing it into the manager
        PFTransactionType type = new PFTransactionType(PFTransactionType.e_Refund);

        // Fill in the transaction object.
        tData.setTransactionType(type);
        tData.setAmount(amount.floatValue());
        // Tip and tax are zeroed before updateTotal, so no tip or tax from the reused transaction
        // enters the total.
        tData.setTip(0.0f);
        tData.setTax(0.0f);
        tData.updateTotal();
        tData.setTransactionIdStr(Payfirmaid);
        tData.setOriginalTransactionIdStr(Payfirmaid);
        // A null description keeps whatever description the reused object already had.
        if(description != null) {
            tData.setDescription(description);
        }
        String result;

        if(PFCheckForActivation.isActivated()) {
            result = req_manager.doRequest(cData, tData);
        } else {
            result = req_manager.doDemoRequest(cData, tData);
        }

        return result;


    }
	
}
