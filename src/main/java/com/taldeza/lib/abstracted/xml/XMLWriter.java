/*
 * Accepts an output stream and a pretty-print request but stores neither of them.
 */
package com.taldeza.lib.abstracted.xml;

import java.io.ByteArrayOutputStream;

public class XMLWriter
{
	public XMLWriter(ByteArrayOutputStream stream) {}
	public void setPrettyPrint() {}
}
