package com.taldeza.extension;

import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.script.ScriptableFunction;

/**
 * Saves the values from the app settings: merchant name, bcc email, tax rate, whether we want tip screen and whether we want tax.
 * 
 */
public class PFSaveSettingsController extends ScriptableFunction
{
    public PFSaveSettingsController() {

    }


    /**
     * args are merchant name, bcc email, tax rate, tip-screen state and tax state, in that order.
     * The two states must be non-null or equalsIgnoreCase throws.
     */
    public Object invoke(Object obj, Object[] args)    {
        // A fresh table holding only these five keys is passed to setContents.
        PFHashtable data = new PFHashtable();
        
        String merchantName = (String)args[0];
        String bccEmail = (String)args[1];
        String taxRate = (String)args[2];
        String tipScreenEnable = (String)args[3];
        String taxEnable = (String)args[4];

        data.put("merchantName", merchantName);
        data.put("bccEmail", bccEmail);
        data.put("taxPercentage", taxRate);
        // "on" in any case is stored as "true", and anything else as "false". These are the
        // strings PFLoadSettingsController tests for.
        data.put("useTipScreen", new Boolean(tipScreenEnable.equalsIgnoreCase("on") ? true : false).toString());
        data.put("useTax", new Boolean(taxEnable.equalsIgnoreCase("on") ? true : false).toString());

        PersistentData.GetUserSettings().setContents(data);
        
    	return null;
    }
}
