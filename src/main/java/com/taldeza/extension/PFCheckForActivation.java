/*
 * Reads the "isActivated" user setting: only the exact string "true" means activated, and a
 * missing value means not.
 */
package com.taldeza.extension;

import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.script.ScriptableFunction;

public final class PFCheckForActivation extends ScriptableFunction
{
	public static boolean isActivated()
	{
		String val = (String)PersistentData.GetUserSettings().getContents().get("isActivated");
		if(val ==  null || !val.contentEquals("true"))
			return false;
		else
			return true;
	}
}
