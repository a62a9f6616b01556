/*
 * Calendar-backed date for the shared PF_Date type, exposing its fields as plain ints and
 * comparing, serializing and labelling them. equals and IsSameDay compare field by field and stop
 * at the first mismatch. lessThan and greaterThan use Calendar ordering and need the argument to
 * be a PFA_Date. put and get round-trip six fields through a string hashtable, the form in which
 * history entries store dates.
 */
package com.taldeza.android.util;

import java.util.Calendar;

import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PF_Date;
import com.taldeza.lib.abstracted.util.DebugLog;
import com.taldeza.lib.abstracted.util.SimpleDateFormat;
import com.taldeza.lib.abstracted.util.TypeFactory;

public class PFA_Date extends PF_Date
{

	public int getYear() 
	{
		return this.get(Calendar.YEAR);
	}

	/**
	 * Zero-based like Calendar.MONTH: January is 0 and December is 11.
	 */
	public int getMonth() 
	{
		return this.get(Calendar.MONTH);
	}

	public int getDay() 
	{
		return this.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * 24-hour value, 0 to 23.
	 */
	public int getHours() 
	{
		return this.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinutes() 
	{
		return this.get(Calendar.MINUTE);
	}
	
	public int getSeconds() 
	{
		return this.get(Calendar.SECOND);
	}

	/**
	 * AM_PM is 0 for AM and 1 for PM, so any value above 0 means PM; e.g. 13:30 gives 1 and true.
	 */
	public boolean IsPM()
	{
		boolean result = false;
		int am_pm_field_num = this.get(java.util.Calendar.AM_PM);
		if(am_pm_field_num > 0)
			result = true;
		
		return result;
	}

	/**
	 * Matches down to the second only, so 10:00:00.100 equals 10:00:00.900. The PF_Date parameter
	 * makes this an overload, so code calling equals(Object) does not reach it.
	 */
	public boolean equals(PF_Date date)
	{
		boolean result = true;
		int year;
		int month;
		int day;
		int hours;
		int minutes;
		int seconds;
		
		// First test the year
		year = this.getYear();
		if( year != date.getYear() )
		{
			result = false;
		}
		else    // test the month
		{
			month = this.getMonth();
			if( month != date.getMonth() )
			{
				result = false;
			}
			else    // test the day
			{
				day = this.getDay();
				if( day != date.getDay() )
				{
					result = false;
				}
				else    // test hour
				{
					hours = this.getHours();
					if( hours != date.getHours() )
					{
						result = false;
					}
					else    // test minute
					{
						minutes = this.getMinutes();
						if( minutes != date.getMinutes() )
						{
							result = false;
						}
						else    // Compare Seconds
						{
							seconds = this.getSeconds();
							if( seconds != date.getSeconds() )
							{
								result = false;
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Only year, month and day of month are compared, so 23:59 and 00:00 on the same date match.
	 */
	public boolean IsSameDay(PF_Date date)
	{
		boolean result = true;
		int year;
		int month;
		int day;

		// First test the year
		year = this.getYear();
		if( year != date.getYear() )
		{
			result = false;
		}
		else    // test the month
		{
			month = this.getMonth();
			if( month != date.getMonth() )
			{
				result = false;
			}
			else    // test the day
			{
				day = this.getDay();
				if( day != date.getDay() )
				{
					result = false;
				}
			}
		}

		return result;
	}
	
	public boolean lessThan(PF_Date date)
	{
		// The cast throws ClassCastException for any other PF_Date type; before then compares full
		// instants, milliseconds included.
		PFA_Date java_date = (PFA_Date) date;
		return this.before(java_date);
	}

	public boolean greaterThan(PF_Date date)
	{
		PFA_Date java_date = (PFA_Date) date;
		return this.after(java_date);
	}
	
	/**
	 * Each field is stored as a decimal string under a fixed key; month stays zero-based, so March
	 * is stored as "2".
	 */
	public void put(PFHashtable<String, String> data)
	{
		data.put("year", String.valueOf(this.get(Calendar.YEAR)));
		data.put("month", String.valueOf(this.get(Calendar.MONTH)));
		data.put("day", String.valueOf(this.get(Calendar.DAY_OF_MONTH)));
		data.put("hour", String.valueOf(this.get(Calendar.HOUR_OF_DAY)));
		data.put("minutes", String.valueOf(this.get(Calendar.MINUTE)));
		data.put("seconds", String.valueOf(this.get(Calendar.SECOND)));
	}

	/**
	 * Inverse of put: all six keys must be present and numeric, or parseInt throws
	 * NumberFormatException. Milliseconds are left as they were.
	 */
	public void get(PFHashtable<String, String> data)
	{
		int year = Integer.parseInt(data.get("year"));
		this.set(Calendar.YEAR, year);
		int month = Integer.parseInt(data.get("month"));
		this.set(Calendar.MONTH, month);
		int day = Integer.parseInt(data.get("day"));
		this.set(Calendar.DAY_OF_MONTH, day);
		int hour = Integer.parseInt(data.get("hour"));
		this.set(Calendar.HOUR_OF_DAY, hour);
		int minute = Integer.parseInt(data.get("minutes"));
		this.set(Calendar.MINUTE, minute);
		int second = Integer.parseInt(data.get("seconds"));
		this.set(Calendar.SECOND, second);
	}
	
	/**
	 * Maps the zero-based month to a three-letter English label, e.g. 2 gives "Mar"; any other
	 * value returns null.
	 */
	public String GetMonthLabel()
	{
		String label = null;
		Integer month = this.get(Calendar.MONTH);
		
		switch(month)
		{
		case 0: label = "Jan"; break;
		case 1: label = "Feb"; break;
		case 2: label = "Mar"; break;
		case 3: label = "Apr"; break;
		case 4: label = "May"; break;
		case 5: label = "Jun"; break;
		case 6: label = "Jul"; break;
		case 7: label = "Aug"; break;
		case 8: label = "Sep"; break;
		case 9: label = "Oct"; break;
		case 10: label = "Nov"; break;
		case 11: label = "Dec"; break;
		}
		
		return label;
	}
	
	/**
	 * Formats the date as yyyy-MM-dd HH:mm through the shared factory's formatter, appends it to
	 * message, and logs the result under Filter.
	 */
	public void DebugPrint(String Filter, String message)
	{
		SimpleDateFormat s_f = TypeFactory.GetInstance().GetSimpleDateFormat("yyyy-MM-dd HH:mm");
		String date_str = s_f.formatLocal(this);
		DebugLog.Log(Filter, message +date_str);
	}

}
