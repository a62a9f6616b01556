/*
 * Performs simple HTTP GET and POST requests over java.net URL connections. DoGetRequest builds a
 * URL from an endpoint and an optional query string, reads the whole response body into a field,
 * and reports success as a boolean. DoPostRequest URL-encodes a message as UTF-8, sends it as a
 * single form field named message, and records the status code that GetHTTPResponse then returns,
 * which stays zero until a POST gets a response.
 */
package com.taldeza;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class HttpClient 
{
	private String m_GetResult = "NoResult";
	private int m_HTTPResponse;

	public boolean DoGetRequest(String endpoint, String requestParameters)
	{
		m_GetResult = null;
        boolean success = false;

		// Only absolute http or https endpoints are accepted; anything else returns false before a
		// connection is attempted.
		if (!endpoint.startsWith("http://") && !endpoint.startsWith("https://"))
		{
			// Not a URL or that's all we support.
			System.out.println("FAILED!");
			return success;
		}

		// Add parameters if there are any.
		String urlStr = endpoint;
		try {
			// The parameters are appended exactly as given, so they must already be encoded;
			// "a=1&b=2" gives "endpoint?a=1&b=2".
			if (requestParameters != null  &&  requestParameters.length() > 0) {
				urlStr += "?" + requestParameters;
			}
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			// Set timeouts in milliseconds.
			final int timeoutMs = 10000;
			// Connecting and reading each wait at most 10 seconds; a timeout throws into the catch
			// below, which returns false.
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			// Get the response
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader rd = new BufferedReader(isr);
			StringBuffer sb = new StringBuffer();
			String line;
			// readLine strips line terminators, so a body of "a\nb" is stored as "ab".
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
			rd.close();
			m_GetResult = sb.toString();
			success = true;
		}
		catch (Exception e)
		{
			System.out.println("EXCEPTION!");
			e.printStackTrace();
			return success;
		}

		System.out.println("FAILED!");

		return success;
	}
	
	public boolean DoPostRequest(String send_url, String send_message)
	{
		String message = "";
		
		try
		{
			// If encoding throws, message stays empty and an empty field is still sent.
			message = URLEncoder.encode(send_message, "UTF-8");
		}
		catch(IOException exception)
		{
			
		}
		
		try
		{
			URL url = new URL(send_url) ;
	
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
	
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
			try
			{
				// The encoded text means a message "a b&c" goes out as "message=a+b%26c".
				writer.write("message=" + message);
			}
			finally
			{
				writer.close();
			}
			
			// Any status, including 4xx or 5xx, still returns true; only exceptions give false.
			m_HTTPResponse = connection.getResponseCode();
		}
		catch(MalformedURLException exception)
		{
			return false;
		}
		catch(IOException exception)
		{
			return false;
		}
		
		return true;
	}
	
	public int GetHTTPResponse()
	{
		return m_HTTPResponse;
	}
}
