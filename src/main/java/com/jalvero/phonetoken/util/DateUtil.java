/*
 * Formats the current time as "yy/MM/dd HH:mm:ss" text and parses such text back into epoch
 * seconds.
 */
package com.jalvero.phonetoken.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	 /**
	  * Replaced with a new instance on every call of either method, so no call reuses another's
	  * formatter.
	  */
	 private static SimpleDateFormat formatter = null;
	
	/*
	 * 将时间字符串解析为秒
	 */
	
	public static long parseToSeconds(String timeString){
		 formatter = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
		 Date curDate = new Date();
		 try {
			curDate = formatter.parse(timeString);
			long timeOf = curDate.getTime();
			String str = Long.toString(timeOf);
		    // Dropping the last three digits of the millisecond count divides a positive value by
		    // 1000, e.g. "1700000000000" becomes 1700000000.
		    str = str.substring(0,str.length() - 3);
		    timeOf = Long.parseLong(str);
			return timeOf;
		} catch (ParseException e) {
			e.printStackTrace();
			// not in the pattern: the current time, which curDate still holds
			return curDate.getTime() / 1000;
		}
		
	}
	public static String getCurrentTime() {
		Date curDate = new Date();
		formatter = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
		return formatter.format(curDate);
	}
}
