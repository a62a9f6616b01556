/*
 * Builds BluePay payment requests and reads their replies through one shared provider object. Its
 * account id, user id and secret key are kept in the key chain. The private constructor loads
 * those values and then forces LIVE mode. requestWithCardData turns card and transaction data into
 * URL-encoded fields signed with an MD5 seal. The reply's status code goes through
 * providerIsValid, and its body through transactionApproved, which also stores a PFResponse in
 * PFCreateEmailBody.resp. Edits go through setSettingValue and are kept with saveSettings,
 * loadSettings and deleteSettings on the same instance.
 */
package com.taldeza.lib.manager.provider;

import com.taldeza.extension.PFCreateEmailBody;
import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFResponse;
import com.taldeza.lib.PFStringHashtable;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.browser.PostData;
import com.taldeza.lib.abstracted.browser.URLEncodedPostData;
import com.taldeza.lib.abstracted.net.HttpPostHelper;

import java.util.Locale;

/**
    Provider for BluePay

 */
public final class BluePayProvider extends ProviderProtocol
{
    /**
        singleton instance of BluePayProvider
    */
    private static BluePayProvider m_Instance = null;

    /**
        private constructor for BluePayProvider
    */
    private BluePayProvider()
    {
        name = "BluePay";
        setHttpRequest("https://secure.bluepay.com/interfaces/bp20post");
        setAccountId("accountId");
        setUserId("userId");

        // loadSettings returns false when any of the three key chain items is absent; saveSettings
        // then writes back only values that are non-empty, so no stored value is replaced by a
        // blank.
        if (!loadSettings())
        {
            // Set defaults
            saveSettings();
        }
        // The mode is set after loading, so every instance, including copies made by deepCopy,
        // starts in LIVE mode; requestWithCardData returns null for any mode other than TEST or
        // LIVE.
        m_Mode = new PFProviderMode(PFProviderMode.LIVE);
    }

    /**
        Get an instance of the BluePayProvider singleton.

        @return an instance of BluePayProvider
     */
    public static BluePayProvider GetInstance()
    {
        // Created on the first call; later calls return the same object, so settings changed
        // through it are seen by every caller.
        if (m_Instance == null) m_Instance = new BluePayProvider();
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

        // The account and user entries are the elements held by GetSettings() itself, while the
        // secret key entry is a new ProviderSetting built here from password.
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
        // Joins account id, user id and secret key in that order before hashing; a null part is
        // joined as the text null, and the result is the MD5 hex digest.
        String key = new String(getAccountId() + getUserId() + password);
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
        // When the card reader supplies encrypted data, the plain account number and the MASTER_ID
        // check are skipped, and the encrypted track fields carry the card instead.
        boolean encrypted_swiper_data = cardData.HasEncryptedData();
        URLEncodedPostData request = new URLEncodedPostData("UTF8", false);

        /*********************************
            General data
        *********************************/
        String creditCardNumber = cardData.getAccountNumber();
        String creditCardCVC = cardData.getCVC();
        String creditCardExp = cardData.getExpiry();
        String providerAccountId = GetSettingValue(e_Account);
        String description = transData.getDescription();

        // Only getAmount is cast, so the sum is done in double and formatted with two decimals
        // under Locale.US, which keeps a dot as separator; amount 10, tax 0.8 and tip 2 give
        // 12.80.
        String transactionAmt = String.format(Locale.US, "%.2f", (double)transData.getAmount()+transData.getTax()+transData.getTip());

        // Indexes the protocol names by the type value, so the value must lie between e_Authorize
        // and e_DeclinedSale; e_Sale gives SALE.
        String transType = PFTransactionType.transactionTypeToString[transData.getTransactionType().getValue()];
        String paymentType;

        // Credit brands map to CREDIT and both debit kinds map to DEBIT; any other account type
        // returns null, so no request is sent.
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

        String providerMode;
        // m_Mode.value is read directly; a mode code other than TEST or LIVE also makes the method
        // return null.
        switch (m_Mode.value)
        {
        case PFProviderMode.TEST:
            providerMode = "TEST";
            break;
        case PFProviderMode.LIVE:
            providerMode = "LIVE";
            break;
        default:
            return null;
        }

        // Tamper-proof seal: MD5 of the secret key followed by the account id
        String tpsDef = "ACCOUNT_ID";
        // If either value is null, string concatenation puts the text null into the hashed input,
        // so a seal is still produced and appended.
        String tps = ProviderUtilities.md5HexDigest(password + providerAccountId);

        // Check for validity of parameters
        if (false == encrypted_swiper_data)
        {
            String transIdStr = transData.getTransactionIdStr();
            int transTp = transData.getTransactionType().getValue();
            // Capture, refund and void act on an earlier transaction, so they need its id as
            // MASTER_ID; without one the method returns null.
            if (transTp == PFTransactionType.e_Capture || transTp ==  PFTransactionType.e_Refund || transTp == PFTransactionType.e_Void)
            {
                if (transIdStr == null || transIdStr.length() == 0) return null;
                request.append("MASTER_ID", transIdStr);
            }
        }
        // Each field is appended only when it is non-null and non-empty, so a blank setting or
        // description leaves the field out rather than sending an empty value.
        String user_id = GetSettingValue(e_User);
        if (user_id != null && user_id.length() > 0) request.append("USER_ID", user_id);
        if (providerAccountId != null && providerAccountId.length() > 0) request.append("ACCOUNT_ID", providerAccountId);
        if (tpsDef != null && tpsDef.length() > 0) request.append("TPS_DEF", tpsDef);
        if (tps != null && tps.length() > 0) request.append("TAMPER_PROOF_SEAL", tps);
        if (description != null && description.length() > 0) request.append("ORDER_ID", description);
        if (transType != null && transType.length() > 0) request.append("TRANS_TYPE", transType);
        if (paymentType != null && paymentType.length() > 0) request.append("PAYMENT_TYPE", paymentType);
        if (providerMode != null && providerMode.length() > 0) request.append("MODE", providerMode);

        // Use swiped data instead of plain data
        if  (!encrypted_swiper_data) // Not using encrpyted swiper information
        {
            // real credit card information
            if (creditCardNumber != null && creditCardNumber.length() > 0) request.append("PAYMENT_ACCOUNT", creditCardNumber);
        }
        // Expiry and CVV are sent in both the plain and the encrypted case.
        if (creditCardExp != null && creditCardExp.length() > 0) request.append("CARD_EXPIRE", creditCardExp);
        if (creditCardCVC != null && creditCardCVC.length() > 0) request.append("CARD_CVV2", creditCardCVC);

        if (transactionAmt != null && transactionAmt.length() > 0) request.append("AMOUNT", transactionAmt);

        // Encrypted reader fields are appended whenever they are non-null, even when empty.
        String ksn = cardData.getKSN();
        if(ksn != null)
            request.append("KSN", ksn);
        String track_1_enc = cardData.getT1Enc();
        if(track_1_enc != null)
            request.append("TRACK1_ENC", track_1_enc);
        String track_1_edl = cardData.getT1L();
        if(track_1_edl != null)
            request.append("TRACK1_EDL", track_1_edl);
        String track_2_enc = cardData.getT2Enc();
        if(track_2_enc != null)
            request.append("TRACK2_ENC", track_2_enc);
        String track_2_edl = cardData.getT2L();
        if(track_2_edl != null)
            request.append("TRACK2_EDL", track_2_edl);

        return request;
    }

    /**
        Convert response string to PFResponse

        @param request  response string to use
        @return PFResponse   object representing the response
     */
    public PFResponse transactionResponseFromRequest(String request)
    {
        // These are the reply field names that ProviderUtilities.parseResponseString reads for the
        // error status, the master id and the authorization code.
        String errorStatus = "MESSAGE";
        String masterId = "TRANS_ID";
        String authCode = "AUTH_CODE";
        return ProviderUtilities.parseResponseString( request, errorStatus, masterId, authCode);
    }

    /**
        Checks if the response has valid information returned

        @param request status code to be checked
        @return Boolean - true if the status code is 200
     */
    public Boolean providerIsValid(String request)
    {
        // The argument is the HTTP status code as text; a non-numeric string makes
        // Integer.parseInt throw NumberFormatException.
        return new Boolean( HttpPostHelper.HTTP_OK == Integer.parseInt(request));
    }

    /**
        Determine if the http response was success

        @param request the url-encoded response body
        @return String - the status, followed by the response message when there is one the status does not already hold
     */
    public String transactionApproved(String request)
    {
        // Splits the body on & and each entry on =, keeping only entries that yield exactly a key
        // and a value; only %20 is decoded, to a space.
        String [] response = ProviderUtilities.split(request, "&");
        PFStringHashtable responseFields = new PFStringHashtable();
            
        for (int i = 0; i < response.length; i++) {
            String [] pair = ProviderUtilities.split(response[i], "=");
            if (pair.length == 2) {
                pair[0] = ProviderUtilities.replace(pair[0], "%20", " ");
                pair[1] = ProviderUtilities.replace(pair[1], "%20", " ");
                responseFields.put(pair[0], pair[1]);
            }
        }
        
        // STATUS 1 maps to Approved and 0 to Declined; any other value maps to the MESSAGE text,
        // or to Unknown Error. For example, STATUS=E&MESSAGE=Bad%20key yields Bad key.
        String status = "Declined";
        
        if (responseFields.get("STATUS") != null)
        {
            status = responseFields.get("STATUS");
            if (status.compareTo("1") == 0)
            {
                status = "Approved";
            }
            else // Declined
            {    
                if (status.compareTo("0") == 0)
                {
                    status = "Declined";
                }
                else // Not Declined or Approved
                {
                    if (responseFields.get("MESSAGE") != null)
                    {
                        status = responseFields.get("MESSAGE");
                    }
                    else // No Message Given
                    {    
                        status = "Unknown Error";
                    }
                }
            }
            // Also leaves the result in the static PFCreateEmailBody.resp, pairing the status with
            // the TRANS_ID field.
            PFCreateEmailBody.resp = new PFResponse(status, responseFields.get("TRANS_ID"));
        }
        else // STATUS does not exist?? Declined with no response
            PFCreateEmailBody.resp = new PFResponse("Declined", "Null");
    
        // The message is added only when it differs from the status: STATUS=1&MESSAGE=APPROVED
        // returns Approved APPROVED, while the unknown-status case returns the message once.
        String message = responseFields.get("MESSAGE");
        return (message == null || message.equals(status)) ? status : status + " " + message;
    }

    /**
        Create a deep copy of the Provider.

        Can be used for updating a set of settings, so they can be updated at once or not at all.

        @return the deep copy of the object, cast as a ProviderProtocol protocol
    */
    public ProviderProtocol deepCopy()
    {
        // The copy is built through the private constructor, so it first loads from the key chain
        // and starts in LIVE mode. Each setting and the secret key are then copied over; null
        // setting values are skipped by setSettingValue and keep what the key chain gave.
        BluePayProvider providerCopy = new BluePayProvider();

        providerCopy.name = name;
        for (int i = 0; i < GetSettings().size(); i++)
            providerCopy.setSettingValue(i, GetSettingValue(i));
        providerCopy.password = password;
        return providerCopy;
     }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }


    /**
        Save settings in singleton instance

     */
    public void saveSettings()
    {
        // Only non-empty values are written, so clearing a field in memory leaves its stored copy
        // in place; deleteSettings is what removes stored items.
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
        // Returns true only when all three items exist, but applies them either way: null account
        // or user ids are ignored by setSettingValue, while a null secret key does replace
        // password.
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
        // Removes only the key chain items; the values held in memory stay as they are.
        ProviderUtilities.removeFromKeychain(kKCItemIdAccountId);
        ProviderUtilities.removeFromKeychain(kKCItemIdUserId);
        ProviderUtilities.removeFromKeychain(kKCItemIdSecretKey);
    }

    /**
         Set the value of a setting.  Can be used when initializing the provider to present the users with a the preferences.

        @param i index of the setting
        @param v string to set the setting to
     */
    public void setSettingValue(int i, String v) // Overrides method
    {
        // A null value is ignored and leaves the setting unchanged; i must be a valid index into
        // GetSettings().
        if(v != null)
            GetSettings().elementAt(i).SetValue(v);
    }

    /**
        Set the value of a setting.  Can be used when initializing the provider to present the users with a the preferences.

        @param k key of the setting
        @param v string to set the setting to
     */
    public boolean setSettingValue(String k, String v) // Overrides method
    {
        // Finds the first setting whose key matches by reference or by equals, so a null k matches
        // a setting with a null key. Unlike the index form, a null v is stored. Returns false when
        // no key matches.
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
     * Key chain item ids; they differ from DemoProvider's, so the two providers' stored
     * credentials stay apart.
     */
    private static final String kKCItemIdAccountId = "com.taldeza.kc.bluepay.accountid";
    private static final String kKCItemIdUserId = "com.taldeza.kc.bluepay.userid";
    private static final String kKCItemIdSecretKey = "com.taldeza.kc.bluepay.secretkey";
}
