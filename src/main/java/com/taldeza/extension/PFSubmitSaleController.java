/*
 * Finishes the pending sale for the page's script. It takes the tax amount from the page and
 * applies it to the transaction that RequestManager already holds, then recomputes the total. It
 * stamps the date, the masked card number and the merchant name, and submits the same transaction
 * and card objects through RequestManager. The transaction is also handed to PFCreateEmailBody
 * through a static field, so the receipt body is built from this same object.
 */
package com.taldeza.extension;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.script.ScriptableFunction;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.RequestManager;

public final class PFSubmitSaleController extends ScriptableFunction
{

	public Object invoke(Object obj, Object[] arg)
	{
		RequestManager requestManager = RequestManager.GetInstance();
		PFTransactionData transData = requestManager.getLastTransactionData();
		PFCardData cardData =	requestManager.getLastCardData();
		// The tax is parsed before the taxing check, so a non-numeric argument throws even when
		// taxing is off. A decimal comma is accepted: "7,25" becomes 7.25.
		Float tax_amount = Float.parseFloat( ((String)arg[0]).replaceAll("[,]", ".") );
        if (!TaldeZaAndroidActivity.GetInstance().IsTaxingEnabled()) {
            transData.setTax(0.0f);
        } else {
            transData.setTax(tax_amount);
        }
		// The tax must be set before this call so that the recomputed total includes it.
		transData.updateTotal();
		PFCreateEmailBody.transData = transData;
		transData.setDateTime(TypeFactory.GetInstance().GetDate());
		// createMaskedNumber reads its argument, so passing cardData masks this card's own number.
		transData.setMaskedCardNumber(cardData.createMaskedNumber(cardData));
		transData.setMerchantName((String) PersistentData.GetUserSettings().getContents().get("merchantName"));
		requestManager.setLastTransactionData(transData);

		// Activated devices send a real request, otherwise a demo request is made
		if (PFCheckForActivation.isActivated()) {
			return requestManager.doRequest(cardData, transData);
		} else {
			return requestManager.doDemoRequest(cardData, transData);
		}
	}

}
