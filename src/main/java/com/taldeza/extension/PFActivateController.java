/*
 * Script function that takes a code as args[0] and asks the provider manager for a provider class
 * matching it. When one is found, it returns the provider's settings as a JSON-style object
 * string. A null, empty or unmatched code gives the string "false".
 */
package com.taldeza.extension;

import com.taldeza.lib.abstracted.script.ScriptableFunction;
import com.taldeza.lib.manager.ProviderManager;
import com.taldeza.lib.manager.provider.BluePayProvider;
import com.taldeza.lib.manager.provider.ProviderProtocol;
import com.taldeza.lib.manager.provider.ProviderSetting;
import com.taldeza.lib.manager.provider.ProviderSettingsVector;

public final class PFActivateController extends ScriptableFunction
{
	public Object invoke(Object obj, Object[] args)
	{	
		String code = (String)args[0];
		
		// If there is code
		if(code != null && code.length() > 0 )
		{
			ProviderManager p_manager = ProviderManager.GetInstance();
		
			// Validate it.
			String p_class = p_manager.getProviderClassFromTaldezaCode(code);
		
			// If it is valid
			if(p_class != null)
			{
				ProviderProtocol provider = BluePayProvider.GetInstance();
	
			    ProviderSettingsVector settings = provider.getListOfSettings();
			    int size = settings.size();
			    int i = 0;
	
				// Provider settings as a JSON object
				String result = new String("{");
				// Appends one "key":"value", entry per setting; settings a=1 and b=2 give
				// {"a":"1","b":"2", before the trim.
				while(i < size)
				{
					ProviderSetting setting = settings.elementAt(i);
					result += "\""+ setting.GetKey() + "\":\"" + setting.GetValue() + "\",";
					i++;
				}
				
				// Drops the trailing comma left by the last entry, so the example closes as
				// {"a":"1","b":"2"}.
				result = result.substring(0, result.length() - 1);
				result += "}";
				return result;
				
			}
		}
		
		// In any case where the code is no good...
		return "false";
	}

}
