/*
 * Contract for an incremental digest that is fed byte ranges and then read with getDigestLength
 * and getDigest.
 */
package com.taldeza.lib.abstracted.util;

public interface MD5Digest
{
	public void update(byte[] msg, int start, int length);
	public int getDigestLength();
	public byte[] getDigest(int i, boolean bp);
}
