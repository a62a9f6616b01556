/*
 * Extends PostData; its constructor and byte-array setData have empty bodies.
 */
package com.taldeza.lib.abstracted.browser;

public class MultipartPostData extends PostData
{
	public
	MultipartPostData(String contentType, boolean creatingEmailPart)
	{
	}

	public void setData(byte [] bytes)
	{
	}

}
