/*
 * get ignores the scoping string and returns the module handle it was given, unchanged.
 */
package com.taldeza.lib.abstracted.system;

public class CodeSigningKey
{
	public static Object get(Object module_handle, String scoping)
	{
		return module_handle;
	}
}
