/*
 * Defines four coverage-level constants. getCoverageStatus returns COVERAGE_DIRECT (2) every time,
 * whatever the actual network state.
 */
package com.taldeza.lib.abstracted.system;

public class CoverageInfo
{
	public final static int COVERAGE_NONE = 0;
	public final static int COVERAGE_BIS_B = 1;
	public final static int COVERAGE_DIRECT = 2;
	public final static int COVERAGE_MDS = 3;

	public static int getCoverageStatus()
	{
		return COVERAGE_DIRECT;
	}
}
