/*
 * Field lookup by name, where getField returns null for every name in this class.
 */
package com.taldeza.lib.abstracted.script;

public class Scriptable
{
	public Object getField(String name)
	{
		return null;
	}
}
