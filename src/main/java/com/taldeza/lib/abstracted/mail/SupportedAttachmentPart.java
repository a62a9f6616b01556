/*
 * Its constructor accepts a multipart, type, path and content but stores none of them.
 */
package com.taldeza.lib.abstracted.mail;

public class SupportedAttachmentPart extends BodyPart {
	public SupportedAttachmentPart(Multipart mp, String type, String path, byte[] content) {
		
	}
}
