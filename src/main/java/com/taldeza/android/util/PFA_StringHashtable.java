package com.taldeza.android.util;

import com.taldeza.lib.PFHashtable;

/**
 * Hashtable of String keys to String values
 */
public class PFA_StringHashtable extends PFHashtable<String, String>
{

}
