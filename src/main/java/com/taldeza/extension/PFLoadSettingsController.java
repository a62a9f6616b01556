/*
 * Script function that reads the user settings, saves defaults for any missing keys and returns
 * the settings as one ampersand-separated string. The defaults are the brand string resource for
 * the merchant name, a single space for bcc, "0.0" for tax, tip screen on and tax off. The stored
 * "true"/"false" flags are reported as "on"/"off".
 */
package com.taldeza.extension;

import android.content.res.Resources;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.script.ScriptableFunction;

/**
 * Gets values from the app settings, currently: merchant name, bcc email, tax rate, whether we want tip screen 
 * and whether we want tax.
 * 
 */
public final class PFLoadSettingsController extends ScriptableFunction {
	public Object invoke(Object obj, Object[] args) {
        // Returning values from the app settings, currently: merchant name, bcc email, tax rate, whether we want tip screen and whether we want tax.
        String returnString = new String();

        // Any Throwable, such as a failed String cast or resource lookup, is returned as its class
        // string, for example "class java.lang.NullPointerException", in place of the settings.
        try {
            String useTipScreenState;
            String useTaxState;
            Object useTipScreenValue;
            Object useTaxValue;
            Object merchantNameValue;
            Object bccEmailValue;
            Object taxPercentageValue;

            // Defaults are put into this table and the table is written back below, so the next
            // load finds them stored.
            PFHashtable dataStore = PersistentData.GetUserSettings().getContents();
            merchantNameValue = dataStore.get("merchantName");
            if(merchantNameValue  == null) {
                TaldeZaAndroidActivity instance = TaldeZaAndroidActivity.GetInstance();
                Resources resources = instance.getResources();

                merchantNameValue = new String(resources.getString(R.string.brand));
                dataStore.put("merchantName", merchantNameValue);
            }

            bccEmailValue = dataStore.get("bccEmail");
            if(bccEmailValue  == null) {
                bccEmailValue = new String(" ");
                dataStore.put("bccEmail", bccEmailValue);
            }
            taxPercentageValue = dataStore.get("taxPercentage");
            if(taxPercentageValue  == null) {
                taxPercentageValue = new String("0.0");
                dataStore.put("taxPercentage", taxPercentageValue);
            }

            useTipScreenValue = dataStore.get("useTipScreen");
            if(useTipScreenValue  == null) {
                useTipScreenValue = new String("true");
                dataStore.put("useTipScreen", useTipScreenValue);
            }

            // Any stored value other than the exact string "true" reports the flag as off.
            if(useTipScreenValue.equals("true")) {
                useTipScreenState = "on";
            } else {
                useTipScreenState = "off";
            }

            useTaxValue = dataStore.get("useTax");
            if(useTaxValue  == null) {
                useTaxValue = new String("false");
                dataStore.put("useTax", useTaxValue);
            }

            if(useTaxValue.equals("true")) {
                useTaxState = "on";
            } else {
                useTaxState = "off";
            }

            PersistentData.GetUserSettings().setContents(dataStore);

            // The merchant name and bcc values are each followed by a space before the ampersand.
            // With all defaults and brand X the result is merchantName=X &bccEmail=
            // &taxPercentage=0.0&useTipScreen=on&useTax=off.
            returnString += "merchantName=" + (String)merchantNameValue + ' ' + "&";
            returnString += "bccEmail=" + (String)bccEmailValue + ' ' + "&";
            returnString += "taxPercentage=" + (String)taxPercentageValue + "&";
            returnString += "useTipScreen=" + useTipScreenState + "&";
            returnString += "useTax=" + useTaxState;

            return returnString;
        } catch(Throwable e) {
            // report the kind of failure to the caller
            return e.getClass().toString();
        }
    }

}
