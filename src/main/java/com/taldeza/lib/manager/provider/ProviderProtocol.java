/*
 * Defines the common base for payment providers. Each instance keeps a settings vector of three
 * slots, indexed by e_HttpRequest, e_Account and e_User, and the typed accessors read and write
 * the name, key or value of those slots. Subclasses supply request building, reply parsing,
 * validation, persistence and copying through the abstract methods. A static mode is shared by all
 * providers, and constructing any provider may switch it to test mode in a demo build.
 */
package com.taldeza.lib.manager.provider;

import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFResponse;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.browser.PostData;
import com.taldeza.lib.abstracted.util.BuildHelper;

public abstract class ProviderProtocol {

	/**
	 * Slot indexes into the settings vector. e_NumUserSettings is the count the constructor fills,
	 * so any new index must stay below it.
	 */
	public static final int e_HttpRequest = 0;
	public static final int e_Account = 1;
	public static final int e_User = 2;
	public static final int e_NumUserSettings = 3;
	/**
	 * This is shared by every provider rather than held per instance. It is reassigned on each
	 * construction in a demo build, so a change affects only providers that read it afterwards.
	 */
	public static PFProviderMode CURRENTMODE = new PFProviderMode(PFProviderMode.LIVE);
	
	protected String name;
	protected PFProviderMode m_Mode;
    protected String password;
    
	/**
	 * SetSettings replaces this vector wholesale. GetSetting indexes whatever vector is current,
	 * so a replacement with fewer than three entries makes the slot accessors throw.
	 */
	private ProviderSettingsVector m_Settings;
	
	/**
	 * Compares against Class.toString(), which is the word class followed by the fully qualified
	 * name, so the argument must be in that form. Any other string returns null.
	 */
	public static ProviderProtocol instanceFromClass(String providerClass)
	{
		ProviderProtocol provider = null;
		
		if (providerClass.equals(BeanstreamProvider.class.toString()) == true) provider = new BeanstreamProvider();
		else if (providerClass.equals(BluePayProvider.class.toString()) == true) provider = BluePayProvider.GetInstance();
        else if (providerClass.equals(PsigateProvider.class.toString())) provider = new PsigateProvider();

		return provider;
	}
	
	/**
	 * Package-private, so only classes in this package can extend it. The three settings must be
	 * added before their names are set, because elementAt on an empty vector throws.
	 */
	ProviderProtocol()
	{
		int i;
		m_Settings = new ProviderSettingsVector();

		// fill up the vector 
		for(i=0; i<e_NumUserSettings; i++)
		{
			m_Settings.addElement(new ProviderSetting());
		}
		m_Settings.elementAt(e_HttpRequest).SetName("httpRequest");
		m_Settings.elementAt(e_Account).SetName("Account Id");
		m_Settings.elementAt(e_User).SetName("User Id");
		
		// build type 2 switches the default mode to 0
         if (BuildHelper.GetInstance().GetBuild() == BuildHelper.e_DemoBuild) CURRENTMODE = new PFProviderMode(PFProviderMode.TEST);         
	}
	
	// default property get/set
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHttpRequest() {
		return GetSetting(e_HttpRequest).GetValue();
	}

	public void setHttpRequest(String httpRequest) {
		GetSetting(e_HttpRequest).SetValue(httpRequest);
	}

	/**
	 * Account and user follow one pattern: the id lives in the slot's key and the display name in
	 * its name, while the request URL is the value of slot 0. Setters inherit ProviderSetting's
	 * rule of ignoring null.
	 */
	public String getAccountId() {
		return GetSetting(e_Account).GetKey();
	}

	public void setAccountId(String accountId) {
		GetSetting(e_Account).SetKey(accountId);
	}

	public String getAccountName() {
		return GetSetting(e_Account).GetName();
	}

	public void setAccountName(String accountName) {
		GetSetting(e_Account).SetName(accountName);
	}

	public String getUserId() {
		return GetSetting(e_User).GetKey();
	}

	public void setUserId(String userId) {
		GetSetting(e_User).SetKey(userId);
	}

	public String getUserName() {
		return GetSetting(e_User).GetName();
	}

	public void setUserName(String userName) {
		GetSetting(e_User).SetName(userName);
	}
	public void setPassword(String password) {
	}
	
	public PFProviderMode getMode() {
		return m_Mode;
	}

	public void setMode(PFProviderMode mode) {
		m_Mode = mode;
	}
	
	// set ProviderSettingsVector
	public void SetSettings(ProviderSettingsVector settings)
	{
		m_Settings = settings;
	}

	// return ProviderSettingsVector
	public ProviderSettingsVector GetSettings()
	{
		return m_Settings;
	}

	// return the name of a setting
	public String GetSettingName(int i)
	{
		return GetSetting(i).GetName();
	}

	// return the value of a setting
	public String GetSettingValue(int i)
	{
		return GetSetting(i).GetValue();
	}

	// return the key of a setting
	public String GetSettingKey(int i)
	{
		return GetSetting(i).GetKey();
	}

	
	// return a specific setting
	public ProviderSetting GetSetting(int i)
	{
		return m_Settings.elementAt(i);
	}
	
	// set the value of a specific setting
	public abstract void setSettingValue(int i, String Value);
	public abstract boolean setSettingValue(String key, String Value);
	
	public abstract String transactionApproved(String xmlResponse);
		
	
	public abstract ProviderSettingsVector getListOfSettings();
	
	// save settings
	public abstract void saveSettings();
	
	// load settings
	public abstract boolean loadSettings();
	
	// delete settings
	public abstract void deleteSettings();
	
	public abstract String passcodeResetKey();
	
	public abstract PostData requestWithCardData(PFCardData cardData, PFTransactionData transData);
	
    public abstract PFResponse transactionResponseFromRequest(String request);
    public abstract Boolean providerIsValid(String request);
    public abstract ProviderProtocol deepCopy();

}
