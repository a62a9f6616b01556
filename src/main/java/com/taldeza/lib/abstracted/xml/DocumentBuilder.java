/*
 * Mirrors the standard DocumentBuilder calls, but parse and newDocument both return null here.
 */
package com.taldeza.lib.abstracted.xml;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Document;

public class DocumentBuilder
{
	public DocumentBuilder()
	{
	}
	public Document parse(ByteArrayInputStream stream) {return null;}
	public Document newDocument() {return null;}
}
