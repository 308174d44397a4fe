/*
 * Date and time helpers built on SimpleDateFormat and Calendar in the device's default time zone.
 * getLeftTimeFormatedStrings splits a millisecond duration into zero-padded day, hour, minute,
 * second and millisecond strings; getDate returns today as yyyy-MM-dd; getDate7 lists the seven
 * days centred on today; getData6 pads a short list of yyyy-MM-dd strings forward to seven days
 * and reformats them as MM-dd. The methods share no state, and formatters are created inside each
 * call.
 */
package com.torsavik.cosmetology.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {
	
	/**
	 * Returns {day, hour, minute, second, millisecond}; for example 90061001 ms gives
	 * {"01","01","01","01","001"}, and zero or negative input returns the all-zero defaults.
	 */
	public static String[] getLeftTimeFormatedStrings(long time) {
		String tempDay = "00";
		String tempHours = "00";
		String tempMinutes = "00";
		String tempSeconds = "00";
		String tempMs = "000";
		
		// Each unit is taken by remainder and the rest carried upward by division: milliseconds by
		// 1000, seconds and minutes by 60, hours by 24.
		if(time > 0){
			// 得到毫秒数
			long m = time % 1000;
			// 进一步转化： 00天00小时00分00秒
			if(m >= 100){
				// Milliseconds are padded to three digits, so 45 becomes "045" and 7 becomes
				// "007".
				tempMs = String.valueOf(m);
			}else if(m >= 10 && m < 100){
				tempMs = String.valueOf("0"+m);
			}else{
				tempMs = String.valueOf("00"+m);
			}
			long n = time / 1000;
			long s = n % 60;
			if(s < 10){
				tempSeconds = String.valueOf("0" + s);
			}else{
				tempSeconds = String.valueOf(s);
			}
			n = n / 60;
			long fen = n % 60;
			if(fen < 10){
				tempMinutes = String.valueOf("0" + fen);
			}else{
				tempMinutes = String.valueOf(fen);
			}
			n = n / 60;
			long h = n % 24; if(h < 10){
				tempHours = String.valueOf("0" + h);
			}else{
				tempHours = String.valueOf(h);
			}
			// Days are not capped at 24-hour wraparound, so 100 or more days give three or more
			// digits.
			long day = n / 24; if(day < 10){
				tempDay = String.valueOf("0" + day);
			}else{
				tempDay = String.valueOf(day);
			}
		}
		return new String[]{tempDay, tempHours, tempMinutes, tempSeconds, tempMs};
	}

    /***
     * 不足7个日期时向后逐日补齐，并转换为MM-dd格式
     * @param data
     * @return
     */
    public static List<String> getData6(List<String> data) {
        // A list with seven or more entries comes back as given, still in yyyy-MM-dd rather than
        // MM-dd.
        if (data.size() >= 7) {
            return data;
        }
        //原始默认字符串
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
        //要传如的格式
        SimpleDateFormat sdfOutput = new SimpleDateFormat("MM-dd");
        List<String> allDates = new ArrayList<>();
        List<String> formatted = new ArrayList<>();
        for (String day : data) {
            allDates.add(day);
        }
        try {
            // Padding counts forward from the last entry only; an empty list makes this call
            // throw, and the catch below then returns an empty list.
            Date date = sdfInput.parse(data.get(data.size() - 1));

            // Adds 7 minus size days: with 5 entries i runs 1 and 2, appending last+1 and last+2
            // for seven in total.
            for (int i = 1; i < 8 - data.size(); i++) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Calendar is lenient by default, so a day past the month's end rolls into the
                // next month, for example the 31st plus one becomes the 1st.
                c.set(Calendar.DATE, c.get(Calendar.DATE) + i);
                Date parse = sdfInput.parse(sdfInput.format(c.getTime()));
                allDates.add(sdfInput.format(parse));
            }
            // A second pass reformats every entry, original and added, from yyyy-MM-dd to MM-dd.
            for (String str : allDates) {
                Date entryDate = sdfInput.parse(str);
                Calendar c = Calendar.getInstance();
                c.setTime(entryDate);
                Date parse = sdfInput.parse(sdfInput.format(c.getTime()));
                formatted.add(sdfOutput.format(parse));
            }
        } catch (Exception e) {
            // After a parse failure the method returns whatever was reformatted before it,
            // possibly nothing.
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Today's date in the default time zone as yyyy-MM-dd.
     */
    public static String getDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date());// new Date()为获取当前系统时间
    }


    public static List<String> getDate7() {
        //要传如的格式
        SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd");
        List<String> dates = new ArrayList<String>();
        // This loop adds today minus 3 through today (i = 3, 2, 1, 0); the next adds today plus 1
        // to plus 3, giving seven dates in ascending order.
        for (int i = 3; i >= 0; i--) {
            Date date = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.set(Calendar.DATE, c.get(Calendar.DATE) - i);
            Date parse = null;
            try {
                // Formatting then parsing drops the time of day; only the formatted text is kept
                // in the list.
                parse = sdfOutput.parse(sdfOutput.format(c.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dates.add(sdfOutput.format(parse));
        }
        for (int j =1; j < 4; j++) {
            Date date = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.set(Calendar.DATE, c.get(Calendar.DATE) + j);
            Date parse = null;
            try {
                parse = sdfOutput.parse(sdfOutput.format(c.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dates.add(sdfOutput.format(parse));
        }
        return dates;
    }
}
