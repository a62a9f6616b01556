/*
 * Holds a public mutable int id, which stays 0 when the no-argument constructor is used.
 */
package com.taldeza.lib.abstracted.util;

public class ID
{
	public int id;

	public ID()
	{
	}

	public ID(int id)
	{
		this.id = id;
	}
}
