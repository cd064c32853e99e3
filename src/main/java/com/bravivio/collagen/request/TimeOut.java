/*
 * Builds a duration from year, month, day, hour, minute and second fields through chained setters
 * and converts it to whole seconds.
 */
package com.bravivio.collagen.request;

public class TimeOut {
	
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;

	private final static int SEC_IN_MINUTE = 60;		//60
	private final static int SEC_IN_HOUR = 60*60;		//3,600
	private final static int SEC_IN_DAY = 24*60*60;		//86,400
	/**
	 * A month counts as 30 days and a year as 12 such months, that is 360 days.
	 */
	private final static int SEC_IN_MONTH = 24*60*60*30;		//2,592,000
	private final static int SEC_IN_YEAR = 24*60*60*30*12;		//31,104,000
	
	public static TimeOut Create(){
		return new TimeOut();
	}
	
	public TimeOut setYear(int year) {
		this.year = year;
		return this;
	}
	
	public TimeOut setMonth(int month) {
		this.month = month;
		return this;
	}
	
	public TimeOut setDay(int day) {
		this.day = day;
		return this;
	}
	
	public TimeOut setHour(int hour) {
		this.hour = hour;
		return this;
	}
	
	public TimeOut setMinute(int minute) {
		this.minute = minute;
		return this;
	}

	public TimeOut setSecond(int second) {
		this.second = second;
		return this;
	}
	
	public TimeOut setEmpty(){
		year = 0;
		month = 0;
		day = 0;
		hour = 0;
		minute = 0;
		second = 0;
		return this;
	}

	/**
	 * Sums each field times its unit, so hour 1 and minute 30 give 3,600 + 1,800 = 5,400. Fields
	 * are not range-checked, and a total above Integer.MAX_VALUE (about 69 years) wraps.
	 */
	public int getTimeOutSec(){
		return year*SEC_IN_YEAR+month*SEC_IN_MONTH+day*SEC_IN_DAY+hour*SEC_IN_HOUR+minute*SEC_IN_MINUTE+second;
	}
	public int getYear() {
		return year;
	}
	public int getMonth() {
		return month;
	}
	public int getDay() {
		return day;
	}
	public int getHour() {
		return hour;
	}
	public int getMinute() {
		return minute;
	}
	public int getSecond() {
		return second;
	}
	
}
