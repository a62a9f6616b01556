package com.taldeza;

import com.taldeza.lib.abstracted.system.ApplicationDescriptor;

public class PFA_ApplicationDescriptor extends ApplicationDescriptor
{

	static PFA_ApplicationDescriptor m_Instance;

	ApplicationDescriptor m_AppInfo;

	String m_ModuleHandle = "TaldeZaAndroid";  // The unique handle for this module.

	/**
	 * Created on first call; later calls return the same instance.
	 */
	static public ApplicationDescriptor currentApplicationDescriptor()
	{
		if (m_Instance == null)
			m_Instance = new PFA_ApplicationDescriptor();
		return m_Instance;
	}
	
	/** Returns the handle for this product.
	@return  a string containing the handle.
	 */
	public Object getModuleHandle()
	{
		return m_ModuleHandle;
	}

}
