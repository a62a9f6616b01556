/*
 * Pairs an HttpPostHelper with a numeric type tag. Every query (connection, response code,
 * response text, post data) forwards to that helper, and OnError and OnResponse both return the
 * same response string. The one-argument constructor leaves the helper null, so SetPostHelper must
 * run before any query or the call throws NullPointerException.
 */
package com.taldeza.lib.abstracted.net;

import com.taldeza.lib.abstracted.browser.PostData;

public class HttpPostHelperCallback
{
	public static final int e_ActivateCallback = 1;
	public static final int e_TransactionCallback = 2;
	public static final int e_ReceiptCallback = 3;

	public boolean OnConnected() { return m_Post.IsConnected(); }

	public String OnError() { return GetResponseString(); }
	public String OnResponse() { return GetResponseString(); }

	public int GetResponse() { return m_Post.GetResponseCode(); }
	public PostData GetPostData() {return m_Post.GetPostData(); }
	public String GetResponseString() {return m_Post.GetResponseString(); }

	public void SetPostHelper(HttpPostHelper post_helper)
	{
		m_Post = post_helper;
	}
	
	public int GetType()
	{
		return m_Type;
	}
	
	protected HttpPostHelper m_Post;
	protected int m_Type;
	
	public HttpPostHelperCallback(HttpPostHelper post_helper, int type)
	{
		m_Post = post_helper;
		m_Type = type;
	}
	
	public HttpPostHelperCallback(int type)
	{
		m_Type = type;
	}
}
