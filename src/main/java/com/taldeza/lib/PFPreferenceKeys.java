/*
 * String keys under which settings such as the activation state, tip screen, tax and merchant name
 * are stored and read.
 */
package com.taldeza.lib;

/*==========================================================

Class to store static constants to use as keys to preferences.
They are static so no instance is needed to access them.

==========================================================*/

public final class PFPreferenceKeys
{
	public static final String  pkIsActivated   =  "isActivated";
	public static final String  pkUseTipScreen  =  "useTipScreen";
	public static final String  pkUseTax        =  "useTax";
	public static final String  pkTaxPercentage =  "taxPercentage";
	public static final String  pkBccEmail      =  "bccEmail";
	/**
	 * PFSubmitSaleController reads the merchant name with the literal "merchantName" rather than
	 * this constant, so the two must stay equal.
	 */
	public static final String  pkMerchantName  =  "merchantName";
	public static final String  pkLastDemoID    =  "lastDemoID";
	public static String kcPasscode				=  "com.taldeza.kc.passcode";
}
