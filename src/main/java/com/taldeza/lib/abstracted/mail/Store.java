/*
 * list returns null for any folder code, so callers must handle null.
 */
package com.taldeza.lib.abstracted.mail;

public class Store {
	
	public Folder[] list(int which) {
		return null;
	}
}
