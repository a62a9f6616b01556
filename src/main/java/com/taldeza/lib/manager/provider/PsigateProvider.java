/*
 * Implements the provider contract for an XML gateway. requestWithCardData builds an Order
 * document from card and transaction data and wraps it as post data, and three parsing methods
 * read the XML reply to report approval, the order ID and validity. Credentials are split between
 * the inherited slots (account id, URL) and a private password field. The save, load and delete
 * methods move these to and from the ProviderUtilities store under the kKCItem keys.
 */
package com.taldeza.lib.manager.provider;

import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFResponse;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.browser.MultipartPostData;
import com.taldeza.lib.abstracted.browser.PostData;
import com.taldeza.lib.abstracted.util.SimpleDateFormat;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.abstracted.xml.DOMInternalRepresentation;
import com.taldeza.lib.abstracted.xml.DocumentBuilder;
import com.taldeza.lib.abstracted.xml.DocumentBuilderFactory;
import com.taldeza.lib.abstracted.xml.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

public final class PsigateProvider extends ProviderProtocol {
	// values, keys, etc which are specific to this provider.
	// They are kept separate from those defined in the abstracted library
	public static String kKCItemIdAccountId = "com.taldeza.kc.psigate.accountid";
	public static String kKCItemIdPassword = "com.taldeza.kc.psigate.password";
	public static String kKCItemIdUrl = "com.taldeza.psigate.httprequest";
       	/**
       	 * Element names used in the request and reply XML; kResult and kOrderID are also read from
       	 * replies.
       	 */
       	public static String kStoreId = "StoreID";
	public static String kPassPhrase = "Passphrase";
	public static String kPaymentType = "PaymentType";
	public static String kCardAction = "CardAction";
	public static String kCardNumber = "CardNumber";
	public static String kCardExpMonth= "CardExpMonth";
	public static String kCardExpYear = "CardExpYear";
	public static String kCardIDNumber = "CardIDNumber";
	public static String kSubTotal = "SubTotal";
	public static String kTax1 = "Tax1";
	public static String kOrderID = "OrderID";
	public static String kResult = "Approved";

	public static String kErrorMsg = "ErrorMsg";
	


	private String merchantId;
	/**
	 * Hides the inherited password field, and every method of this class, including setPassword
	 * and deepCopy, uses this one.
	 */
	private String password;
	

	public PsigateProvider()
	{
		name="Psigate";
		setHttpRequest("https://secure.psigate.com:7934/Messenger/XMLMessenger");
		setAccountName("Psigate");
		// Copies the shared mode at construction, so a later reassignment of CURRENTMODE does not
		// reach this instance unless setMode is called.
		m_Mode = CURRENTMODE;
		password = null;
               

	}
	
	//
	public ProviderSettingsVector getListOfSettings(){
		// Builds a fresh two-item list describing the settings a user enters. Its keys match those
		// setSetting accepts and its values are left null. The list is separate from the inherited
		// three-slot vector.
		ProviderSettingsVector settings = new ProviderSettingsVector();
	    ProviderSetting psAccountId = new ProviderSetting("Account ID","accountId");
	    ProviderSetting psPassword  = new ProviderSetting("Password","password");
	    settings.addElement(psAccountId);
	    settings.addElement(psPassword);
		return settings;
	}
	

	// The hash key is synthesized using the merchant id + password + today's date, as a single text string. (YYYY-MM-DD format for the date).
	// Using the MD5 algorithm, the text string generates a hash key. 
	public String passcodeResetKey()
	{
        // The key is the MD5 hex of the account id, password and today's yyyy-MM-dd date,
        // concatenated with no separator, so the same credentials give a different key each day.
        TypeFactory type_factory = TypeFactory.GetInstance();
        SimpleDateFormat formatter = type_factory.GetSimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.formatLocal(type_factory.GetDate());
        String key = new String (getAccountId() + password + dateString);
        return ProviderUtilities.md5HexDigest(key);
	}
	
       	
        

	// builds the XML order to send over in the request to the provider
public PostData requestWithCardData(PFCardData cardData, PFTransactionData transData) {
    
    DocumentBuilder docBuilder;

    org.w3c.dom.Document xmlDoc;
    org.w3c.dom.Node root;
    
    org.w3c.dom.Node storeIdElement;
    org.w3c.dom.Node passphraseElement;
    org.w3c.dom.Node paymentTypeElement;
    org.w3c.dom.Node cardActionElement;
    org.w3c.dom.Node cardNumberElement;
    org.w3c.dom.Node cardExpMonthElement;
    org.w3c.dom.Node cardExpYearElement;
    org.w3c.dom.Node cardIDNumberElement;

    org.w3c.dom.Node subTotalElement;
    org.w3c.dom.Node tax1Element;

    org.w3c.dom.Text storeIdValue;
    org.w3c.dom.Text passphraseValue;
    org.w3c.dom.Text cardActionValue;
    org.w3c.dom.Text paymentTypeValue;
    org.w3c.dom.Text cardNumberValue;
    org.w3c.dom.Text cardExpMonthValue;
    org.w3c.dom.Text cardExpYearValue;
    org.w3c.dom.Text cardIDNumberValue;

    org.w3c.dom.Text subTotalValue;
    org.w3c.dom.Text tax1Value;
    org.w3c.dom.Node orderIDElement;
    org.w3c.dom.Text orderIDValue;
	                                                                                                  
    String cardActionVal;
    String cardNumberVal;
    String cardExpMonthVal;
    String cardExpYearVal;
    String cardIDNumberVal;


    DocumentBuilderFactory.newInstance();
    docBuilder = DocumentBuilderFactory.newDocumentBuilder();
    xmlDoc = docBuilder.newDocument();
    
           // create the <Order> element
    xmlDoc.setXmlVersion("1.0");    
    // Children are appended in a fixed order: StoreID, Passphrase, PaymentType, CardAction, the
    // card fields for sale or authorize, SubTotal, Tax1, and OrderID for capture, refund or void.
    root = xmlDoc.createElement("Order");
    xmlDoc.appendChild(root);
               // create the <StoreID> parent element
    storeIdElement = xmlDoc.createElement(kStoreId);
               // create the <StoreID> text element
    storeIdValue = xmlDoc.createTextNode(getAccountId());
                // set the parent - the <StoreID> element
    storeIdElement.appendChild(storeIdValue);
                // attach the whole <StoreID> assembly to the first element
    root.appendChild(storeIdElement);
                // create the <Passphrase> element
    passphraseElement = xmlDoc.createElement(kPassPhrase);
    passphraseValue = xmlDoc.createTextNode(password);
    passphraseElement.appendChild(passphraseValue);
    root.appendChild(passphraseElement);
    
    //PaymentType is always CC (credit card)
    paymentTypeElement = xmlDoc.createElement(kPaymentType);
    paymentTypeValue = xmlDoc.createTextNode("CC");
    paymentTypeElement.appendChild(paymentTypeValue);
    root.appendChild(paymentTypeElement);
    

    // <CardAction> is the type of transaction
    cardActionVal = "";

    cardActionElement = xmlDoc.createElement(kCardAction);

    // Maps the transaction type to an action code: sale 0, authorize 1, capture 2, refund 3, void
    // 9. Any other type leaves the CardAction element empty.
    switch(transData.getTransactionType().getValue()) {
        case PFTransactionType.e_Authorize:
            cardActionVal = "1";
            break;
        case PFTransactionType.e_Sale:
            cardActionVal = "0";
            break;
        case PFTransactionType.e_Refund:
            cardActionVal = "3";
            break;
        case PFTransactionType.e_Capture:
            cardActionVal = "2";
            break;
        case PFTransactionType.e_Void:
            cardActionVal = "9";
            break;
    }
    
    cardActionValue = xmlDoc.createTextNode(cardActionVal);
    cardActionElement.appendChild(cardActionValue);
    root.appendChild(cardActionElement);
    

   // add in the card info 
    cardIDNumberVal = cardData.getCVC();
    // Card values are read for every transaction type, and the masked number is written back to
    // transData every time, even when the card fields are not sent.
    cardNumberVal = cardData.getAccountNumber();
    // The expiry is sliced before the type check, so every type needs an expiry of at least two
    // characters. The first two characters become the month and the rest the year.
    cardExpMonthVal = cardData.getExpiry().substring(0, 2);
    cardExpYearVal = cardData.getExpiry().substring(2);
       // save the masked card number
    transData.setMaskedCardNumber(cardData.createMaskedNumber(cardData));


    // the card details are only sent for transaction types 1 and 0
    if(transData.getTransactionType().getValue() == PFTransactionType.e_Sale ||
            transData.getTransactionType().getValue() == PFTransactionType.e_Authorize)
    {
        // attach the card number
        cardNumberElement = xmlDoc.createElement(kCardNumber);
        cardNumberValue = xmlDoc.createTextNode(cardNumberVal);
        cardNumberElement.appendChild(cardNumberValue);
        root.appendChild(cardNumberElement);     

        // attach the expiry month
        cardExpMonthElement = xmlDoc.createElement(kCardExpMonth);
        cardExpMonthValue = xmlDoc.createTextNode(cardExpMonthVal);
        cardExpMonthElement.appendChild(cardExpMonthValue);
        root.appendChild(cardExpMonthElement);
        
        // attach the expiry year 
        cardExpYearElement = xmlDoc.createElement(kCardExpYear);
        cardExpYearValue = xmlDoc.createTextNode(cardExpYearVal);
        cardExpYearElement.appendChild(cardExpYearValue);
        root.appendChild(cardExpYearElement);
        
        // attach the cardIDNumber
        cardIDNumberElement = xmlDoc.createElement(kCardIDNumber);
        cardIDNumberValue = xmlDoc.createTextNode(cardIDNumberVal);
        cardIDNumberElement.appendChild(cardIDNumberValue);
        root.appendChild(cardIDNumberElement);

    }

    //add in the total amount
    subTotalElement = xmlDoc.createElement(kSubTotal);
    // The subtotal is amount plus tip with two decimals and a period separator whatever the device
    // locale, so amount 10.5 and tip 2 give "12.50". Tax is sent as Float.toString prints it, so
    // 1.5 gives "1.5" with no fixed decimals.
    subTotalValue = xmlDoc.createTextNode(String.format(Locale.US, "%.2f", (double)transData.getAmount() + transData.getTip()));
    subTotalElement.appendChild(subTotalValue);
    root.appendChild(subTotalElement);
    
    //add the tax
    tax1Element = xmlDoc.createElement(kTax1);
    tax1Value = xmlDoc.createTextNode(Float.toString(transData.getTax()));
    tax1Element.appendChild(tax1Value);
    root.appendChild(tax1Element);
    
    int transTypeInt = transData.getTransactionType().getValue();
       if(transTypeInt == PFTransactionType.e_Capture
        	|| transTypeInt == PFTransactionType.e_Refund
        	|| transTypeInt == PFTransactionType.e_Void)
        {
	 // Capture, refund and void refer to an earlier order, so they carry its id in OrderID instead
	 // of card details.
	 orderIDElement = xmlDoc.createElement(kOrderID);
         orderIDValue = xmlDoc.createTextNode(transData.getTransactionIdStr());
         orderIDElement.appendChild(orderIDValue);
         root.appendChild(orderIDElement);
        }
   
  

    // The document is serialized pretty-printed into memory, and the bytes become the post data.
    MultipartPostData post = new MultipartPostData(null, false);

    
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    XMLWriter writer = new XMLWriter(os);
    writer.setPrettyPrint();
    
    DOMInternalRepresentation dir = new DOMInternalRepresentation ();
    dir.parse(xmlDoc, writer);
    //convert to a byte array
    byte[] xmlData = os.toByteArray();
    post.setData(xmlData);
    
    return post;    
}



	/**
	 * A parse failure prints the stack trace and returns null. Otherwise only the result, mapped
	 * through resultFromMessage, and the transaction id are set, taken from the first Approved and
	 * OrderID elements.
	 */
	public  PFResponse transactionResponseFromRequest(String request) {
	// request is an xml response from the provider
	// we need to parse that response, and based on this we need to 
	// fill in the PFResponse instance.
	// For this only the result and the transactionId are filled 
	// using the resultFromMessage

		org.w3c.dom.Document xmlDoc = null;

	try {

		DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = DocumentBuilderFactory.newDocumentBuilder();
		xmlDoc = docBuilder.parse(new ByteArrayInputStream(request.getBytes("UTF8")));
	}
	catch(Exception e){
		e.printStackTrace();
		return null;
	}	

	org.w3c.dom.NodeList resultElements = xmlDoc.getElementsByTagName(kResult);
	String result = resultElements.item(0).getTextContent();
	
	PFResponse response = new PFResponse();
	
	org.w3c.dom.NodeList idElements = xmlDoc.getElementsByTagName(kOrderID);
	String transactionId = idElements.item(0).getTextContent(); 
	response.setResult(response.resultFromMessage(result));
        response.setTransactionID(transactionId);

	
	return response;
}

public Boolean providerIsValid(String request) {
	// here we parse a request to see if it matches 
	// with this provider.

	     org.w3c.dom.Document xmlDoc;
	 try {
              DocumentBuilderFactory.newInstance();
              DocumentBuilder docBuilder = DocumentBuilderFactory.newDocumentBuilder();

	      xmlDoc = docBuilder.parse(new ByteArrayInputStream(request.getBytes("UTF8")));
         }
         catch(Exception e){
	        return new Boolean(false);
         }


	// A reply with no ErrorMsg element counts as valid, and unparsable input counts as invalid.
	// Otherwise regionMatches compares the message's full length against the phrase, ignoring
	// case. The reply is therefore invalid only when the message is a leading part of "Transaction
	// not authorized", such as the whole phrase or an empty message. Longer or different messages
	// count as valid.
	org.w3c.dom.NodeList resultElements = xmlDoc.getElementsByTagName(kErrorMsg);
	
	if( resultElements.getLength() == 0)
	{
		return new Boolean(true);
	}
	
	String result = resultElements.item(0).getTextContent();         


	boolean bResult = !result.regionMatches(true, 0, "Transaction not authorized", 0, result.length());
	return new Boolean(bResult);
}


/**
 * Returns the text "true" or "false" rather than a boolean. It is "true" only when the first
 * Approved element reads APPROVED in any case, and "false" when parsing fails or the element is
 * absent.
 */
public String transactionApproved(String request) {
	  org.w3c.dom.Document document;
      try {
       DocumentBuilderFactory.newInstance();
       DocumentBuilder docBuilder = DocumentBuilderFactory.newDocumentBuilder();
       document = docBuilder.parse(new ByteArrayInputStream(request.getBytes("UTF8")));
          }  catch(Exception e){
	      return new Boolean(false).toString();
           }
               
	org.w3c.dom.NodeList resultElements = document.getElementsByTagName("Approved");
	
	if( resultElements.getLength() == 0)
	{
		return new Boolean(false).toString();
	}	
	String result = resultElements.item(0).getTextContent();         
	
	
	return new Boolean(result.equalsIgnoreCase("APPROVED")).toString();

}


	public ProviderProtocol deepCopy(){
	// this function returns a copy of this object
	// (the settings vector is shared with the copy)
		PsigateProvider providerCopy = null;
		// The copy takes its mode from CURRENTMODE at construction rather than from this instance.
		// Its own freshly built settings vector is discarded in favour of the shared one.
		providerCopy = new PsigateProvider();
		providerCopy.name = this.name;
		providerCopy.SetSettings(GetSettings());
                providerCopy.password = this.password;
		return providerCopy;	
	}
        
        public void setSetting(String key, String value){
        	// alternative for setSettingValue(String key, value)
        	if(key.equals("accountId")){
                // Only the two keys from getListOfSettings are recognised. Any other key is
                // silently ignored, and a null key throws NullPointerException.
                setAccountId(value);
            }else if(key.equals("password")){
                this.password = value;
            }
        }
        
	
	// save settings to persistent storage
	public void saveSettings()
	{
		// Null or empty values are skipped rather than written, so a cleared field leaves the
		// stored value in place until deleteSettings.
		if(this.getAccountId() != null && this.getAccountId().length() > 0)
			ProviderUtilities.writeToKeyChain(kKCItemIdAccountId, this.getAccountId());
		if(this.password != null && this.password.length() > 0)
			ProviderUtilities.writeToKeyChain(kKCItemIdPassword,  this.password);
		if(this.getHttpRequest() != null && this.getHttpRequest().length() > 0)
			ProviderUtilities.writeToKeyChain(kKCItemIdUrl, this.getHttpRequest());
	}
	
	// load settings from persistent storage
	public boolean loadSettings()
	{
	    boolean result;

		String tempAccountId = ProviderUtilities.getFromKeyChain(kKCItemIdAccountId);
		String tempPassword = ProviderUtilities.getFromKeyChain(kKCItemIdPassword);
		String tempUrl = ProviderUtilities.getFromKeyChain(kKCItemIdUrl);

		result = true;
		
		// if any is missing, return false
		if(tempAccountId == null || tempPassword == null || tempUrl == null)
			result = false;
					
                // A missing entry makes the result false, but the values found are still applied.
                // For a missing id or URL, ProviderSetting's setters ignore the null and keep the
                // old value, whereas a missing password sets the field to null.
                setAccountId(tempAccountId);
		setPassword(tempPassword);
		setHttpRequest(tempUrl);
		
		return result;
		
	}
	public void deleteSettings()
	{
		// Removal results are discarded, so deleting a key that was never saved only yields an
		// ignored false.
		ProviderUtilities.removeFromKeychain(kKCItemIdAccountId);
		ProviderUtilities.removeFromKeychain(kKCItemIdPassword);
		ProviderUtilities.removeFromKeychain(kKCItemIdUrl);
	}
        
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
        
	public void setSettingValue(int i, String Value)
	{
		GetSettings().elementAt(i).SetValue(Value);
	}

	public boolean setSettingValue(String key, String Value)
	{
		boolean found;
		int i;

		found = false;
		ProviderSettingsVector vect = GetSettings();
		for(i=0; i<vect.size(); i++)
		{ 
			ProviderSetting item = vect.elementAt(i);
			// Searches the inherited settings vector, not the getListOfSettings list. Reference
			// equality matches a null key against a null slot key, equals handles the rest, and
			// only the first match is updated. SetValue ignores a null Value, yet found still
			// becomes true.
			if(item.GetKey() == key || (key != null && key.equals(item.GetKey())))
			{
				item.SetValue(Value);
				found = true;
				break;
			}
		}
		return found;
	}

}
