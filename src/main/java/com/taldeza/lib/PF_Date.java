/*
 * Abstract GregorianCalendar subclass that asks subclasses for date and time parts; its hashtable
 * put and get methods do nothing, and lessThan returns false.
 */
package com.taldeza.lib;

import java.util.GregorianCalendar;

public abstract class PF_Date extends GregorianCalendar {
	
	abstract public int getDay();
	abstract public int getMonth();
	abstract public int getYear();
	abstract public int getHours();
	abstract public int getMinutes();
	abstract public int getSeconds();

	public void put(PFHashtable<String, String> h)
	{
	}
	
	public void get(PFHashtable<String, String> h)
	{
	}
	
	public boolean lessThan(PF_Date l)
	{
		return false;
	}
	
}
