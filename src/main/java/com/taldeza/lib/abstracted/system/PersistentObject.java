/*
 * Contract for a stored object identified by a long key. Its contents are set through
 * ControlledAccess, read back as a PFHashtable and saved with commit.
 */
package com.taldeza.lib.abstracted.system;

import com.taldeza.lib.PFHashtable;

public interface PersistentObject
{
	public void commit();
	public void DestroyAllContents();
	public void setContents(ControlledAccess contents);
	public PFHashtable getContents();
	public long GetKey();
}
