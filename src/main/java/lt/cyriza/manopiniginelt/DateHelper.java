/*
 * Builds date strings in YYYY-MM-DD form for the current and previous month and year, and for any
 * given month, plus the current month's name in the app's locale. Some methods use values fixed
 * once from a shared Calendar; others build a fresh Calendar on each call.
 */
package lt.cyriza.manopiniginelt;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class DateHelper {

	/**
	 * These values are read once when the class loads; methods using them report that date, while
	 * methods creating their own Calendar read the clock on every call.
	 */
	private static final Calendar c = Calendar.getInstance();
	private static final int year = c.get(Calendar.YEAR);
	/**
	 * Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
	 */
	private static final int month = c.get(Calendar.MONTH)+1;
	private static final int day = c.get(Calendar.DAY_OF_MONTH);
	private static final int lastday = c.getActualMaximum(Calendar.DAY_OF_MONTH);

	// returns string type YYYY-MM-DD period types
	public static String monthsFirstDay(){

		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append("-");
		// Pads months to two digits: 3 gives "03" and 11 stays "11".
		if (month<10) {
			sb.append("0" + month);
				}
		if (month>9) {
			sb.append(month);
				}
		sb.append("-01");

		return sb.toString();
	}

	public static String monthsLastDay(){

		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append("-");
		if (month<10) {
			sb.append("0" + month);
		        }
		if (month>9) {
			sb.append(month);
		        }
		// The last day is at least 28, so it needs no padding.
		sb.append("-" + lastday);

		return sb.toString();
	}

	public static String lastMonthsFirstDay(){
		StringBuilder sb = new StringBuilder();
		Calendar c = Calendar.getInstance();
		// Subtracting a month also moves the year back, so in January the result falls in December
		// of the previous year.
		c.add(Calendar.MONTH,-1);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH)+ 1;
		sb.append(year);
		sb.append("-");

		if (month<10) {
			sb.append("0" + month);
		        }
		if (month>9) {
			sb.append(month);
		        }
		sb.append("-01");

		return sb.toString();
	}

	public static String lastMonthsLastDay(){
		StringBuilder sb = new StringBuilder();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH,-1);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH)+ 1;
		int lastDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		sb.append(year);
		sb.append("-");
		if (month<10) {
			sb.append("0" + month);
		        }
		if (month>9) {
			sb.append(month);
		        }
		sb.append("-" + lastDay);

		return sb.toString();
	}

	public static String currentYear(){
		return "" + year;
	}

	public static String yearsFirstDay(){

		return year + "-01-01";
	}

	public static String yearsLastDay(){

		return year + "-12-31";
	}

	public static String lastYearsFirstDay(){
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR,-1);
		int year = c.get(Calendar.YEAR);

		return year + "-01-01";
	}

	public static String lastYearsLastDay(){
		Calendar c = Calendar.getInstance();

		c.add(Calendar.YEAR,-1);
		int year = c.get(Calendar.YEAR);

		return year + "-12-31";
	}

	/**
	 * Pads both month and day, so March 5 gives "-03-05".
	 */
	public static String todayIS(){
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append("-");
		if (month<10) {
			sb.append("0" + month);
		}
		if (month>9) {
			sb.append(month);
		}
		sb.append("-");

		if (day<10) {
			sb.append("0" + day);
		}
		if (day>9) {
			sb.append(day);
		}

		return sb.toString();
	}


	/**
	 * monthx is zero-based like Calendar.MONTH: 0 gives "-01-01"; the value is not range-checked,
	 * so 12 yields month "13".
	 */
	public static String monthStart(int monthx, int yearx){


		StringBuilder sb = new StringBuilder();
		sb.append(yearx);
		sb.append("-");
		if (monthx+1<10) {
			sb.append("0" + (monthx+1));
			}
		if (monthx+1>9){
			sb.append(monthx+1);
			}
		sb.append("-01");

		return sb.toString();
	}


	public static String monthEnd(int monthx, int yearx){


		StringBuilder sb = new StringBuilder();
		Calendar c = Calendar.getInstance();

		c.set(Calendar.YEAR, yearx);
		c.set(Calendar.MONTH, 0);
		// Starting on January 31 and adding months lets Calendar clamp the day, e.g. monthx 1
		// lands on the last day of February; values above 11 roll into later years.
		c.set(Calendar.DAY_OF_MONTH, 31);
		c.add(Calendar.MONTH,monthx);

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH)+ 1;
		int lastDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		sb.append(year);
		sb.append("-");
		if (month<10) {
			sb.append("0" + month);
			}
		if (month>9) {
			sb.append(month);
			}
		sb.append("-" + lastDay);

		return sb.toString();
	}
	
	/**
	 * Formats the class-load Calendar with the standalone full month pattern "LLLL" in the locale
	 * of the app's configuration.
	 */
	public static String monthName(Context mContext){
	     Locale current = mContext.getResources().getConfiguration().locale;
	     SimpleDateFormat format = new SimpleDateFormat("LLLL", current);
	     return format.format(c.getTime());		
	}

}
