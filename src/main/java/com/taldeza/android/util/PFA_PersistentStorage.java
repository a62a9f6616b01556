/*
 * Hands out one PersistentObject per key, caching each object the type factory makes so that later
 * requests for the same key return the same instance.
 */
package com.taldeza.android.util;

import com.taldeza.lib.abstracted.system.PersistentObject;
import com.taldeza.lib.abstracted.system.PersistentStore;

import java.util.Vector;

public class PFA_PersistentStorage implements PersistentStore
{
	//***********************************************************************************
	private static PFA_PersistentStorage m_Instance;
	
	//***********************************************************************************
	private static Vector<PersistentObject> m_PersistentObjects;
	
	//***********************************************************************************
	/**
	 * Constructor for creating persistent storage
	 */
	PFA_PersistentStorage()
	{
		// The list is static but rebuilt here, so a second construction would drop every cached
		// object.
		m_PersistentObjects = new Vector<PersistentObject>();
	}
	
	//***********************************************************************************
	public static PFA_PersistentStorage GetInstance()
	{
		if( m_Instance == null )
		{
			m_Instance = new PFA_PersistentStorage();
		}
		
		return(m_Instance);
	}
	
	//***********************************************************************************
	@Override
	public void destroyPersistentObject(long key)
	{
		
		
	}

	//***********************************************************************************
	@Override
	public PersistentObject getPersistentObject(long key)
	{
		// A linear scan comparing each cached object's own GetKey with the requested key.
		for( int i = 0; i < m_PersistentObjects.size(); i++ )
		{
			PersistentObject o = m_PersistentObjects.get(i);
			if( o.GetKey() == key )
			{
				return(o);
			}
		}
	
		// On a miss the factory's object is cached as is; if its GetKey differs from key, later
		// lookups will not find it and each miss adds another.
		PersistentObject o = PFA_TypeFactory.GetInstance().GetPersistentObject(key);
		m_PersistentObjects.add( o );
		return(o);
	}

}
