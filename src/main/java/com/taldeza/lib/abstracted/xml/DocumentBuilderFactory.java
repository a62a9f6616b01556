/*
 * Both methods are static and each call returns a new object, so newDocumentBuilder needs no
 * factory instance.
 */
package com.taldeza.lib.abstracted.xml;

public class DocumentBuilderFactory
{
	public static DocumentBuilderFactory newInstance()
	{
		return new DocumentBuilderFactory();
	}
	
	public static DocumentBuilder newDocumentBuilder()
	{
		return new DocumentBuilder();
	}
}
