/*
 * Returns a new manager on each call and grants every request.
 */
package com.taldeza.lib.abstracted.applicationcontrol;

public class ApplicationPermissionsManager {
	
	static
	public
	ApplicationPermissionsManager getInstance() {
		return new ApplicationPermissionsManager();
	}

	public
	boolean invokePermissionsRequest(ApplicationPermissions requestedPermissions) {
		return true;
	}
}
