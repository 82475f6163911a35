/*
 * Holds one polled alarm push: alarm and terminal ids, code and text, three coordinate pairs, time
 * fields as strings, a read state and the total item count. Most fields are public; only isRead
 * and TotalItems go through accessors.
 */
package com.bj.jhwlkj.ytzc.entity;

import java.io.Serializable;

public class PushMsgPollEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	

	public long AlarmId;
	 
	public long TerId;
	 
	public String IMEI;
	 
	public String AlarmCode;
	 
	public String AlarmContent;
	 
	public String PushContent;
	 
	public double Longitude;
	 
	public double Latitude;
	 
	public double BLongitude;
	 
	public double BLatitude;
	 
	public double MLongitude;
	 
	public double MLatitude;
	 
	public String StartTime;
	 
	public String EndTime;
	 
	public String IntervalDesc;
	 
	public String AlarmTime;
	 
	public String CreateTime;
	 
	public String Remark;
	 
	public String TerName;
	 
	private int isRead; //未读：0，已读：1，删除：2
	private int TotalItems; //总记录数

	public int getTotalItems() {
		return TotalItems;
	}

	public void setTotalItems(int totalItems) {
		TotalItems = totalItems;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	@Override
	public String toString() {
		// The summary leaves out PushContent, AlarmTime and all six coordinates, so two alarms at
		// different places with the same other fields print alike.
		return "PushMsgPollEntity [AlarmId=" + AlarmId + ", TerId=" + TerId
				+ ", IMEI=" + IMEI + ", AlarmCode=" + AlarmCode
				+ ", AlarmContent=" + AlarmContent + ", StartTime="
				+ StartTime + ", EndTime=" + EndTime + ", IntervalDesc="
				+ IntervalDesc + ", CreateTime=" + CreateTime + ", Remark="
				+ Remark + ", TerName=" + TerName + ", isRead=" + isRead
				+ ", TotalItems=" + TotalItems + "]";
	}


}
