/*
 * Formats and compares dates for display: most methods parse a "yyyy-MM-dd HH:mm" string through
 * StringToDate, load it into a default-locale Calendar and pick out weekday, part of day, clock
 * time, day or month as text, padding single digits with a leading zero. Most string-taking
 * methods swallow a failed parse and return an empty string or zero instead of an error.
 * insertTime keeps a static timestamp shared by every instance, so its result depends on earlier
 * calls from anywhere in the app. YEAR_FORMAT is read from application resources when the class is
 * initialised.
 */
package com.teldaza.interlife.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateConvert {
	public static Date oldDate = null;
	/**
	 * Runs during class initialisation, so MyApplication.getInstance() must already return the
	 * application object before anything first touches DateConvert.
	 */
	private static String YEAR_FORMAT = MyApplication.getInstance().getString(
			R.string.year_format);
	private String format = "yyyy-MM-dd HH:mm"; // 需要转换的格式yyyy-MM-dd HH:mm

	/**
	 * 新建 8分钟以后返回true
	 * 
	 * @return
	 */
	public boolean insertTime() {
		// 当第一次时
		boolean flag = true;// 设置默认值为true
		// The very first call only records the current time and returns true; later calls return
		// true and move the mark only once at least 8 whole minutes have passed since it. Example:
		// true at the first call, false 7 minutes later with oldDate left unchanged, then true
		// again at 8 minutes after the first call.
		if (oldDate == null) {
			oldDate = new Date();
		} else {

			int count = intervalMinutes(oldDate);
			if (count < 8) {
				flag = false;
			} else {
				oldDate = new Date();
			}
		}

		return flag;
	}

	/**
	 * @Name getIntervalMinutes
	 * @Description 在系统时间和参数时间之间相差的分钟数
	 * @param oldDate
	 *            传入时间
	 * @return
	 */
	public int intervalMinutes(Date oldDate) {
		long end = oldDate.getTime();// long型
		Date cDate = new Date();
		long begin = cDate.getTime();

		// Integer division truncates toward zero: a gap of 479,999 ms gives 7, not 8, and a date
		// in the future gives zero or a negative count.
		int minutes = (int) ((begin - end) / (1000 * 60));// 分钟
		return minutes;
	}

	/**
	 * str格式应为"yyyyMMddHHmmss"
	 * 
	 * @param date
	 *            "yyyy-MM-dd HH:mm:ss"
	 * @return diff
	 */
	public int intervalDays(String date) {
		int diff = 0;
		try {
			// diff表示时间差的天数
			Date sDate = StringToDate(date.trim());
			Calendar cs = Calendar.getInstance();
			cs.setTime(sDate);
			Date eDate = new Date();
			Calendar ce = Calendar.getInstance();
			ce.setTime(eDate);
			// Swapping puts the earlier calendar first, so the count comes out the same whichever
			// side of now the date falls.
			if (cs.after(ce)) {
				Calendar tc = cs;
				cs = ce;
				ce = tc;
			}
			diff = ce.get(Calendar.DAY_OF_YEAR) - cs.get(Calendar.DAY_OF_YEAR);
			int sy = cs.get(Calendar.YEAR);
			int ey = ce.get(Calendar.YEAR);
			// Across years, the full length of each year from the start year up to the one before
			// the end year is added. Example: start on day 364 of a 365-day year, end on day 2 of
			// the next year: 2 − 364 = −362, plus 365 gives 3.
			if (sy != ey) {
				cs = (Calendar) cs.clone();
				do {
					diff += cs.getActualMaximum(Calendar.DAY_OF_YEAR);
					cs.add(Calendar.YEAR, 1);
				} while (cs.get(Calendar.YEAR) != ey);
			}
		} catch (Exception e) {
		}
		return diff;
	}

	/**
	 * Both times are cut back to local midnight before subtracting, so the count is in calendar
	 * days: 23:50 to 00:10 on the next day gives 1, two times on the same day give 0, and an
	 * endDate before startDate gives a negative count.
	 */
	public int getGapCount(Date startDate, Date endDate) {
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDate);
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDate);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (1000 * 60 * 60 * 24));
	}

	public String getWeek(int week) {
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 maps
		// Sunday to case 0; a value outside 1–7 matches no case and returns just "周".
		int detailWeek = week - 1;
		String weekDetails = "";
		switch (detailWeek) {
		case 0:
			weekDetails = "日";
			break;
		case 1:
			weekDetails = "一";
			break;
		case 2:
			weekDetails = "二";
			break;
		case 3:
			weekDetails = "三";
			break;
		case 4:
			weekDetails = "四";
			break;
		case 5:
			weekDetails = "五";
			break;
		case 6:
			weekDetails = "六";
			break;
		}
		return "周" + weekDetails;
	}

	/**
	 * @Description:星期几
	 * @param date
	 * @return
	 */
	public String getWeekDetails(String date) {
		String resultTime = "";
		try {
			// Only the empty string is turned away here; a string that fails to parse ends in the
			// catch, which leaves "".
			if (!"".equals(date)) {
				Date resultDate = StringToDate(date);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(resultDate);
				int week = calendar.get(Calendar.DAY_OF_WEEK);
				resultTime = getWeek(week);
			} else {
				resultTime = "";
			}
		} catch (Exception e) {
		}
		return resultTime;
	}

	/**
	 * @Description:凌晨等时间段
	 * @param date
	 * @return
	 */

	public String getTimeBucket(String date) {
		String resultTime = "";
		try {
			String[] results = { "凌晨 ", "早上", "下午", "晚上" };
			Date resultDate = StringToDate(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(resultDate);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// HOUR_OF_DAY is 0–23, so the index is always 0–3, each bucket covering six hours:
			// 0–5, 6–11, 12–17 and 18–23, e.g. hour 14 / 6 = 2 selects "下午".
			int index = hour / 6;
			resultTime = results[index];
		} catch (Exception e) {
		}
		return resultTime;
	}

	/**
	 * 获取/时：分/AMPM string
	 * 
	 * @return
	 */
	public String getActivityTimeDetails(String date) {
		String resultTime = null;
		try {
			resultTime = "";
			// A string that fails to parse gives a null Date; setTime then throws and the catch
			// returns the "" set just above.
			if (!"".equals(date)) {
				Date resultDate = StringToDate(date);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(resultDate);
				// 12-hour value with an AM/PM suffix, e.g. 02:05PM.
				int hour = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
				int minute = calendar.get(Calendar.MINUTE);

				String AMPM = "";
				// AM_PM（上、下午）
				if (calendar.get(Calendar.AM_PM) == 0) {
					AMPM = "AM";
				} else {
					AMPM = "PM";
				}
				String hourStr;
				String minuteStr;
				if (hour < 10) {
					hourStr = String.valueOf("0" + hour);
				} else {
					hourStr = String.valueOf(hour);
				}
				if (minute < 10) {
					minuteStr = String.valueOf("0" + minute);
				} else {
					minuteStr = String.valueOf(minute);
				}
				resultTime = hourStr + ":" + minuteStr + AMPM;
			}
		} catch (Exception e) {
		}
		return resultTime;
	}

	/**
	 * @Description:得到/时：分
	 * @param date
	 * @return
	 */
	public String getTimeDetails(String date) {
		String resultTime = null;
		try {
			resultTime = "";
			if (!"".equals(date)) {
				Date resultDate = StringToDate(date);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(resultDate);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);

				String hourStr;
				String minuteStr;
				if (hour < 10) {
					hourStr = String.valueOf("0" + hour);
				} else {
					hourStr = String.valueOf(hour);
				}
				if (minute < 10) {
					minuteStr = String.valueOf("0" + minute);
				} else {
					minuteStr = String.valueOf(minute);
				}
				resultTime = hourStr + ":" + minuteStr;
			}
		} catch (Exception e) {
		}
		return resultTime;
	}

	/**
	 * Gives the same HH:mm text as the String overload, for an already-parsed Date; a null Date
	 * gives "".
	 */
	public String getTimeDetails(Date resultDate) {
		String resultTime = null;
		try {
			resultTime = "";
			if (resultDate != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(resultDate);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);

				String hourStr;
				String minuteStr;
				if (hour < 10) {
					hourStr = String.valueOf("0" + hour);
				} else {
					hourStr = String.valueOf(hour);
				}
				if (minute < 10) {
					minuteStr = String.valueOf("0" + minute);
				} else {
					minuteStr = String.valueOf(minute);
				}
				resultTime = hourStr + ":" + minuteStr;
			}
		} catch (Exception e) {
		}
		return resultTime;
	}

	/**
	 * 获取日期
	 * 
	 * @param date
	 * @return
	 */
	public String getMarkDetails(String date) {
		String resultTime = null;
		try {
			resultTime = "";
			if (!"".equals(date)) {
				Date resultDate = StringToDate(date);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(resultDate);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				if (day < 10) {
					resultTime = String.valueOf("0" + day);
				} else {
					resultTime = String.valueOf(day);
				}
			}
		} catch (Exception e) {
		}
		return resultTime;
	}

	/**
	 * @Description:获取 月-日
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public String getMarkDetailsByDate(Date date) {
		String resultTime = "";
		if (date != null) {
			// Both fields are zero-padded, so month 3, day 5 gives "03-05".
			SimpleDateFormat matter = new SimpleDateFormat("MM-dd");
			resultTime = matter.format(date);
		}
		return resultTime;
	}

	/**
	 * Date --> YEAR_FORMAT string
	 * 
	 * @param date
	 * @return string
	 */
	@SuppressLint("SimpleDateFormat")
	public String getDetailByDate(Date date) {
		String resultTime = "";
		if (date != null) {
			// A new formatter is built on each call from the resource pattern and formats with the
			// default locale.
			SimpleDateFormat matter = new SimpleDateFormat(YEAR_FORMAT);
			resultTime = matter.format(date);
		}
		return resultTime;
	}

	public String getMonthChina(String date) {
		String monthChina;
		// getMonthDetails returns e.g. "03月"; stripping 月 leaves "03", which Integer.valueOf reads
		// as 3 and the switch turns into 三月. An empty result from a failed parse skips the switch
		// and yields "".
		String mon = getMonthDetails(date).replace("月", "");
		if (!TextUtils.isEmpty(mon)) {
			int month = Integer.valueOf(mon);
			switch (month) {
			case 1:
				monthChina = "一月";
				break;
			case 2:
				monthChina = "二月";
				break;
			case 3:
				monthChina = "三月";
				break;
			case 4:
				monthChina = "四月";
				break;
			case 5:
				monthChina = "五月";
				break;
			case 6:
				monthChina = "六月";
				break;
			case 7:
				monthChina = "七月";
				break;
			case 8:
				monthChina = "八月";
				break;
			case 9:
				monthChina = "九月";
				break;
			case 10:
				monthChina = "十月";
				break;
			case 11:
				monthChina = "十一月";
				break;
			case 12:
				monthChina = "十二月";
				break;
			default:
				monthChina = "";
				break;
			}
		} else {
			monthChina = "";
		}
		return monthChina;
	}

	/**
	 * @Description:获取月份
	 * @param date
	 * @return
	 */
	public String getMonthDetails(String date) {
		String resultTime = null;
		try {
			resultTime = "";
			if (!"".equals(date)) {
				Date resultDate = StringToDate(date);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(resultDate);
				// Calendar.MONTH counts from 0, hence the +1.
				int month = calendar.get(Calendar.MONTH) + 1;

				if (month < 10) {
					resultTime = String.valueOf("0" + month + "月");
				} else {
					resultTime = String.valueOf(month + "月");
				}
			}
		} catch (Exception e) {
		}
		return resultTime;
	}

	/**
	 * String --> Date, parsed with the "yyyy-MM-dd HH:mm" format
	 * 
	 * @param strTime
	 *            yyyy-MM-dd HH:mm
	 */
	@SuppressLint("SimpleDateFormat")
	public Date StringToDate(String strTime) {
		// A fresh SimpleDateFormat per call means no formatter instance is shared between calls or
		// threads; every parse in this class goes through here and so uses the instance field
		// format.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date strtodate;
		try {
			strtodate = formatter.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
			// Callers get null rather than an exception; most of them pass it to Calendar.setTime
			// inside a try that swallows the resulting failure.
			strtodate = null;
		}

		return strtodate;
	}

	public boolean isSampleWeek(String date) {
		String weekDetails = getWeekDetails(date);
		boolean isSample = SampleWeek(date);
		// For a date falling on a Sunday the SampleWeek answer is inverted; on every other weekday
		// it is returned unchanged.
		if ("周日".equals(weekDetails)) {
			if (isSample) {
				isSample = false;
			} else {
				isSample = true;
			}
		}
		return isSample;
	}

	/**
	 * @Description:这周是不是和date同一周
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean SampleWeek(String date) {
		// 返回布尔值
		boolean flag = false;
		Date newDate = new Date();
		Date oldDate = StringToDate(date);
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTime(newDate);
		Calendar oldCalendar = Calendar.getInstance();
		// An unparsable date leaves oldDate null and setTime throws here; this method has no
		// catch, so the exception reaches the caller.
		oldCalendar.setTime(oldDate);
		// Dates in different years always count as different weeks; within a year WEEK_OF_YEAR
		// comes from the default-locale Calendar, so which day starts a week follows that locale.
		int subYear = newCalendar.get(Calendar.YEAR)
				- oldCalendar.get(Calendar.YEAR);
		if (subYear == 0) {
			// 同一年
			if (newCalendar.get(Calendar.WEEK_OF_YEAR) == oldCalendar
					.get(Calendar.WEEK_OF_YEAR)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * yyyyMMddHHmmss --> yyyy-MM-dd HH:mm:ss
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(String date) {
		String strTime;
		// Parses a compact 14-digit timestamp and rewrites it with dashes, a space and colons;
		// input that fails to parse returns null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		try {
			Date tm = sdf.parse(date);
			strTime = sdt.format(tm);

		} catch (ParseException e) {
			strTime = null;
			e.printStackTrace();
		}
		return strTime;
	}
}
