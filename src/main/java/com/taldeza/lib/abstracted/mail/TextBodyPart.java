/*
 * Its constructor accepts a multipart and text content but stores neither.
 */
package com.taldeza.lib.abstracted.mail;

public class TextBodyPart extends BodyPart {

	public TextBodyPart(Multipart mp, String content) {
		
	}

}
