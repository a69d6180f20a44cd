/*
 * Converts between formatted date strings and epoch milliseconds, and counts the days between two
 * formatted dates. Each call builds its own SimpleDateFormat, so no formatter state is shared, and
 * parse failures in getTimeLong and calcDaysLeft are swallowed and return 0.
 */
package com.telsarix.mobilecommon.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeCheckUtil {
	static public long getTimeLong(String aFormat,String stringTime)
	{
		// Stays 0 when parsing fails, the same value as the epoch instant.
		long timeToLong = 0;
		try
		{
			DateFormat formatter = new SimpleDateFormat(aFormat);
			Date date = formatter.parse(stringTime);
			timeToLong = date.getTime();
			
		}catch(Exception e)
		{
			
		}
		return timeToLong;
	}
	static public String getStringDateTime(String aFormat, long aTime){
		
		SimpleDateFormat sdf = new SimpleDateFormat(aFormat);
		
		String time = sdf.format(new Date(aTime));
		
		return time;
	}
	/**
     * This function calculates how many days remaining on the validated date.
     * @param dateFormat is format of the date strings.
     * @param endDay is string of target date.
     * @param crtDay is string of basic date that compare.
     * @return value of remaining days 
     */
    static public int calcDaysLeft(String dateFormat, String endDay,String crtDay)
    {
    	int resultCount =0;

    	Calendar endCal = Calendar.getInstance();
    	Calendar crtCal = Calendar.getInstance();

    	try{
    		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
    		endCal.setTime(formatter.parse(endDay));
    		crtCal.setTime(formatter.parse(crtDay));

    		// Starting at -1 counts days until endDay. For example, crtDay Jan 1 and endDay Jan 3
    		// run the loop three times, giving 2. If crtDay is already after endDay, the loop
    		// never runs and -1 is returned.
    		int count = -1;
    		while(!crtCal.after(endCal)){
    			count++;
				crtCal.add(Calendar.DATE, 1);
    		}
    		resultCount = count;
    	}
    	catch(Exception e){
    		// check date fomat
    	}
        return resultCount;
    }
}
