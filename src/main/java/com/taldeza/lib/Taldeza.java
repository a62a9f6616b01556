/*
 * Its constructor accepts a provider code and data but ignores both.
 */
package com.taldeza.lib;

public class Taldeza {

	public Taldeza(String providerCode,
            PFHashtable providerData) {
	}
}
