package com.taldeza.android.util;

import com.taldeza.lib.PFHistoryEntryHashtable;

public class PFA_HistoryEntryHashtable extends PFHistoryEntryHashtable
{
	// All behaviour is inherited; this class is the concrete type used on Android.
}
