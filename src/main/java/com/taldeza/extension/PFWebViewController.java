/*
 * Arguments "a" and 5 come back as "[a, 5]", and a null argument array comes back as "null",
 * because Arrays.toString builds the text.
 */
package com.taldeza.extension;

import com.taldeza.lib.abstracted.script.ScriptableFunction;

/*==========================================================

Returns the string form of the arguments it is called with.

==========================================================*/

public final class PFWebViewController extends ScriptableFunction
{

	public Object invoke(Object obj, Object[] arg)
	{
		return java.util.Arrays.toString(arg);
	}

}
