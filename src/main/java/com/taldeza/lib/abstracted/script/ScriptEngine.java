/*
 * Registers a TaldezaNamespace under a feature name, though addExtension does nothing in this
 * class.
 */
package com.taldeza.lib.abstracted.script;

import com.taldeza.extension.TaldezaNamespace;

public class ScriptEngine
{
	public void addExtension(String feature, TaldezaNamespace namespace) {}
}
