/*
 * A script-callable function that ignores its arguments and always returns the same fixed string.
 */
package com.taldeza.extension;

import com.taldeza.lib.abstracted.script.ScriptableFunction;

public final class TaldezaFunction extends ScriptableFunction
{

	public Object invoke(Object obj, Object[] arg)throws Exception
	{
		return "lol";
	}

}
