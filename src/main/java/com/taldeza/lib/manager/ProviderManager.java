/*
 * Keeps a single payment provider, chosen by build type, and maps lookup codes to provider class
 * names. GetCurrentProvider picks the demo or BluePay singleton and passes it through
 * addProviderData. That step deletes the settings of every provider held so far, stores the new
 * one alone and saves its settings; the last stored provider is then returned. One instance is
 * shared through GetInstance.
 */
package com.taldeza.lib.manager;

import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.abstracted.util.BuildHelper;
import com.taldeza.lib.manager.provider.BluePayProvider;
import com.taldeza.lib.manager.provider.DemoProvider;
import com.taldeza.lib.manager.provider.ProviderProtocol;

import java.util.Enumeration;
import java.util.Vector;

public final class ProviderManager 
{
	private Vector providers;
	private ProviderProtocol m_CurrentProvider = null;
	private PFHashtable taldezaCodeToProviderLookup;

	public void addProviderData(ProviderProtocol providerData)
	{
		// only one provider is kept: drop the settings of all existing ones
		final int size = providers.size();
		for (int i=size-1; i>=0; --i)
		{
			final ProviderProtocol prov = (ProviderProtocol)providers.elementAt(i);
			prov.deleteSettings();
		}
		providers.removeAllElements();
		providers.addElement(providerData);
		providerData.saveSettings();
	}
	
	/**
	 * Each call re-selects the provider and re-saves its settings, so the settings deletion in
	 * addProviderData runs on every call, including for the provider being kept.
	 */
	public ProviderProtocol GetCurrentProvider()
	{
		if (BuildHelper.GetInstance().GetBuild() == BuildHelper.e_DemoBuild)
		{
			m_CurrentProvider = DemoProvider.GetInstance();
		}
		else
		{
			m_CurrentProvider = BluePayProvider.GetInstance();
		}
		
		loadProviderSettings();
		
		final int numProviders = providers.size();
		if(numProviders == 0)
		{
			return null;
		}
		else
		{
			m_CurrentProvider = (ProviderProtocol)providers.elementAt(numProviders-1);
			return m_CurrentProvider;
		}
	}
	
	private static ProviderManager sharedProviderManager = null;
	
	private ProviderManager() {
		taldezaCodeToProviderLookup = new PFHashtable();
		// The value is BluePayProvider.class.toString(), which is "class " followed by the full
		// class name, so getTaldezaCodeFromProviderClass matches only names given in that form.
		taldezaCodeToProviderLookup.put("xrsx-sjfh-aixj", BluePayProvider.class.toString());
		providers = new Vector();
		BluePayProvider.GetInstance();
	}
	
	
	/**
	 * Codes are lowercased before lookup, so they match regardless of case; null or empty input
	 * gives null.
	 */
	public String getProviderClassFromTaldezaCode(String taldezaCode){
		if((taldezaCode == null) || (taldezaCode.length() == 0))
		{
			return null;
		}
		
		final String code = taldezaCode.toLowerCase();
		return (String)taldezaCodeToProviderLookup.get(code);
	}
	
	/**
	 * Scans every code and returns the last one mapped to the given class string, or null when
	 * none matches.
	 */
	public String getTaldezaCodeFromProviderClass(String providerClassName){
		String returnTaldezaCode = null;
		final Enumeration allTaldezaCodeKeys = taldezaCodeToProviderLookup.keys();

		while (allTaldezaCodeKeys.hasMoreElements()) {
			final String currKey = (String)allTaldezaCodeKeys.nextElement();
			final String providerClass = (String)taldezaCodeToProviderLookup.get(currKey);
			if(providerClass.equals(providerClassName)){
				returnTaldezaCode = currKey;
			}
		}

		return returnTaldezaCode;
	}

	public void saveProviderSettings(){
		
		final int size = providers.size();
		for (int i=size-1; i>=0; --i)
		{
			final ProviderProtocol prov = (ProviderProtocol)providers.elementAt(i);
			prov.saveSettings();
		}
		
	}
	
	public void loadProviderSettings(){

		addProviderData(m_CurrentProvider);
		
	}
	
	public boolean isProviderDataValid(ProviderProtocol providerData){
		// this would be where you do your provider-specific validation algorithm
		// for our purposes however, we can assume it's valid...
		return true;
	}
	
	/**
	 * Provides access to the only instance of the ProviderManager class.
	 */
	public static ProviderManager GetInstance()
	{
		if ( sharedProviderManager == null )
		{
			sharedProviderManager = new ProviderManager();
		}

		return sharedProviderManager;
	}
}
