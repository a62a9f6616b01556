/*
 * Starts a new transaction from the entry page. It builds fresh card and transaction objects from
 * the script arguments and stores them in RequestManager as the current ones, replacing any
 * earlier transaction. The tip, signature and sale controllers then work on these stored objects.
 */
package com.taldeza.extension;

import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.script.ScriptableFunction;
import com.taldeza.lib.abstracted.system.CoverageInfo;
import com.taldeza.lib.abstracted.ui.Touchscreen;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.PFAccountType;
import com.taldeza.lib.manager.provider.PFTransactionType;

/*==========================================================

This class calls the method to switch the webview.  It
is called by Javascript when a user enters a transaction
value on the transaction entry page. It returns a string
indicating which page to switch to from the transaction
page.

==========================================================*/

public final class PFTransactionPageController extends ScriptableFunction
{

	public Object invoke(Object obj, Object[] arg)
	{
		// Every branch below overwrites this value, so the initial value is never returned.
		String stringFunction=" ";
		RequestManager requestManager = RequestManager.GetInstance();
		PFCardData cardData = new PFCardData();
		PFTransactionData transData = new PFTransactionData();
		// Arguments by position: 0 is the original transaction ID used for refunds, 1 the type, 2
		// to 4 the card number, expiry and CVC, 5 the amount, and 7 the tip setting.
		cardData.setAccountNumber((String)arg[2]);
		cardData.setExpiry((String)arg[3]);
		cardData.setCVC((String)arg[4]);
		// A decimal comma is accepted: "12,50" becomes 12.5.
		transData.setAmount(Float.parseFloat(((String)arg[5]).replaceAll("[,]", ".")));
		// "preauth" maps to authorize and "refund" to refund. Any other type string, including an
		// unknown one, is stored as a sale.
		transData.setTransactionType(new PFTransactionType(((String)arg[1]).equals("preauth") ? PFTransactionType.e_Authorize : ((String)arg[1]).equals("refund") ? PFTransactionType.e_Refund : PFTransactionType.e_Sale));
		// The account type is always Visa, whatever the card number.
		transData.setAccountType(new PFAccountType(PFAccountType.PFAccountTypeVisa));
		requestManager.setLastCardData(cardData);
		requestManager.setLastTransactionData(transData);

        // Missing coverage stops only activated devices. Unactivated ones continue, which matches
        // PFSubmitSaleController sending them demo requests.
        if (CoverageInfo.getCoverageStatus() == CoverageInfo.COVERAGE_NONE && PFCheckForActivation.isActivated()) {
            stringFunction = "NOCOVERAGE";
        } else {
            // If tip not used, don't need to go to tip page
            if ((((String)arg[1]).equals("sale")) || ((String)arg[1]).equals("preauth")) {
                // Any value other than "off" leads to the tip page.
                if (((String)arg[7]).equals("off")) {
                    // Tip not used; done with sale
                    if (Touchscreen.isSupported()) {
                        stringFunction = "signature";
                    } else {
                        stringFunction = "sale";
                    }
                } else {
                    stringFunction="tip";
                }
            } else if (((String)arg[1]).equals("refund")) {
                // Only refunds record arg[0] as the ID of the transaction being refunded.
                transData.setTransactionIdStr((String)arg[0]);
                requestManager.setLastTransactionData(transData);
                if (Touchscreen.isSupported()) {
                    stringFunction = "signature";
                } else {
                    stringFunction = "refund";
                }
            } else {
                // Any other type string sends the user back to the transaction page, even though
                // the stored transaction was already replaced and marked as a sale.
                stringFunction="transaction";
            }
        }

		return stringFunction;
	}

}
