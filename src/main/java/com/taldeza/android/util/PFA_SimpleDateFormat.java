package com.taldeza.android.util;

import com.taldeza.lib.PF_Date;
import com.taldeza.lib.abstracted.util.SimpleDateFormat;

/**
 * Current version only handles the simplest case of the date layout.
 */
public class PFA_SimpleDateFormat extends SimpleDateFormat
{
	//***********************************************************************************
	public PFA_SimpleDateFormat( String pattern )
	{
		super( pattern );
	}

	//***********************************************************************************
	@Override
	public String formatLocal( PF_Date inDate )
	{
		String dateString = new String();
		
		// The only format produced is YYYY-MM-DD HH:mm; the pattern is not used.
		
		// YEAR
		Integer formattedYear = inDate.getYear();
		// Year digits are copied as is, with no padding.
		String yearString = formattedYear.toString();
		for( int i = 0; i < yearString.length(); i++ )
		{
			dateString = dateString + yearString.charAt(i);
		}
		
		// Add -
		dateString = dateString + '-';
		
		// MONTH (zero-based in PF_Date)
		Integer formattedMonth = inDate.getMonth()+1;
		// Month, day, hour and minute are padded to two digits: getMonth() 2 gives "03".
		if( formattedMonth < 10 )
		{
			dateString = dateString + '0';
			
		}
		String monthString = formattedMonth.toString();
		for( int i = 0; i < monthString.length(); i++ )
		{
			dateString = dateString + monthString.charAt(i);
		}
		
		// Add -
		dateString = dateString + '-';
		
		// DAY
		Integer formattedDay = inDate.getDay();
		// Day 5 gives "05".
		if( formattedDay < 10 )
		{
			dateString = dateString + '0';
			
		}
		String dayString = formattedDay.toString();
		for( int i = 0; i < dayString.length(); i++ )
		{
			dateString = dateString + dayString.charAt(i);
		}
		
		// Add space
		dateString = dateString + " ";		
		
		// HOUR
		Integer formattedHours = inDate.getHours();
		// Hour 9 gives "09".
		if( formattedHours < 10 )
		{
			dateString = dateString + '0';
			
		}
		String hourString = formattedHours.toString();
		for( int i = 0; i < hourString.length(); i++ )
		{
			dateString = dateString + hourString.charAt(i);
		}

		// Add :
		dateString = dateString + ':';		
		
		// MINUTE
		Integer formattedMinutes = inDate.getMinutes();
		if( formattedMinutes < 10 )
		{
			dateString = dateString + '0';
			
		}
		String minuteString = formattedMinutes.toString();
		for( int i = 0; i < minuteString.length(); i++ )
		{
			dateString = dateString + minuteString.charAt(i);
		}
		
		
		
		return( dateString );
	}

}
