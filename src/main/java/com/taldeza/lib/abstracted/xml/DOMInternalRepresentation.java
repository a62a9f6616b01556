/*
 * parse takes a DOM Document and a target XMLWriter, but does no work in this class.
 */
package com.taldeza.lib.abstracted.xml;

import org.w3c.dom.Document;

public class DOMInternalRepresentation
{
	public void parse(Document doc, XMLWriter out) {}
	
	public DOMInternalRepresentation()
	{
	}
}
