/*
 * Holds a single compile-time constant switch for debug-only code, currently off.
 */
package com.taldeza.lib;

/*==========================================================

Debug flag.

==========================================================*/
public final class Debug
{
	public static final boolean DEBUG = false;
}
