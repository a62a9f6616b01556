/*
 * Builds a JavaScript snippet that lists the transaction history. For each entry from
 * HistoryManager, it serializes the entry's dictionary as a JSON object and emits one
 * showHistoryEntry call with that object as a single-quoted string argument. A null list yields an
 * alert call, and an empty list yields an empty script.
 */
package com.taldeza.extension;

import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.abstracted.script.ScriptableFunction;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryEntryList;
import com.taldeza.lib.manager.HistoryManager;

import java.util.Enumeration;

public final class PFTransactionLogController extends ScriptableFunction
{

	@SuppressWarnings("unchecked")
	public Object invoke(Object obj, Object[] arg)
	{
		String transactionLogFunction = new String();

		HistoryEntryList entries = HistoryManager.GetInstance().getTransactionList(0, 100);
		if (entries == null) {
			transactionLogFunction = "alert('no history');";
		} else {
			int size = entries.size();

			if (size != 0) {
				// Clear the list
				transactionLogFunction = "";

				String dictStr = "";

				for (int i = 0; i < size; i++) {
					PFHashtable<String, String> dict = (((HistoryEntry)entries.elementAt(i)).entryDictionary());

					dictStr = "{";
					for (Enumeration<String> e = dict.keys(); e.hasMoreElements(); ) {
						String key = e.nextElement();
						dictStr += "\"" + key + "\":\"" + escapeJson(dict.get(key)) + "\",";
					}
					// Drops the comma left after the last pair, so {"a":"1", becomes {"a":"1"
					// before the closing brace is added.
					dictStr = dictStr.substring(0,dictStr.length() - 1);
					dictStr += "}";

					// Values are escaped twice. escapeJson makes them valid inside the JSON
					// string, then escapeJs makes the whole object valid inside the single-quoted
					// JavaScript literal.
					transactionLogFunction += "showHistoryEntry('" + PFCreateEmailBody.escapeJs(dictStr) + "');";
				}
			}
		}

		return transactionLogFunction;
	}

	/**
	 * The text as it may stand inside a JSON string: backslashes, double quotes and line breaks
	 * are escaped.
	 */
	private static String escapeJson(String text)
	{
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again. A value a"b becomes a\"b.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

}
