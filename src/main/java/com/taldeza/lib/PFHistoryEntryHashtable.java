package com.taldeza.lib;

import com.taldeza.lib.abstracted.system.Persistable;
import com.taldeza.lib.manager.HistoryEntry;

/**
 * Simple hashtable mapping from String to HistoryEntry
 */
public class PFHistoryEntryHashtable extends PFHashtable<String, HistoryEntry>
		implements Persistable {

}
