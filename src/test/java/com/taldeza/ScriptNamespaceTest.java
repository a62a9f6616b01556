/*
 * Exercises the script namespace that a web host gives its pages. The extension's loadFeature
 * registers a TaldezaNamespace with the engine under the feature id taken from the configuration
 * document. Pages then call the namespace's named controllers through invoke to save and load
 * settings, submit a transaction and a tip, and fetch the history as script. Each result is
 * checked against the app's own state, read through the app, RequestManager and HistoryManager.
 */
package com.taldeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldeza.extension.PFLoadSettingsController;
import com.taldeza.extension.PFSaveSettingsController;
import com.taldeza.extension.PFTipPageController;
import com.taldeza.extension.PFTransactionLogController;
import com.taldeza.extension.PFTransactionPageController;
import com.taldeza.extension.TaldezaExtension;
import com.taldeza.extension.TaldezaNamespace;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.script.ScriptEngine;
import com.taldeza.lib.manager.RequestManager;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class ScriptNamespaceTest extends AppTest
{
	/** The script host's engine, which keeps the namespaces extensions add to it. */
	private static class HostEngine extends ScriptEngine
	{
		/**
		 * Holds each namespace under its feature id, so the test can fetch exactly what the
		 * extension registered.
		 */
		final Map<String, TaldezaNamespace> namespaces = new HashMap<String, TaldezaNamespace>();

		@Override
		public void addExtension(String feature, TaldezaNamespace namespace)
		{
			namespaces.put(feature, namespace);
		}
	}

	@Test
	public void theHostsScriptsSaveAndLoadSettingsThroughTheNamespace() throws Exception
	{
		// The host reads the feature the page asks for from its configuration document.
		Document config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream("<widget><feature id=\"taldeza\"/></widget>".getBytes()));
		// The root has no whitespace between its tags, so its first child is the feature element,
		// whose id attribute names the feature.
		String feature = config.getDocumentElement().getFirstChild().getAttributes().getNamedItem("id").getNodeValue();
		HostEngine engine = new HostEngine();
		// loadFeature receives the feature, a version, the configuration and the engine. It hands
		// the namespace back through addExtension, which this engine records.
		new TaldezaExtension().loadFeature(feature, "1.0", config, engine);
		TaldezaNamespace namespace = engine.namespaces.get(feature);

		((PFSaveSettingsController) namespace.getField("txsavesettings"))
			.invoke(null, new Object[] {"Corner Cafe", "books@cafe.example.com", "0.05", "off", "on"});
		// Arguments four and five are the tip and tax switches, in the order the loaded settings
		// name them, useTipScreen then useTax. With tax on, the app reports that taxing is
		// enabled.
		assertTrue(app.IsTaxingEnabled());

		Map<String, String> settings = new HashMap<String, String>();
		// The loaded settings come back as key=value pairs joined by &. Each value is trimmed
		// before it is compared.
		for (String pair : ((String) ((PFLoadSettingsController) namespace.getField("txloadsettings")).invoke(null, null)).split("&"))
			settings.put(pair.split("=")[0], pair.split("=")[1].trim());
		assertEquals("Corner Cafe", settings.get("merchantName"));
		assertEquals("0.05", settings.get("taxPercentage"));
		assertEquals("off", settings.get("useTipScreen"));
		assertEquals("on", settings.get("useTax"));
	}

	@Test
	public void theHostsScriptsTakeASaleThroughTheTransactionAndTipPages() throws Exception
	{
		TaldezaNamespace namespace = new TaldezaNamespace();
		runner.demo();
		// A sale submitted with tipping on returns tip as the next page. The prepared data is left
		// as the request manager's last transaction, with a transaction type value of 1.
		assertEquals("tip", ((PFTransactionPageController) namespace.getField("txtransactionsubmit"))
			.invoke(null, new Object[] {"", "sale", "4111111111111111", "1230", "123", "20.00", "", "on"}));
		PFTransactionData sale = RequestManager.GetInstance().getLastTransactionData();
		assertEquals(1, sale.getTransactionType().getValue());

		// No touchscreen here, so the tip page hands over to the sale itself.
		assertEquals("sale", ((PFTipPageController) namespace.getField("txtipsubmit")).invoke(null, new Object[] {null, "$3.00"}));
		// The tip string, dollar sign included, is parsed onto the same transaction data object
		// that the submit left behind.
		assertEquals(3.00f, sale.getTip(), 0.001f);
	}

	@Test
	public void theHistoryScriptKeepsQuotesInsideItsStrings() throws Exception
	{
		runner.demo();
		// The description holds both an apostrophe and double quotes, so it contains the
		// characters that could end a quoted string in the script.
		AppRunner.type(app, R.id.TransactionDescription, "Joe's \"Deli\"");
		runner.keyInSale("12.00", "4111111111111111", "1230", "123");
		AppRunner.waitFor(() -> app.findViewById(R.id.SignaturePainter) != null);

		String script = (String) ((PFTransactionLogController) new TaldezaNamespace().getField("showhistory")).invoke(null, null);
		// Apart from escaped characters, each entry is one quoted string.
		assertTrue(script, script.replaceAll("\\\\.", "").matches("(showHistoryEntry\\('[^']*'\\);)+"));
		// Unescaping once recovers the entry's JSON text, in which the description's double quotes
		// remain escaped for JSON.
		assertTrue(script.replaceAll("\\\\(.)", "$1").contains("\"description\":\"Joe's \\\"Deli\\\"\""));
	}
}
