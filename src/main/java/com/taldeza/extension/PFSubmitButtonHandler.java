/*
 * Script function that returns the string form of the argument array object itself, not of its
 * elements.
 */
package com.taldeza.extension;

import com.taldeza.lib.abstracted.script.ScriptableFunction;

public final class PFSubmitButtonHandler extends ScriptableFunction
{
	public Object invoke(Object obj, Object[] args)
	{
		return args.toString();
	}
}
