/*
 * Lists integer permission codes that are passed to addPermission and then requested through
 * ApplicationPermissionsManager. No constant uses the value 12.
 */
package com.taldeza.lib.abstracted.applicationcontrol;

public class ApplicationPermissions
{
	public static final int PERMISSION_CROSS_APPLICATION_COMMUNICATION = 0;
	public static final int PERMISSION_DEVICE_SETTINGS = 1;
	public static final int PERMISSION_EMAIL = 2;
	public static final int PERMISSION_MEDIA = 3;
	public static final int PERMISSION_FILE_API = 4;
	public static final int PERMISSION_INTERNET = 5;
	public static final int PERMISSION_PHONE = 6;
	public static final int PERMISSION_SERVER_NETWORK = 7;
	public static final int PERMISSION_WIFI = 8;
	public static final int PERMISSION_INPUT_SIMULATION = 9;
	public static final int PERMISSION_SECURITY_DATA = 10;
	public static final int PERMISSION_APPLICATION_MANAGEMENT = 11;
	public static final int PERMISSION_BLUETOOTH = 13;
	public static final int PERMISSION_BROWSER_FILTER = 14;

	/**
	 * Has an empty body, so added permissions are not recorded.
	 */
	public void addPermission( int permission ) {
		
	}
	
}
