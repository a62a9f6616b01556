package com.taldeza.lib.abstracted.browser;

import java.io.ByteArrayOutputStream;

import org.apache.http.NameValuePair;

/**
 * Emits the pairs in list order. Each entry in m_Pairs must be an org.apache.http NameValuePair,
 * or the cast fails.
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
            NameValuePair p = (NameValuePair)m_Pairs.get(i);
            device.write(p.getName().getBytes(), 0, p.getName().length());
            device.write(p.getValue().getBytes(), 0, p.getValue().length());
        }

        return device.toByteArray();
    }
}
