/*
 * Script function that sets the app up. It requests a set of device permissions through the
 * permissions manager, then touches the manager singletons and persistent data stores so they are
 * created before later script calls use them. It returns an empty string.
 */
package com.taldeza.extension;

import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.applicationcontrol.ApplicationPermissions;
import com.taldeza.lib.abstracted.applicationcontrol.ApplicationPermissionsManager;
import com.taldeza.lib.abstracted.script.ScriptableFunction;
import com.taldeza.lib.manager.HistoryManager;
import com.taldeza.lib.manager.ProviderManager;
import com.taldeza.lib.manager.RequestManager;

public final class PFAppSettingsLoader extends ScriptableFunction
{
	public Object invoke(Object obj, Object[] args)
	{
		// Each permission is added to one ApplicationPermissions set, so a single
		// invokePermissionsRequest call asks for them together.
		ApplicationPermissionsManager apm = ApplicationPermissionsManager.getInstance();
		ApplicationPermissions ap = new ApplicationPermissions();
		
	    // Add the permission to the list
		ap.addPermission(ApplicationPermissions.PERMISSION_BROWSER_FILTER);
		ap.addPermission(ApplicationPermissions.PERMISSION_CROSS_APPLICATION_COMMUNICATION);
		ap.addPermission(ApplicationPermissions.PERMISSION_DEVICE_SETTINGS);
		ap.addPermission(ApplicationPermissions.PERMISSION_EMAIL);
		ap.addPermission(ApplicationPermissions.PERMISSION_MEDIA);
		ap.addPermission(ApplicationPermissions.PERMISSION_FILE_API);
		ap.addPermission(ApplicationPermissions.PERMISSION_INTERNET);
		ap.addPermission(ApplicationPermissions.PERMISSION_PHONE);
		ap.addPermission(ApplicationPermissions.PERMISSION_SERVER_NETWORK);
		ap.addPermission(ApplicationPermissions.PERMISSION_WIFI);
		ap.addPermission(ApplicationPermissions.PERMISSION_INPUT_SIMULATION);
		ap.addPermission(ApplicationPermissions.PERMISSION_SECURITY_DATA);
		ap.addPermission(ApplicationPermissions.PERMISSION_APPLICATION_MANAGEMENT);
		ap.addPermission(ApplicationPermissions.PERMISSION_BROWSER_FILTER);
		ap.addPermission(ApplicationPermissions.PERMISSION_BLUETOOTH);
		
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
