/*
 * Works on the transaction that RequestManager already holds, so the transaction page must have
 * stored one before this is called.
 */
package com.taldeza.extension;

import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.script.ScriptableFunction;
import com.taldeza.lib.abstracted.ui.Touchscreen;
import com.taldeza.lib.manager.RequestManager;

/*==========================================================

This class is called by Javascript when a user submits a
tip value on the tip page. It stores the tip and returns a
string indicating which page to switch to next.

==========================================================*/

public final class PFTipPageController extends ScriptableFunction
{

	public Object invoke(Object obj, Object[] arg)
	{
		String stringFunction = "";
		RequestManager requestManager = RequestManager.GetInstance();
		PFTransactionData transData = requestManager.getLastTransactionData();
		
		// The bare "Tip:" label means no tip was entered. Nothing is then stored, and an empty
		// string is returned.
		if (!"Tip:".equals(arg[1]))
		{
			// Strips currency and percent signs and the label, then turns a decimal comma into a
			// point: "Tip:$2,50" becomes "2.50", which is 2.5. The number is stored whether it was
			// typed as an amount or as a percentage.
			float tipAmount = Float.parseFloat(((String)arg[1]).replaceAll("[$%]", "").replaceAll("Tip:", "").replaceAll(",", "."));
			transData.setTip(tipAmount);
			requestManager.setLastTransactionData(transData);

			// Touchscreen devices go to the signature page first. Others go straight to the sale
			// step.
			if (Touchscreen.isSupported()) {
				stringFunction = "signature";
			} else {
				stringFunction = "sale";
			}
		}

		return stringFunction;
	}

}
