/*
 * Its constructor accepts an address and a display name but keeps neither.
 */
package com.taldeza.lib.abstracted.mail;

public class Address {
	public Address(String addr, String name) {
		
	}
}
