/*
 * Lazily created singleton that holds the build kind, which starts out as e_ReleaseBuild (1).
 */
package com.taldeza.lib.abstracted.util;

public class BuildHelper
{
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BuildHelper GetInstance()
	{
		if (m_Instance == null)
			m_Instance = new BuildHelper();
	
		return m_Instance;
	}

	public static final int e_DebugBuild      = 0;
	public static final int e_ReleaseBuild    = 1;
	public static final int e_DemoBuild       = 2;

	public int GetBuild() { return m_Build; }

	/**
	 * A debug build stays debug. Otherwise true selects e_DemoBuild (2) and false selects
	 * e_ReleaseBuild (1).
	 */
	public void SetDemoBuild(boolean demo_build)
	{
		if (m_Build != e_DebugBuild)
			m_Build = demo_build ? e_DemoBuild : e_ReleaseBuild;
	}

	private BuildHelper()
	{
	}

	private static BuildHelper m_Instance = null;

	private int m_Build = e_ReleaseBuild;
}
