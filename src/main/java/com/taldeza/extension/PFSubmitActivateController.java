/*
 * Activation flow. invoke copies the submitted settings into the provider, checks for network
 * coverage and starts a provider test through the request manager. requestComplete and
 * requestFailed handle the two outcomes: success stores the provider data, marks the app activated
 * in user settings and fires the activation callback, while failure passes the error string to the
 * callback.
 */
package com.taldeza.extension;

import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.script.ScriptableFunction;
import com.taldeza.lib.abstracted.system.CoverageInfo;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.ProviderManager;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.BluePayProvider;
import com.taldeza.lib.manager.provider.ProviderProtocol;
import com.taldeza.lib.manager.provider.ProviderSetting;
import com.taldeza.lib.manager.provider.ProviderSettingsVector;

public final class PFSubmitActivateController extends ScriptableFunction
{
	public Object invoke(Object obj, Object[] args)
	{
		
		ProviderProtocol bpp = BluePayProvider.GetInstance();
	    // args[1] must be a ProviderSettingsVector; each of its settings is copied into the
	    // provider by key.
	    ProviderSettingsVector newSettings = (ProviderSettingsVector)args[1];

	    int size = newSettings.size();
	    int i = 0;
	    
	    while(i < size)
	    {
	    	ProviderSetting newSetting = newSettings.elementAt(i);

	        bpp.setSettingValue(newSetting.GetKey(), newSetting.GetValue());
	    	i++;
	    }
	    
	    
	    // Settings are applied before the coverage check, so they stay on the provider even when
	    // "NOCOVERAGE" is returned.
	    if(CoverageInfo.getCoverageStatus() == CoverageInfo.COVERAGE_NONE) {
	        // offline, invocation of request sending is impossible. 
	    	return "NOCOVERAGE";
	    }
	    else
	    {
	    	RequestManager.GetInstance().testProvider(bpp);
		    // The returned "false" does not depend on the outcome of the test.
		    return "false";
	    }
	}

	public static void requestComplete( ProviderProtocol providerOut ) {
		ProviderManager.GetInstance().addProviderData(providerOut);
		PFHashtable hashtable = PersistentData.GetUserSettings().getContents();

		// to indicate app activation
		hashtable.put("isActivated", "true");
		// The activated flag is saved before OnActivation runs, so PFCheckForActivation already
		// reports true inside the callback.
		PersistentData.GetUserSettings().setContents(hashtable);
		TypeFactory.GetInstance().CreateActivationCallback().OnActivation();
	}
	
	public static void requestFailed( String errorStr ) {
		TypeFactory.GetInstance().CreateActivationCallback().OnActivationFailed(errorStr);
	}

}
