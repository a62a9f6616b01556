/*
 * Static sending helpers; the more and both send overloads have empty bodies.
 */
package com.taldeza.lib.abstracted.mail;

public class Transport {
	
	public static
	void more(BodyPart bp, boolean waitForAll) {
		
	}

	public static void send(Message  message) {
	}

	public static void send(Message message, ServiceConfiguration service) {
		
	}
	
}
