/*
 * Contract for looking up and destroying persistent objects by their long key.
 */
package com.taldeza.lib.abstracted.system;

public interface PersistentStore
{
	public PersistentObject getPersistentObject(long key);
	public void destroyPersistentObject(long key);
}
