/*
 * Plugs the taldeza feature into the widget's script engine. getFeatureList advertises the single
 * feature ID, and loadFeature registers a TaldezaNamespace under that same name, so scripts reach
 * the controllers as properties of that object.
 */
package com.taldeza.extension;

import com.taldeza.lib.abstracted.browser.BrowserField;
import com.taldeza.lib.abstracted.script.ScriptEngine;
import com.taldeza.lib.abstracted.util.WidgetConfig;
import com.taldeza.lib.abstracted.util.WidgetExtension;

import org.w3c.dom.Document;

public final class TaldezaExtension implements WidgetExtension
{
	public static String FEATURE = "taldeza";

	public String[] getFeatureList()
	{
		String[] result = new String[1];
		result[0] = FEATURE;
		return result;
	}
	public void loadFeature(String featureId, String version, Document doc, ScriptEngine scriptEngine) throws Exception
	{
		// Other feature IDs are ignored. Unloading and registration do nothing.
		if (FEATURE.equals(featureId)) {
			scriptEngine.addExtension( FEATURE , new TaldezaNamespace());
		}
	}
	public void unloadFeatures(Document doc){}
	public void register(WidgetConfig arg0, BrowserField arg1){}

}
