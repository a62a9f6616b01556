/*
 * Persists one transaction history entry in its own SharedPreferences file, named after the
 * entry's numeric key. GetEntry constructs an entry, which loads any saved data through ReadData,
 * and registers it with PFA_HistoryEntryPersistentObject. Saved values go from preferences into
 * m_Contents, then into the inherited fields via RestoreFromHashtable. commit goes the other way,
 * copying the fields into m_Contents with entryDictionary and writing every pair. While the
 * activity reports an activation test, reads are skipped and commit clears the file instead.
 */
package com.taldeza.android.util;

import android.content.SharedPreferences;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.lib.abstracted.system.ControlledAccess;
import com.taldeza.lib.abstracted.system.PersistentObject;
import com.taldeza.lib.abstracted.util.BuildHelper;
import com.taldeza.lib.manager.HistoryEntry;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PFA_HistoryEntry extends HistoryEntry implements PersistentObject
{
	SharedPreferences m_SharedData;
	/**
	 * Names the preferences file; e.g. key 42 uses the file "42".
	 */
	private long m_Key;
	protected PFA_StringHashtable m_Contents;
	
	private PFA_HistoryEntry(Long key)
	{
		m_Key = key;
		m_Contents = new PFA_StringHashtable();
		
		// Loading runs in the constructor, so an entry for an existing key comes back already
		// filled.
		ReadData();
	}
	
	public boolean ReadData()
	{
		boolean result = false;
		
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		
		// Mode 0 is MODE_PRIVATE. m_SharedData is set even during an activation test, and commit
		// and DestroyAllContents rely on it.
		m_SharedData = TaldeZaAndroidActivity.GetInstance().getSharedPreferences(String.valueOf(GetKey()), 0);
		
		if( null != m_SharedData && !app.IsDoingActivationTest() )
		{  
			// The cast assumes every stored value is a String; commit writes only with putString.
			Map<String, String> save_data = (Map<String, String>) m_SharedData.getAll();
			
			// An empty or new file leaves the fields untouched, and false is returned.
			if(save_data.size()>0)
			{	
				Set<Map.Entry<String, String>> set = save_data.entrySet();
				Iterator<Map.Entry<String,String>> it = set.iterator();
				
				while(it.hasNext())
				{
					Map.Entry<String, String> entry = it.next();
					
					String temp_key = entry.getKey();
					String value = entry.getValue();
					
					m_Contents.put(temp_key, value);
				}
				// turn the contents of the hash table into member variables we recognize
				RestoreFromHashtable();
				result = true;
			}
		}

		return result;
	}
	
	public static PFA_HistoryEntry GetEntry(Long key)
	{	
		// Each call builds a new object and reads the file again before registering it under the
		// key.
		PFA_HistoryEntry entry = new PFA_HistoryEntry(key);
		
		PFA_HistoryEntryPersistentObject.GetInstance().SetEntry(key, entry);
		
		return entry;
	}
	
	public PFA_StringHashtable getContents()
	{
		// m_Contents is refreshed from the current fields before it is returned.
		return entryDictionary();
	}
	
	public void commit()
	{
		// Fields are copied first so the file matches them. A null field skips its put, so a key
		// already in m_Contents keeps its old value.
		m_Contents = entryDictionary();
		SharedPreferences.Editor editor = m_SharedData.edit();
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		
		if( !app.IsDoingActivationTest() )
		{
			Enumeration<String> keys = m_Contents.keys();
			while( keys.hasMoreElements() )
			{
				String key = keys.nextElement();
				String value = m_Contents.get(key);
				editor.putString(key, value);
			}
		}
		else
		{
			// During a test the file is emptied rather than written.
			editor.clear(); // clear the history when we're running tests
		}
		// SharedPreferences commit writes synchronously before returning.
		editor.commit();
		
	}
	
	public void setContents(ControlledAccess access)
	{
		// The data must be a PFA_StringHashtable or the cast throws; the inherited fields are not
		// refreshed from it.
		m_Contents =  (PFA_StringHashtable) access.GetData();
	}

	public long GetKey()
	{
		return m_Key;
	}

	public PFA_StringHashtable entryDictionary()
	{
		// transAmt is written without a null check; the values below are written only when not
		// null.
		m_Contents.put("transAmt", String.valueOf(transAmt));
		
		if(transIdStr != null)
		{
			m_Contents.put("transIdStr", transIdStr);
		}
		if(m_authCode != null)
		{
			m_Contents.put("authCode", m_authCode);
		}
		if(origTransIdStr != null)
		{
			m_Contents.put("origTransIdStr", origTransIdStr);
		}
		if(transactionType != null)
		{
			m_Contents.put("transactionType", transactionType.toString());
		}
		if(dateTimeStr != null)
		{
			m_Contents.put("dateTimeStr", dateTimeStr);
		}
		if(date != null)
		{
			// The date's own put spreads it over separate keys such as year, month and day.
			date.put(m_Contents);
		}
		if(result != null)
		{
			m_Contents.put("result", result);
		}
		if(cardNumberBlockedOut != null)
		{
			m_Contents.put("cardNumberBlockedOut", cardNumberBlockedOut);
		}
		if(cardExp != null)
		{
			m_Contents.put("cardExp", cardExp);
		}
		
		Double latitude = GetLatitude();
		if(latitude != null)
		{
			m_Contents.put("latitude", latitude.toString());
		}
		
		Double longitude = GetLongitude();
		if(longitude != null)
		{
			m_Contents.put("longitude", longitude.toString());
		}
		if(m_ReceiptEMail != null)
		{
			m_Contents.put("receipt_email", m_ReceiptEMail.toString());
		}
		if(description != null)
		{
			m_Contents.put("description", description);
		}
		if(tax != null)
		{
			m_Contents.put("tax", tax.toString());
		}
		if(tip != null)
		{
			m_Contents.put("tip", tip.toString());
		}
		if(total != null)
		{
			m_Contents.put("total", total.toString());
		}
		return m_Contents;
	}
	
	void RestoreFromHashtable()
	{
		if(m_Contents != null)
		{
			// transAmt must be present and numeric, since new Float(null) throws; e.g. "12.5"
			// gives 12.5.
			transAmt = new Float(m_Contents.get("transAmt"));
			transIdStr = m_Contents.get("transIdStr");
			origTransIdStr = m_Contents.get("origTransIdStr");
			String trans_type_string = m_Contents.get("transactionType");
			if(trans_type_string != null)
			{
				// Saved with toString, so an integer string such as "3" is expected here.
				transactionType = Integer.parseInt(trans_type_string);
			}
			m_authCode = m_Contents.get("authCode");
			dateTimeStr = m_Contents.get("dateTimeStr");
			// A fresh PFA_Date is filled from the date keys; its get throws if any of them is
			// missing.
			date = new PFA_Date();
			date.get(m_Contents);
			result = m_Contents.get("result");
			cardNumberBlockedOut = m_Contents.get("cardNumberBlockedOut");
			cardExp = m_Contents.get("cardExp");
			
			String latitude_string = m_Contents.get("latitude");
			if(latitude_string != null)
			{
				double latitude = Double.parseDouble(latitude_string);
				SetLatitude(latitude);
			}
			
			String longitude_string = m_Contents.get("longitude");
			if(longitude_string != null)
			{
				double longitude = Double.parseDouble(longitude_string); 
				SetLongitude(longitude);
			}
			
			m_ReceiptEMail=m_Contents.get("receipt_email");
			description=m_Contents.get("description");
			
			String tax_string = m_Contents.get("tax");
			if(tax_string != null)
			{
				// Commas become dots before parsing, so a value saved as "1,50" reads back as 1.5.
				tax=Float.parseFloat(tax_string.replaceAll("[,]", "."));
			}
			
			String tip_string = m_Contents.get("tip");
			if(tip_string != null)
			{
				tip=Float.parseFloat(tip_string.replaceAll("[,]", "."));
			}
			
			String total_string = m_Contents.get("total");
			if(total_string != null)
			{
				total=Float.parseFloat(total_string.replaceAll("[,]", "."));
			}
		}
	}
	
	/**
	 * Larger transaction ids sort first: returns 1 when this id is smaller, -1 when it is larger,
	 * else 0. Ids must parse as long unless either contains "DEMO".
	 */
	public int compareTo(HistoryEntry other)
	{
		int result = 0;
		String other_id_str = other.getTransIdStr();
		
		// DEMO IDs and the demo build are left unordered
		if( other_id_str.contains("DEMO") || transIdStr.contains("DEMO") || BuildHelper.GetInstance().GetBuild() == BuildHelper.e_DemoBuild )
		{
			result = 0;
		}
		else
		{
			// Reached only for non-demo ids in a non-demo build; a non-numeric id throws
			// NumberFormatException. E.g. this id 100 against 250 returns 1, so 250 sorts first.
			long id_0 = Long.parseLong(this.getTransIdStr());
			long id_1 = Long.parseLong(other_id_str);
			
			if( id_0 < id_1 )
			{
				result = 1;
			}
			else if( id_0 > id_1 )
			{
				result = -1;
			}
		}
		
		return result;
	}

	/**
	 * Only the preferences file is cleared; in-memory fields and m_Contents stay as they were.
	 */
	public void DestroyAllContents()
	{
		SharedPreferences.Editor editor = m_SharedData.edit();
		editor.clear();
		editor.commit();
	}

}
