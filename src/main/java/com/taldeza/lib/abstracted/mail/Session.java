/*
 * Hands out a new Session, Store or Transport on every call, so no state is shared between
 * callers.
 */
package com.taldeza.lib.abstracted.mail;

public class Session {
	public static Session getDefaultInstance() {
		return new Session();
	}
	
	public Store getStore() {
		return new Store();
	}
	
	public Transport getTransport() {
		return new Transport();
	}
}
