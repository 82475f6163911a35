/*
 * Marks one calendar date with whether it has a route and an int flag for falling within 90 days.
 */
package com.bj.jhwlkj.ytzc.entity;

public class RouteCalendarEntity {
	
	private String calendarDate;
	
	private boolean isHaveRoute;
	
	private int isIncludeIn90Days = 0; //是否在90天内
	
	/**
	 * The defaults give an empty date string rather than null, no route, and flag 0; the field
	 * initializer already sets the flag to 0, so both agree.
	 */
	public RouteCalendarEntity(){
		this.calendarDate = "";
		this.isHaveRoute = false;
		isIncludeIn90Days = 0;
	}

	public int getIsIncludeIn90Days() {
		return isIncludeIn90Days;
	}

	public void setIsIncludeIn90Days(int isIncludeIn90Days) {
		this.isIncludeIn90Days = isIncludeIn90Days;
	}

	public String getCalendarDate() {
		return calendarDate;
	}

	public void setCalendarDate(String calendarDate) {
		this.calendarDate = calendarDate;
	}

	public boolean isHaveRoute() {
		return isHaveRoute;
	}

	public void setHaveRoute(boolean isHaveRoute) {
		this.isHaveRoute = isHaveRoute;
	}


}
