/*
 * Adds an in-place date sort to the list of history entries.
 */
package com.taldeza.lib.manager;

import com.taldeza.lib.PF_Date;
import com.taldeza.lib.abstracted.util.SimpleSortingVector;
import com.taldeza.lib.abstracted.util.TypeFactory;

public class HistoryEntryList extends SimpleSortingVector<HistoryEntry>
{
	/**
	 * Copies the entries to an array and bubble-sorts it, each pass swapping neighbours whose
	 * first date is lessThan the second, so the greatest date ends first. The list is then
	 * refilled in that order.
	 */
	public void Sort(boolean sort_greater)
	{
		int i, j;
		
		int list_size = this.size();

		HistoryEntry[] array = new HistoryEntry[list_size];


		TypeFactory.GetInstance().GetSimpleDateFormat("yyyy-MMM-dd HH:mm");

		for(i = 0; i < list_size; ++i)
		{	
			HistoryEntry entry = this.get(i);
			array[i]=entry;
		}

		for(i = 0; i < list_size; ++i )
		{
			for( j = 1; j < (list_size - i); ++j )
			{
				PF_Date date_0 = array[j - 1].getDateTime();
				PF_Date date_1 = array[j].getDateTime();
								
				if(date_0.lessThan(date_1))
				{
					final HistoryEntry temp = array[j - 1];
					array[j - 1]=array[j];
					array[j]=temp;
				}
			}
		}
		
		this.clear();
		for(i = 0; i < list_size; ++i)
		{
			this.add(array[i]);
		}	
	}
}
