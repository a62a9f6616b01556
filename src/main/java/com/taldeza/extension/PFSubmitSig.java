/*
 * Attaches the signature image passed by the page to the pending transaction. It then tells the
 * script which submit step comes next, based on the transaction type, which is read before the
 * image is stored.
 */
package com.taldeza.extension;

import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.script.ScriptableFunction;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.PFTransactionType;

public final class PFSubmitSig extends ScriptableFunction
{

	public Object invoke(Object obj, Object[] arg)
	{
		RequestManager requestManager = RequestManager.GetInstance();
		PFTransactionData transData = requestManager.getLastTransactionData();
		String stringTransactionType = "";
		int int_type = transData.getTransactionType().getValue();
		
		try {
			transData.setImage((String)arg[0]);
		} catch (java.lang.Throwable e) {
			// Any failure while storing the image is returned to the script as text, for example
			// "EXCEPTION: class java.lang.ClassCastException" for a non-string argument. In that
			// case the transaction is not stored again.
			return "EXCEPTION: " + e.getClass();
		}

		requestManager.setLastTransactionData(transData);
		switch (int_type)
		{
		// Pre-authorizations follow the sale path. Any type other than these three yields an empty
		// string.
		case PFTransactionType.e_Authorize:
		case PFTransactionType.e_Sale:
			stringTransactionType = "sale";
			break;
		case PFTransactionType.e_Refund:
			stringTransactionType = "refund";
			break;
		default:
			stringTransactionType = "";
			break;
		}
		return stringTransactionType;
	}
}
