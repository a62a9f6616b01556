/*
 * Static helpers shared by providers. They parse an ampersand-separated key=value reply into a
 * PFResponse, hash text to lowercase MD5 hex, do literal substring replace and split, and keep a
 * key-value store on top of PersistentData's provider settings. parseResponseString relies on
 * split and replace. The store methods each read the whole table, change it and write it back, so
 * every change is a full read-modify-write.
 */
package com.taldeza.lib.manager.provider;

import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PFResponse;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.util.MD5Digest;
import com.taldeza.lib.abstracted.util.TypeFactory;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class ProviderUtilities {
	

	
    // parseResponseStringStandard
    // The majority of the response strings are nearly identical. This should take those
    // common elements and prepare them.
    public static  PFResponse parseResponseString(String responseStr, String resultKey, String IDKey)
    {
        return parseResponseString(responseStr, resultKey, IDKey, "AUTH_CODE");
    }

    public static  PFResponse parseResponseString(String responseStr, String resultKey, String IDKey, String AUTHKey)
    {
        PFHashtable responseResultsDict = new PFHashtable();
         String responseMsg=null;
         String transIdStr=null;
         String authCode="";
        PFResponse response=null;
        String WHITESPACEESCAPE = "%20";
        String PLUS = "+";
        String WHITESPACE = " ";
        String [] queryPart;
        String[] keyValue;
         int i;
         String keyTXT, valueTXT;

        // A pair is kept only if splitting it gives exactly two parts. "a" with no equals sign is
        // dropped, and so is "a=b=c", whose value contains one. For example,
        // "RESULT=Approved+ok&TRANS_ID=42" stores RESULT and TRANS_ID.
        queryPart = split(responseStr, "&");
         for( i=0; i<queryPart.length; i++)
        {
            keyValue=split(queryPart[i], "=");
             if( keyValue.length == 2 )
            {
                keyTXT=keyValue[0];
                valueTXT=keyValue[1];
                responseResultsDict.put(keyTXT,valueTXT);
            }
        }

        responseMsg=(String)responseResultsDict.get(resultKey);
        transIdStr=(String)responseResultsDict.get(IDKey);
        authCode=(String)responseResultsDict.get(AUTHKey);

        // If the result key is missing the text is not treated as a reply, and null is returned. A
        // missing ID gets placeholder text, while a missing auth key leaves authCode null.
        if( responseMsg == null ) return null;

        if( (transIdStr == null) )
        {
            transIdStr="No Transaction ID returned";
        }

        // Only %20 and + are decoded to spaces, and the text is then uppercased, so "Approved+ok"
        // becomes "APPROVED OK".
        responseMsg=replace(responseMsg, WHITESPACEESCAPE, WHITESPACE);
        responseMsg=replace(responseMsg, PLUS, WHITESPACE);
        responseMsg=responseMsg.toUpperCase();


        response = new PFResponse(responseMsg, transIdStr, authCode);
        return response;
     }

    public static String md5HexDigest(String input)
    {



        byte[] bytes = null;
        try
        {
            bytes = input.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException uee)
        {
        }


        MD5Digest md5_digest = TypeFactory.GetInstance().GetMD5Digest();

        md5_digest.update(bytes, 0, bytes.length);

        byte [] md5 = md5_digest.getDigest(0, true);

        String md5s = new String();

        // Reads the 16 digest bytes. Masking with 0xFF turns a signed byte into 0 to 255, and
        // values below 0x10 get a leading zero, so 0x0A yields "0a" and the result is always 32
        // lowercase hex characters.
        for (int i=0; i<16; i++)
        {
            if ((md5[i] & 0x000000FF) < 0x10)
            {
                md5s = md5s + "0";
            }
            md5s = md5s + Integer.toHexString(md5[i] & 0x000000FF);
        }
        return md5s;
    }

    public static String replace(String _text, String _searchStr, String _replacementStr)
    {
        // String buffer to store str
        StringBuffer sb = new StringBuffer();

        // Search for search
        int searchStringPos = _text.indexOf(_searchStr);
        int startPos = 0;
        int searchStringLength = _searchStr.length();

        // Iterate to add string
        while (searchStringPos != -1)
        {
            sb.append(_text.substring(startPos, searchStringPos)).append(_replacementStr);
            startPos = searchStringPos + searchStringLength;
            searchStringPos = _text.indexOf(_searchStr, startPos);
        }

        // Create string
        sb.append(_text.substring(startPos,_text.length()));

        return sb.toString();
    }

    public static String[] split(String original, String separator) {
        Vector nodes = new Vector();

        // Parse nodes into vector
        int index = original.indexOf(separator);
        // Splits on the literal separator, not a regular expression, and keeps empty pieces,
        // including a trailing one: split("a=b=", "=") gives a, b and an empty string. The result
        // always has at least one element, which is the whole string when no separator occurs.
        while(index >= 0) {
            nodes.addElement( original.substring(0, index) );
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        // Get the last node
        nodes.addElement( original );

        // Create splitted string array
        String[] result = new String[ nodes.size() ];
        if( nodes.size() > 0 ) {
            for(int loop = 0; loop < nodes.size(); loop++)
            {
                result[loop] = (String)nodes.elementAt(loop);
                System.out.println(result[loop]);
            }

        }
        return result;
    }



    // write to the keychain
    public static boolean writeToKeyChain(String key, String value)
    {
        // A null or empty key or value returns false and stores nothing. Otherwise the pair is put
        // into the table and the whole table is written back.
        boolean result = false;
        // we write to the regular storage of persistentdata

        if( (key != null && key.length() > 0) && (value != null && value.length() > 0))
        {
            PFHashtable updateDict =  PersistentData.GetProviderSettings().getContents();
            updateDict.put(key, value);
            PersistentData.GetProviderSettings().setContents(updateDict);
 
            result = true;
        }
        else{
            result = false;

        }
        return result;
    }

    // setting our own keychain equivalent
    public static String getFromKeyChain(String key) {
        // Returns null both when no table is stored and when the key is absent from it.
        PFHashtable queryDict = PersistentData.GetProviderSettings().getContents();
        String retVal = null;
        if (queryDict != null)
            retVal = (String)queryDict.get(key);
        return retVal;
    }
    // remove an item from keychain
    public static boolean removeFromKeychain(String key)
    {
        // When nothing was removed, this returns false and does not write the table back.
        PFHashtable searchDict = PersistentData.GetProviderSettings().getContents();
        boolean result=true;
        Object retVal = searchDict.remove(key);
        if( retVal == null )
        {
            result=false;
        }
        else    PersistentData.GetProviderSettings().setContents(searchDict);
          return result;
    }


}
