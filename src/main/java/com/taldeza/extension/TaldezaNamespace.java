/*
 * Exposes the payment controllers to the page's scripts as named properties of one scriptable
 * object. getField maps each property name below to the controller instance created with this
 * namespace, so every script call to a name reaches the same object. The controllers shown here
 * keep per-transaction data in the RequestManager singleton rather than in their own fields, so
 * one instance per name is enough.
 */
package com.taldeza.extension;

import com.taldeza.lib.abstracted.script.Scriptable;

public final class TaldezaNamespace extends Scriptable
{
	/**
	 * These are the property names as scripts spell them. getField matches them exactly and
	 * case-sensitively, so renaming one here means the page's script must use the new name too.
	 */
	public static String FIELD_SUBMIT_TRANSACTION = "txtransactionsubmit";
	public static String FIELD_SUBMIT_TIP = "txtipsubmit";
	public static String FIELD_ACTIVATE = "txactivate";
	public static String FIELD_ACTIVATE_SUBMIT = "txsubmitactivate";
	public static String FIELD_LOAD_SETTINGS = "txloadsettings";
	public static String FIELD_SAVE_SETTINGS = "txsavesettings";
	public static String FIELD_SUBMIT_SALE = "txsubmitsale";
	public static String FIELD_SUBMIT_CAPTURE = "txsubmitcapture";
	public static String FIELD_CHECK_ACTIVATION = "isactivated";
	public static String FIELD_SHOW_HISTORY = "showhistory";
	public static String FIELD_LOAD_APP = "loadApplication";
	public static String FIELD_SUBMIT_REFUND = "txsubmitrefund";
	public static String FIELD_CREATE_EMAIL_BODY = "buildemailbody";
	public static String FIELD_SEND_EMAIL = "sendemail";
	public static String FIELD_SUBMIT_SIG = "submitsignature";


	/**
	 * Each controller is created once with the namespace and handed out on every lookup; none is
	 * recreated per call.
	 */
	private PFTransactionPageController transactionSubmitPressed = new PFTransactionPageController();
	private PFTipPageController tipSubmitPressed = new PFTipPageController();
	private PFActivateController activatePressed = new PFActivateController();
	private PFSubmitActivateController activateSubmitted = new PFSubmitActivateController();
	private PFLoadSettingsController loadSettings = new PFLoadSettingsController();
	private PFSaveSettingsController saveSettings = new PFSaveSettingsController();
	private PFSubmitSaleController submitSale = new PFSubmitSaleController();
	private PFCheckForActivation activated = new PFCheckForActivation();
	private PFTransactionLogController transLog = new PFTransactionLogController();
	private PFAppSettingsLoader appLoader = new PFAppSettingsLoader();
	private PFSubmitRefundController submitRefund = new PFSubmitRefundController();
	private PFCreateEmailBody createBody = new PFCreateEmailBody();
	private PFEmailReceiptController sendEmail = new PFEmailReceiptController();
	private PFSubmitCaptureController submitCapture = new PFSubmitCaptureController();
	private PFSubmitSig submitSig = new PFSubmitSig();


	@Override
	public Object getField(String name){
		// Tests the names in turn and returns the first matching controller. Unlisted names fall
		// through to Scriptable's own lookup: "txsubmitsale" yields submitSale, while "foo" goes
		// to super.getField.
		return ( name.equals(FIELD_SUBMIT_TRANSACTION) ? transactionSubmitPressed :
				 name.equals(FIELD_SUBMIT_TIP)         ? tipSubmitPressed         :
				 name.equals(FIELD_ACTIVATE)           ? activatePressed          :
				 name.equals(FIELD_ACTIVATE_SUBMIT)    ? activateSubmitted        :
				 name.equals(FIELD_LOAD_SETTINGS)      ? loadSettings             :
				 name.equals(FIELD_SAVE_SETTINGS)      ? saveSettings             :
				 name.equals(FIELD_SUBMIT_SALE)        ? submitSale               :
				 name.equals(FIELD_CHECK_ACTIVATION)   ? activated                : 
				 name.equals(FIELD_SHOW_HISTORY)       ? transLog                 :
				 name.equals(FIELD_LOAD_APP)           ? appLoader                : 
				 name.equals(FIELD_SUBMIT_REFUND)      ? submitRefund             :
				 name.equals(FIELD_CREATE_EMAIL_BODY)  ? createBody               : 
				 name.equals(FIELD_SEND_EMAIL)         ? sendEmail                :
				 name.equals(FIELD_SUBMIT_CAPTURE)     ? submitCapture            :
				 name.equals(FIELD_SUBMIT_SIG)         ? submitSig			      :
				                super.getField(name));
	}
}
