/*
 * Performs one multipart HTTP POST on whatever thread calls run, then hands the outcome to the
 * callback in m_Callback. Callers queue headers, attachments and the accept-all-certificates flag
 * first, because run reads them only once while building the request. Post data pairs become
 * string parts, except the "image" and "invoiceFile" fields, which are sent as JPEG file parts
 * read from the path in their value. After execute, the status code and the whole body are cached
 * in fields that the callback reads back through GetResponseCode and GetResponseString. In the
 * demo build most posts skip the network and GetResponseString returns canned approval text.
 */
package com.taldeza.android.net;

import android.util.Log;

import com.taldeza.lib.abstracted.browser.PostData;
import com.taldeza.lib.abstracted.net.HttpPostHelper;
import com.taldeza.lib.abstracted.net.HttpPostHelperCallback;
import com.taldeza.lib.abstracted.util.BuildHelper;
import com.taldeza.lib.manager.HistoryManager;
import com.taldeza.lib.manager.RequestManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/*
 * PFA_HttpPost: acts as the body thread for network traffic
 */
public class PFA_HttpPost extends HttpPostHelper implements Runnable
{
	//Apache HTTP stack
	private HttpClient 	  						m_HttpClient;
	/**
	 * Only assigned in run, so GetHttpPost returns null until a run has started.
	 */
	private HttpPost 							m_HttpPost;
	//Apache HTTP response
	private HttpResponse						m_Response;
	//String returned from endpoint (and cached)
	private String								m_ResponseString = new String();
	//Response code; >99 is valid, -1 is invalid
	private int									m_ResponseCode;
	//Native name value pairing for privately held header data
	private ArrayList<BasicNameValuePair> 		m_HeaderData = new ArrayList<BasicNameValuePair>();	
	//Native attachment struct for privately held attachment data
	private ArrayList<Attachment> 				m_Attachments = new ArrayList<Attachment>();
	//Endpoint URL
	private String					  			m_Url;
	//Friendly post data abstraction
	private PostData							m_PostData;
	//Accept all certs?
	private boolean                             m_AcceptAllCertificates;
	//Status
	private boolean								m_Connected = false;

	public PFA_HttpPost(String url, PostData post_data)
	{
		m_Url = url;
		m_PostData = post_data;	
		m_ResponseCode = -1;
		m_AcceptAllCertificates = false;
	}

	@Override
	public void run()
	{
		//IF THE USER HAS CHOSEN TO ACCEPT ALL CERTS
		if (m_AcceptAllCertificates)
		{
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			HttpParams params = new BasicHttpParams();
			// Allows up to 30 connections per route and 30 in total, and turns off Expect:
			// 100-continue so the body is sent without waiting for an interim reply.
			ConnPerRouteBean c = new ConnPerRouteBean(30);
			params.setParameter("http.conn-manager.max-total", 30);
			params.setParameter("http.conn-manager.max-per-route", c);
			params.setParameter("http.protocol.expect-continue", false);
			HttpConnectionParams.setConnectionTimeout(params, 30000);	//30 second default time out
			HttpConnectionParams.setSoTimeout(params, 50000);			//50 second data wait time out

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			ClientConnectionManager cm = new SingleClientConnManager(params, schemeRegistry);

			m_HttpClient = new DefaultHttpClient(cm, params);
		}

		//IF THE USER HAS CHOSEN NOT TO ACCEPT ALL CERTS
		else
			m_HttpClient = new DefaultHttpClient();

		// The request is built fresh on each run, so headers and attachments added after run
		// starts are not sent.
		m_HttpPost = new HttpPost( m_Url );

		//SEND THE DATA OR THIS FAILS OUT
		try
		{
			Log.d("PFA_HttpPost", "Sending post to:" + m_Url);

			//TELL THE HTTP POST OUR HEADER DATA ARRAY
			for (int i = 0; i < m_HeaderData.size(); i++)
			{
				BasicNameValuePair header_pair = m_HeaderData.get(i);
				// setHeader replaces an earlier header of the same name, so when AddHeaderData was
				// given duplicate names only the last value is sent.
				m_HttpPost.setHeader(header_pair.getName(), header_pair.getValue());
			}

			ArrayList<BasicNameValuePair> pairs = m_PostData.GetPairs();
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			Log.d( "PFA_HttpPost", "Post data:" );
			
			//LOOP AND FIND THE FILE DATA, ATTACH IT AS A JPG FILE
			for (int i = 0; i < pairs.size(); i++)
			{
				BasicNameValuePair pair = pairs.get(i);

				String name  = pair.getName();
				String value = pair.getValue();

				Log.d( "PFA_HttpPost", name );

				// The value of these two fields is taken as a local file path, and the part is
				// labelled image/jpg whatever the file holds.
				if(name.equalsIgnoreCase("image") || name.equalsIgnoreCase("invoiceFile"))
				{
					File file = new File(value);
					FileBody file_body = new FileBody(file, "image/jpg");
					entity.addPart(name, file_body);
				}
				else
				{
					StringBody string_body = new StringBody(value);
					entity.addPart(name, string_body);
				}
			}

			for (int i = 0; i < m_Attachments.size(); i++)
			{
				Attachment attachment = m_Attachments.get(i);
				// Attachment data is cast to ByteArrayBody, so AddAttachment callers must pass
				// that type, or a ClassCastException escapes run uncaught.
				entity.addPart(attachment.name, (ByteArrayBody)attachment.data);
			}

			m_HttpPost.setEntity(entity);

			//Demo build (2) fakes a successful response except for callback types 1 and 3
			int nBuild = BuildHelper.GetInstance().GetBuild();
			// The callback must already be set at this point, since its type is read here before
			// any null check.
			if( nBuild == BuildHelper.e_DemoBuild &&
				m_Callback.GetType()!=HttpPostHelperCallback.e_ActivateCallback &&
				m_Callback.GetType()!=HttpPostHelperCallback.e_ReceiptCallback)
			{
				m_ResponseCode = HTTP_OK;

				if( m_Callback!=null)
					m_Callback.OnResponse();
			}
			else
			{
				// execute blocks until the status line and headers arrive; the body is read
				// further down.
				m_Response = m_HttpClient.execute(m_HttpPost);

				// With a response in hand, the first pass stores its real status code, so the loop
				// ends after one iteration.
				while(m_ResponseCode==-1)
				{
					if( m_Response!=null)
					{
						StatusLine status = m_Response.getStatusLine();
						m_ResponseCode = status.getStatusCode();

						// WAIT FOR RESPONSE AS STATUS CODES MAY NOT BE IMMEDIATELY AVAILABLE
						if( m_ResponseCode!=-1)
						{
							String line = status.getReasonPhrase();
							Log.d("PFA_HttpPost", "RESPONSE:"+m_ResponseCode+" "+ line );

							HttpEntity resEntity = m_Response.getEntity();

							if (resEntity != null)
							{
								// An IllegalStateException from getContent leaves r null, so the
								// body read and the callback are skipped; an IOException is
								// rethrown to the outer handler, which calls OnError.
								InputStream r = null;
		
								try 
								{
									r = resEntity.getContent();
								}
								catch (IllegalStateException e)
								{
									e.printStackTrace();
								}
								catch (IOException e)
								{
									e.printStackTrace();
									throw e;
								}
		
								if (r != null)
								{
									StringBuffer sb = new StringBuffer();
		
									try 
									{
										int ch;
		
										// Each byte is widened to one char, e.g. byte 0x41 becomes
										// 'A', until read returns -1 at end of stream.
										while ((ch = r.read()) != -1)
											sb.append((char) ch);
									}
									catch (IOException e)
									{
										e.printStackTrace();
										throw e;
									}
		
									m_ResponseString = sb.toString();
		
									//Log to DDMS to verify that threading works in the background
									Log.d("PFA_HttpPost", "RESPONSE TEXT:" + m_ResponseString );
		
									// The code and body are cached before OnResponse runs on this
									// thread, so the callback can read both back.
									if( m_Callback!=null)
										m_Callback.OnResponse();
								}
							}
						}
					}
				}
			}
		}

		//NOTIFY THE CALLING THREAD OF FAILED RESULTS
		catch (ClientProtocolException e)
		{
			e.printStackTrace();

			// A protocol error still goes to OnResponse; execute threw before any code was set, so
			// the callback sees -1 rather than 200.
			if( m_Callback!=null)
				m_Callback.OnResponse();
		}
		catch (IOException e)
		{
			e.printStackTrace();

			if( m_Callback!=null)
			{
				// Cause and message are concatenated, e.g. a null cause puts "null" before the
				// message, and OnError reads this back through GetResponseString.
				m_ResponseString = e.getCause()+e.getLocalizedMessage();
				m_Callback.OnError();
			}
		}
	}
	
	@Override
	public int GetResponseCode()
	{
		return m_ResponseCode;
	}

	@Override
	public String GetResponseString()
	{
		//Demo build (2) returns canned approval data
		String rval;
		// In the demo build the cached body is ignored. The transaction list is loaded first, then
		// the last demo id is read and placed into TRANS_ID, e.g. id 7 gives TRANS_ID=DEMO_7.
		if( BuildHelper.GetInstance().GetBuild()!= BuildHelper.e_DemoBuild )
			rval = m_ResponseString;
		else
		{
 			HistoryManager.GetInstance().loadTransactionList();
	    	int id = RequestManager.GetLastDemoTransactionId();
			rval = "TRANS_ID=DEMO_"+id+"&STATUS=1&AVS=_&CVV2=M&MESSAGE=Approval&AUTH_CODE=5375104&REBID=&TRANS_TYPE=SALE";
		}
		return rval;
	}

	@Override
	public HttpPost GetHttpPost()
	{
		return m_HttpPost;
	}

	@Override
	public void AddHeaderData( String name, String value )
	{
		BasicNameValuePair pair = new BasicNameValuePair(name, value);
		// Headers keep insertion order and are applied only when run builds the request.
		m_HeaderData.add(pair);
	}

	@Override
	public void SetToAcceptAllCertificates( boolean accept )
	{
		// Read only at the start of run, so it must be set before the job starts.
		m_AcceptAllCertificates = accept;
	}

	@Override
	public boolean IsConnected() 
	{
		return m_Connected;
	}

	@Override
	public PostData GetPostData()
	{
		return m_PostData;
	}

	@Override
	public void AddAttachment(String name, Object data) 
	{
		Attachment attachment = new Attachment(name, data);
		// Attachments are appended after all post data parts, in the order they were added.
		m_Attachments.add(attachment);
	}
}
