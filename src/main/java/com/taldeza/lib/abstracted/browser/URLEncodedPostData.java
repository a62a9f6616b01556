/*
 * Builds an application/x-www-form-urlencoded body from the inherited m_Pairs, with each name and
 * value encoded as UTF-8.
 */
package com.taldeza.lib.abstracted.browser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * Emits the pairs in list order.
 */
public class URLEncodedPostData extends PostData
{
    /**
     * Both constructor arguments are ignored.
     */
    public URLEncodedPostData(String encoding, boolean creatingEmailPart)
    {
    }

    public byte[] getBytes()
    {
        ByteArrayOutputStream device = new ByteArrayOutputStream ();

        for(int i = 0; i < m_Pairs.size(); i++)
        {
            NameValuePair p = m_Pairs.get(i);
            try
            {
                // For example, pairs (a, "x y") and (b, "&") give a=x+y&b=%26, with the '&' going
                // before every pair but the first. URLEncoder output is plain ASCII, so getBytes
                // gives one byte per character in any ASCII-compatible default charset. A null
                // name or value makes encode throw NullPointerException.
                byte[] pair = ((i > 0 ? "&" : "") + URLEncoder.encode(p.getName(), "UTF-8") + "=" + URLEncoder.encode(p.getValue(), "UTF-8")).getBytes();
                device.write(pair, 0, pair.length);
            }
            catch (UnsupportedEncodingException e)
            {
            }
        }

        return device.toByteArray();
    }
}
