package com.taldeza.extension;

import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.applicationcontrol.ApplicationPermissions;
import com.taldeza.lib.abstracted.applicationcontrol.ApplicationPermissionsManager;
import com.taldeza.lib.abstracted.script.ScriptableFunction;
import com.taldeza.lib.manager.HistoryManager;
import com.taldeza.lib.manager.ProviderManager;
import com.taldeza.lib.manager.RequestManager;

/**
 * Requests permissions first, then touches each manager and persistent store. These calls exist
 * for their side effect of creating and loading them. It always returns an empty string.
 */
public final class PFAppSettingsLoader extends ScriptableFunction
{
	public Object invoke(Object obj, Object[] args)
	{
		ApplicationPermissionsManager apm = ApplicationPermissionsManager.getInstance();
		ApplicationPermissions ap = new ApplicationPermissions();
		
	    // Add the permission to the list
		ap.addPermission(14);
		ap.addPermission(0);
		ap.addPermission(1);
		ap.addPermission(2);
		ap.addPermission(3);
		ap.addPermission(4);
		ap.addPermission(5);
		ap.addPermission(6);
		ap.addPermission(7);
		ap.addPermission(8);
		ap.addPermission(9);
		ap.addPermission(10);
		ap.addPermission(11);
		ap.addPermission(14);
		ap.addPermission(13);
		
		// The permission request is made before the managers and stored data are initialised.
		apm.invokePermissionsRequest(ap);
	
		// Initialize the managers and the persistent data
		ProviderManager.GetInstance();
		RequestManager.GetInstance();
		HistoryManager.GetInstance();
		
		PersistentData.GetProviderSettings();
		PersistentData.GetUserSettings();
		PersistentData.sharedTransactionLog();
		
    	return "";
    }
}
