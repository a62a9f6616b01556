/*
 * Gets the current descriptor from the TypeFactory singleton, whose base version returns null.
 * getModuleHandle returns null here.
 */
package com.taldeza.lib.abstracted.system;

import com.taldeza.lib.abstracted.util.TypeFactory;

public class ApplicationDescriptor
{
	public static ApplicationDescriptor currentApplicationDescriptor()
	{
		return TypeFactory.GetInstance().GetApplicationDescriptor();
	}

	public Object getModuleHandle()
	{
		return null;
	}
}
