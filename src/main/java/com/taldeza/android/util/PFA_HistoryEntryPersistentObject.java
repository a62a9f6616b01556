/*
 * Keeps the app's history entries in one Android SharedPreferences file named after
 * PersistentData.HISTORY_KEY, and mirrors them in an in-memory table keyed by transaction id. The
 * file holds only an index: a count under "NumEntrys" and slots "0", "1", ..., each holding one
 * entry's key. Every entry is built by TypeFactory from its key and reads and writes its own data.
 * GetInstance creates the single instance, which loads the index at once; commit rewrites the
 * index and commits each entry, getContents reloads from the file, and DestroyAllContents wipes
 * the entries and the index.
 */
package com.taldeza.android.util;

import android.content.SharedPreferences;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.system.ControlledAccess;
import com.taldeza.lib.abstracted.system.PersistentObject;
import com.taldeza.lib.abstracted.util.TypeFactory;

import java.util.Enumeration;

/**
 * Class to hold a collection of history entries
 */
public class PFA_HistoryEntryPersistentObject implements PersistentObject
{

	/**
	 * Reassigned by ReadData, commit and getContents; DestroyAllContents only reads it, relying on
	 * the load done when the instance was built.
	 */
	SharedPreferences m_SharedData;
	
	//***********************************************************************************
	private static PFA_HistoryEntryPersistentObject m_Instance = null;
	/**
	 * Maps each entry's transaction id, as HistoryManager files it, to the entry. commit() writes
	 * its index from the entries' own keys.
	 */
	protected PFA_HistoryEntryHashtable m_Contents = new PFA_HistoryEntryHashtable();

	//***********************************************************************************
	private PFA_HistoryEntryPersistentObject()
	{
		// Set before ReadData, whose entries register themselves with GetInstance().
		m_Instance = this;
		ReadData();
	}

	//***********************************************************************************
	public static PFA_HistoryEntryPersistentObject GetInstance()
	{
		// Later calls return the same instance, so the file is read here only once; getContents is
		// the way to reread it.
		if( m_Instance == null )
		{
			m_Instance = new PFA_HistoryEntryPersistentObject();
		}

		return (m_Instance);
	}

	//***********************************************************************************
	protected boolean ReadData()
	{		
		// Mode 0 is Context.MODE_PRIVATE, and the file name is the decimal text of GetKey().
		m_SharedData = TaldeZaAndroidActivity.GetInstance().getSharedPreferences(String.valueOf(GetKey()), 0);

		long num_keys = 0;
		// A missing count reads as 0, so an empty preferences file loads no entries.
		num_keys = m_SharedData.getLong("NumEntrys", num_keys);
		for( long i = 0; i < num_keys; i++ )
		{
			Long entry_key = 0L;
			entry_key = m_SharedData.getLong(Long.valueOf(i).toString(), entry_key);

			PFA_HistoryEntry entry = (PFA_HistoryEntry)TypeFactory.GetInstance().GetHistoryEntry(entry_key);
			entry.ReadData();

			// SetEntry files the entry by its transaction id rather than by entry_key, and drops
			// entries that have none.
			SetEntry( entry_key, entry );
		}
		return false;
	}

	//***********************************************************************************
	public void commit()
	{
		m_SharedData = TaldeZaAndroidActivity.GetInstance().getSharedPreferences(String.valueOf(GetKey()), 0);
		SharedPreferences.Editor editor = m_SharedData.edit();
		// The count is the table size, which can be lower than the count read, since entries
		// without a transaction id were never stored and entries sharing an id share one slot.
		editor.putLong("NumEntrys", m_Contents.size());

		long i = 0;
		for( Enumeration<String> k = m_Contents.keys(); k.hasMoreElements(); )
		{
			String key = k.nextElement();
			PFA_HistoryEntry entry = (PFA_HistoryEntry)m_Contents.get( new String(key) );
			// Slots are renumbered 0 to size-1 in the table's enumeration order; slots left over
			// from a larger earlier index stay in the file but lie past the new count and are
			// never read.
			editor.putLong(Long.valueOf(i++).toString(), entry.GetKey());
			entry.commit();
		}
		// The index is written only after every entry has committed its own data.
		editor.commit();
	}

	//***********************************************************************************
	public PFA_HistoryEntryHashtable getContents()
	{
		// Clearing first means entries dropped from the file since the last load also leave the
		// table.
		m_Contents.clear();
		
		m_SharedData = TaldeZaAndroidActivity.GetInstance().getSharedPreferences(String.valueOf(GetKey()), 0);

		Long num_keys = 0L;
		num_keys = m_SharedData.getLong("NumEntrys", num_keys);

		long index = 0;
		for( int i = 0; i < num_keys; i++ )
		{
			Long entry_key = 0L;
			// Unlike ReadData, a missing slot falls back to its own position, so a missing slot 3
			// gives entry key 3.
			entry_key = m_SharedData.getLong(Long.valueOf(index++).toString(), i);

			PFA_HistoryEntry entry = (PFA_HistoryEntry)TypeFactory.GetInstance().GetHistoryEntry(entry_key);
			
			entry.ReadData();

			// SetEntry leaves entries with no transaction id out of the map.
			SetEntry( entry_key, entry );
		}
		return m_Contents;
	}

	//***********************************************************************************
	public void setContents(ControlledAccess controlledAccess)
	{
		// Replaces the table outright; the cast throws ClassCastException if the data is another
		// type, and nothing is written until commit.
		m_Contents = (PFA_HistoryEntryHashtable)controlledAccess.GetData();
	}

	//***********************************************************************************
	public long GetKey()
	{
		return PersistentData.HISTORY_KEY;
	}

	//***********************************************************************************
	//Add an entry to the contents
	void SetEntry(Long key, PFA_HistoryEntry entry )
	{
		// The null check uses getTransIdStr(), but the key is read straight from the entry's
		// m_Contents under "transIdStr"; a second entry with the same id replaces the first.
		if( entry.getTransIdStr() != null )
		{		
			// Keyed by the stored transaction id, the key HistoryManager files the entry under.
			m_Contents.put(entry.m_Contents.get("transIdStr"), entry);
		}
	}
	
	//***********************************************************************************
	//Destroy all data stored within this object
	public void DestroyAllContents()
	{
		SharedPreferences.Editor editor = m_SharedData.edit();
		Long num_keys = 0L;
		num_keys = m_SharedData.getLong("NumEntrys", num_keys);
		TypeFactory tf = TypeFactory.GetInstance();
		long index = 0;
		// Each indexed entry is rebuilt from its key and destroys its own data before the index
		// itself is dropped.
		for( int i = 0; i < num_keys; i++ )
		{			
			Long entry_key = 0L;
			entry_key = m_SharedData.getLong(Long.valueOf(index++).toString(), i);
			PFA_HistoryEntry entry = (PFA_HistoryEntry)tf.GetHistoryEntry(entry_key);
			entry.DestroyAllContents();
		}
		m_Contents.clear();
		// The old table is cleared before being replaced, so a caller still holding it from
		// getContents sees it empty.
		m_Contents = new PFA_HistoryEntryHashtable();
		
		// clear() removes every key in this preferences file, the count and the slots alike.
		editor.clear();
		editor.commit();
	}
	
	
}
