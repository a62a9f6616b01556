/*
 * Accepts body parts through addBodyPart, whose body is empty.
 */
package com.taldeza.lib.abstracted.mail;

public class Multipart {
	public void addBodyPart(BodyPart bp) {
	}
}
