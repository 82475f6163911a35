/*
 * Holds one terminal's list entry: its identity, locate and run status, position in three
 * coordinate sets, power and collection rate, plus a selection flag and an attached HttpResult.
 * The fields are public and read directly. castToDevice copies a subset of them into a Device, and
 * toString prints every field.
 */
package com.bj.jhwlkj.ytzc.entity;

import java.io.Serializable;

/**
 * 
* @Title:  MoreDeviceListEntity.java
*
 */
public class MoreDeviceListEntity implements Serializable{
	
	
	
	/**
	 * 终端ID
	 */
	public int TerId;
	
	/**
	 * 终端名称
	 */
	public String TerName;
	
	/**
	 * 终端IMEI
	 */
	public String IMEI;

	/**
	 * 终端图片
	 */
	public String Icon;
	
	/**
	 * 定位类型
	 */
	public String LocateType;
	
	/**
	 * 定位类型名称
	 */
	public String LocateTypeName;
	
	/**
	 * 终端状况
	 */
	public int RunStatus;
	
	/**
	 * 终端状况名称
	 */
	public String RunStatusName;
	
	/**
	 * 定位时间
	 */
	public String LocateTime;
	
	public String Speed;
	
	public float Direction;
	
	/**
	 * 地理经度
	 */
	public Double Longitude;
	
	/**
	 * 地理纬度
	 */
	public Double Latitude;
	
	/**
	 * 百度经度
	 */
	public Double BLongitude;
	
	/**
	 * 百度纬度
	 */
	public Double BLatitude;
	
	/**
	 * 谷歌经度
	 */
	public Double MLongitude;
	
	/**
	 * 谷歌纬度
	 */
	public Double MLatitude;
	
	/**
	 * 电量
	 */
	public int PowerRate;
	
	/**
	 * 采集频率
	 */
	public String Collection;
	
	
	/**
	 * Selection flag, the only field with accessors; it is primitive, so it starts false.
	 */
	public boolean isChecked;
	
	public HttpResult httpResult;
	
	
	
	
	/**
	 * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
	 */
	public void setChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public boolean getChecked() {
		return isChecked;
	}
	
	
	
	/**
	 * @Description:将此对象属性转换为Device
	 * 
	 */
	public Device castToDevice() {
		// Builds a fresh Device on each call. B-prefixed coordinates go to lat/lon, M-prefixed
		// ones to gLat/gLon and the plain pair to the GPS setters. The type name is forced to an
		// empty string, and Icon, speed, direction, status and power are not carried over.
		Device d = new Device();
		d.setTerId(this.TerId);
		d.setTerName(this.TerName);
		d.setImeiNo(this.IMEI);
		d.setTerTypeName("");
		d.setLocateTime(this.LocateTime);
		d.setLat(this.BLatitude);
		d.setLon(this.BLongitude);
		d.setgLat(this.MLatitude);
		d.setgLon(this.MLongitude);
		d.setLatGps(this.Latitude);
		d.setLonGps(this.Longitude);
		return d;
		
	}


	@Override
	public String toString() {
		return "MoreDeviceListEntity{" +
				"TerId=" + TerId +
				", TerName='" + TerName + '\'' +
				", IMEI='" + IMEI + '\'' +
				", Icon='" + Icon + '\'' +
				", LocateType='" + LocateType + '\'' +
				", LocateTypeName='" + LocateTypeName + '\'' +
				", RunStatus=" + RunStatus +
				", RunStatusName='" + RunStatusName + '\'' +
				", LocateTime='" + LocateTime + '\'' +
				", Speed='" + Speed + '\'' +
				", Direction=" + Direction +
				", Longitude=" + Longitude +
				", Latitude=" + Latitude +
				", BLongitude=" + BLongitude +
				", BLatitude=" + BLatitude +
				", MLongitude=" + MLongitude +
				", MLatitude=" + MLatitude +
				", PowerRate=" + PowerRate +
				", Collection='" + Collection + '\'' +
				", isChecked=" + isChecked +
				", httpResult=" + httpResult +
				'}';
	}
}
