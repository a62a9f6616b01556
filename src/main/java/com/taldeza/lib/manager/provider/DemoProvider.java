/*
 * Imitates a payment provider for demonstrations. It builds the same kind of URL-encoded request
 * fields as BluePayProvider, but always in TEST mode and always with the plain account number.
 * Every reply is reported as approved. One shared instance is created without loading anything;
 * its account id, user id and secret key reach the key chain only through explicit saveSettings,
 * loadSettings and deleteSettings calls. deepCopy hands back that same instance, so edits meant
 * for a copy take effect at once.
 */
package com.taldeza.lib.manager.provider;

import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFResponse;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.browser.PostData;
import com.taldeza.lib.abstracted.browser.URLEncodedPostData;
import com.taldeza.lib.abstracted.net.HttpPostHelper;

import java.util.Locale;

/**
    Provider used for demos

 */
public class DemoProvider extends ProviderProtocol
{
    /**
        singleton instance of DemoProvider
    */
    private static DemoProvider m_Instance = null;

    /**
        private constructor for DemoProvider
    */
    private DemoProvider()
    {
    }

    /**
        Get an instance of the DemoProvider singleton.

        @return an instance of DemoProvider
     */
    public static DemoProvider GetInstance()
    {
        // Created on the first call; the empty constructor reads nothing from the key chain, so
        // stored credentials appear only after loadSettings is called.
        if (m_Instance == null) m_Instance = new DemoProvider();
        return m_Instance;
    }

    /**
        Get an array of the provider ProviderSetting objects to set up for use of the provider

        @return array of ProviderSetting
     */
    public ProviderSettingsVector getListOfSettings()
    {
        ProviderSettingsVector settings = new ProviderSettingsVector();
        ProviderSettingsVector my_settings = GetSettings();

        // The returned vector shares the account and user entries of GetSettings(); the secret key
        // entry is built fresh from password.
        settings.add(my_settings.elementAt(e_Account));
        settings.add(my_settings.elementAt(e_User));

        ProviderSetting secret_key = new ProviderSetting();
        secret_key.SetKey("secretKey");
        secret_key.SetValue(password);
        settings.add(secret_key);

        return settings;
    }

    /**
        Get the key that will be checked against for resetting password.
     */
    public String passcodeResetKey()
    {
        // MD5 hex of account id, user id and secret key joined in that order; a null part becomes
        // the text null.
        String key = new String( getAccountId() + getUserId() + password);
        key = ProviderUtilities.md5HexDigest(key);
        return key;
    }

    /**
        Get the PostData for the given transaction data and card data.

        @param cardData card skim data
        @param transData transaction data
        @return the http request data, or null if the transaction cannot be sent
     */
    public PostData requestWithCardData(PFCardData cardData, PFTransactionData transData)
    {
        URLEncodedPostData request = new URLEncodedPostData("UTF8", false);

        /*********************************
            General data
        *********************************/
        String creditCardNumber = cardData.getAccountNumber();
        String creditCardCVC = cardData.getCVC();
        String creditCardExp = cardData.getExpiry();
        String providerAccountId = GetSettingValue(e_Account);

        // Locale.US keeps a dot as the decimal separator; amount 5, tax 0.4 and tip 1 give 6.40.
        String transactionAmt = String.format(Locale.US, "%.2f", (double)transData.getAmount()+transData.getTax()+transData.getTip());

        // The type value indexes the protocol name array, so it must be 0 through 5.
        String transType = PFTransactionType.transactionTypeToString[transData.getTransactionType().getValue()];
        String paymentType;

        // Account types other than the three credit brands and two debit kinds return null, so
        // nothing is sent.
        switch (transData.getAccountType().getValue())
        {
        case PFAccountType.PFAccountTypeAmex:
            paymentType = "CREDIT";
            break;
        case PFAccountType.PFAccountTypeMastercard:
            paymentType = "CREDIT";
            break;
        case PFAccountType.PFAccountTypeVisa:
            paymentType = "CREDIT";
            break;
        case PFAccountType.PFAccountTypeDebitSavings:
            paymentType = "DEBIT";
            break;
        case PFAccountType.PFAccountTypeDebitChecking:
            paymentType = "DEBIT";
            break;
        default:
            return null;
        }

        // The mode is fixed to TEST here; no mode field is consulted.
        String providerMode = "TEST";
        // Tamper-proof seal: MD5 of the secret key followed by the account id
        String tpsDef = "ACCOUNT_ID";
        // A null secret key or account id is hashed as the text null, so the seal field is still
        // sent.
        String tps = ProviderUtilities.md5HexDigest(password + providerAccountId);

        // Check for validity of parameters
        String transIdStr = transData.getTransactionIdStr();
        int transTp = transData.getTransactionType().getValue();
        // Capture, refund and void need the earlier transaction id, or the method returns null.
        // Unlike BluePayProvider this check runs for every card, and no ORDER_ID or encrypted
        // track fields are ever sent.
        if (transTp == PFTransactionType.e_Capture || transTp ==  PFTransactionType.e_Refund || transTp == PFTransactionType.e_Void)
        {
            if (transIdStr == null || transIdStr.length() == 0) return null;
            request.append("MASTER_ID", transIdStr);
        }
        String user_id = GetSettingValue(e_User);
        // Blank or null values are left out rather than sent empty.
        if (user_id != null && user_id.length() > 0) request.append("USER_ID", user_id);
        if (providerAccountId != null && providerAccountId.length() > 0) request.append("ACCOUNT_ID", providerAccountId);
        if (tpsDef != null && tpsDef.length() > 0) request.append("TPS_DEF", tpsDef);
        if (tps != null && tps.length() > 0) request.append("TAMPER_PROOF_SEAL", tps);
        if (transType != null && transType.length() > 0) request.append("TRANS_TYPE", transType);
        if (paymentType != null && paymentType.length() > 0) request.append("PAYMENT_TYPE", paymentType);
        if (providerMode != null && providerMode.length() > 0) request.append("MODE", providerMode);

        // real credit card information
        if (creditCardNumber != null && creditCardNumber.length() > 0) request.append("PAYMENT_ACCOUNT", creditCardNumber);
        if (creditCardExp != null && creditCardExp.length() > 0) request.append("CARD_EXPIRE", creditCardExp);
        if (creditCardCVC != null && creditCardCVC.length() > 0) request.append("CARD_CVV2", creditCardCVC);

        if (transactionAmt != null && transactionAmt.length() > 0) request.append("AMOUNT", transactionAmt);

        return request;
    }

    /**
        Convert response string to PFResponse

        @param request  response string to use
        @return PFResponse   object representing the response
     */
    public PFResponse transactionResponseFromRequest(String request)
    {
        // Replies are read with the same field names as BluePayProvider, so either provider's
        // reply text parses the same way.
        String errorStatus = "MESSAGE";
        String masterId = "TRANS_ID";
        String authCode = "AUTH_CODE";
        return ProviderUtilities.parseResponseString( request, errorStatus, masterId, authCode);
    }

    /**
        Checks if the response has valid information returned - Checks status code

        @param request to be checked
        @return Boolean - true if the status code is 200
     */
    public Boolean providerIsValid(String request)
    {
        // Parses the status code text, so a non-numeric string throws NumberFormatException; only
        // 200 counts as valid.
        return new Boolean( HttpPostHelper.HTTP_OK == Integer.parseInt(request));
    }

    /**
        Determine if the http response was success - always approved for demos

        @param request the response body
        @return String - always "approved"
     */
    public String transactionApproved(String request)
    {
        // The body is ignored and the word is lowercase, unlike BluePayProvider's Approved;
        // PFCreateEmailBody.resp is not set here.
        return "approved";
    }

    /**
        Return the provider itself instead of a copy.

        @return this provider, cast as a ProviderProtocol protocol
    */
    public ProviderProtocol deepCopy()
    {
        // Since the provider is used for demos, always the singleton instance
        return this;
     }


    /**
        Save settings in singleton instance

     */
    public void saveSettings()
    {
        // Writes only non-empty values under the demo key chain ids, so a field cleared in memory
        // keeps its stored copy.
        String account_id = GetSettingValue(e_Account);
        if (account_id != null && account_id.length() > 0)
            ProviderUtilities.writeToKeyChain(kKCItemIdAccountId, account_id);

        String user_id = GetSettingValue(e_User);
        if (user_id != null && user_id.length() > 0)
            ProviderUtilities.writeToKeyChain(kKCItemIdUserId, user_id);

        if (password != null && password.length() > 0)
            ProviderUtilities.writeToKeyChain(kKCItemIdSecretKey, password);
    }

    /**
     load settings from singleton instance

     @return true if all values were non-null
     */
    public boolean loadSettings()
    {
        // True only when all three items exist; null ids leave the current settings unchanged
        // through setSettingValue, but a null secret key is passed on to setPassword.
        String tempAccountId = ProviderUtilities.getFromKeyChain(kKCItemIdAccountId);
        String tempUserId = ProviderUtilities.getFromKeyChain(kKCItemIdUserId);
        String tempPassword = ProviderUtilities.getFromKeyChain(kKCItemIdSecretKey);
        boolean result;

        if (tempAccountId != null && tempUserId != null && tempPassword != null)
            result = true;
        else
            result = false;

        setSettingValue(e_Account, tempAccountId);
        setSettingValue(e_User, tempUserId);
        setPassword(tempPassword);
        return result;
    }

    /**
        delete settings from singleton instance
    */
    public void deleteSettings()
    {
        // Clears the stored items only; values in memory remain.
        ProviderUtilities.removeFromKeychain(kKCItemIdAccountId);            
        ProviderUtilities.removeFromKeychain(kKCItemIdUserId);           
        ProviderUtilities.removeFromKeychain(kKCItemIdSecretKey);            
    }

    /**
         Set the value of a setting.  Can be used when initializing the provider to present the users with a the preferences.

        @param i index of the setting
        @param v string to set the setting to
     */
    public void setSettingValue(int i, String v)
    {
        // Null values are ignored; i must index an existing setting.
        if(v != null)
            GetSettings().elementAt(i).SetValue(v);
    }

    /**
        Set the value of a setting.  Can be used when initializing the provider to present the users with a the preferences.

        @param k key of the setting
        @param v string to set the setting to
     */
    public boolean setSettingValue(String k, String v)
    {
        // The first setting whose key matches k, by reference or by equals, takes v, even when v
        // is null; returns false when none matches.
        ProviderSettingsVector settings = GetSettings();
        for (int i = 0; i < settings.size(); i++)
        {
            ProviderSetting setting = settings.elementAt(i);
            if (setting.GetKey() == k || (k != null && k.equals(setting.GetKey())))
            {
                setting.SetValue(v);
                return true;
            }
        }
        return false;
    }

    /**
     * Demo key chain ids, kept apart from BluePay's so the two sets of credentials do not
     * overwrite each other.
     */
    private static final String kKCItemIdAccountId = "com.taldeza.kc.demo_provider.accountid";
    private static final String kKCItemIdUserId = "com.taldeza.kc.demo_provider.userid";
    private static final String kKCItemIdSecretKey = "com.taldeza.kc.demo_provider.secretkey";
}
