/*
 * Holds the surface of an HTTP POST helper. Here most members return -1, null or false, or do
 * nothing. SetCallback stores the callback in m_Callback, and HttpPostHelperCallback queries this
 * object for connection state, response code, response text and post data.
 */
package com.taldeza.lib.abstracted.net;

import com.taldeza.lib.abstracted.browser.PostData;

import org.apache.http.client.methods.HttpPost;

public class HttpPostHelper
{
	public static final int HTTP_OK = 200;
	
	/**
	 * This is a non-static inner class, so each Attachment can only be built through an enclosing
	 * HttpPostHelper instance.
	 */
	public class Attachment
	{
		public String name;
		public Object data;
		public Attachment(String name, Object data)
		{
			this.name = name;
			this.data = data;
		}
	}
	
	
	public void AddAttachment(String name, Object data) {}
	void run(){}
	
	public int GetResponseCode() {return -1;}
	public String GetResponseString() {return null;}
	public HttpPost GetHttpPost() {return null;}
	public void AddHeaderData(String name, String data) {}
	public void SetToAcceptAllCertificates(boolean yes_no) {}
	public HttpPostHelperCallback CreateCallback() {return null;}
	public boolean IsConnected() {return false;}
	public PostData GetPostData() {return null;}
	
	public void SetCallback(HttpPostHelperCallback callback)
	{
		m_Callback = callback;
	}
	
	protected HttpPostHelperCallback m_Callback;
}
