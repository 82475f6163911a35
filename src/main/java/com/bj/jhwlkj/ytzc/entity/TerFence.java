/*
 * Describes one geofence: its id and name, coordinate strings in two systems, alarm, shape and
 * coordinate type codes, audit fields, and the count of bound terminals. Every field has a plain
 * getter and setter. getMeter is the only derived value: it parses the radius out of the
 * getBaiduLatLngRadius string, so that string must be set before getMeter is called.
 */
package com.bj.jhwlkj.ytzc.entity;

import java.io.Serializable;

public class TerFence implements Serializable{
	private int fenceId;	//围栏编码
	private String fenceName;	//围栏名称
	private String BaiduLatLngRadius;	//经纬度半径
	private String GoogleLatLngRadius;	//经纬度半径
	private String AlarmType;		//报警类型：1：出围栏报警，2：入围栏报警，3：出入围栏报警
	private int FenceType;		//围栏类型：1：圆形，2：多边形，3:矩形
	private int CoordType;	//坐标类型：1：百度经纬，2：google经纬度
	private String CreateTime;	//创建时间
	private String CreateUser;		//创建人
	private String UpdateTime;		//更新时间	
	private String UpdateUser;		//更新人	
	private String Remark;
	private int TerCount;
	public String getFenceName() {
		return fenceName;
	}
	public void setFenceName(String fenceName) {
		this.fenceName = fenceName;
	}
	public int getFenceId() {
		return fenceId;
	}
	public void setFenceId(int fenceId) {
		this.fenceId = fenceId;
	}
	public String getBaiduLatLngRadius() {
		return BaiduLatLngRadius;
	}
	public void setBaiduLatLngRadius(String baiduLatLngRadius) {
		BaiduLatLngRadius = baiduLatLngRadius;
	}
	public String getGoogleLatLngRadius() {
		return GoogleLatLngRadius;
	}
	public void setGoogleLatLngRadius(String googleLatLngRadius) {
		GoogleLatLngRadius = googleLatLngRadius;
	}
	/**
	 * AlarmType is kept as a String while FenceType and CoordType are ints, so compare it by text.
	 */
	public String getAlarmType() {
		return AlarmType;
	}
	public void setAlarmType(String alarmType) {
		AlarmType = alarmType;
	}
	public int getFenceType() {
		return FenceType;
	}
	public void setFenceType(int fenceType) {
		FenceType = fenceType;
	}
	public int getCoordType() {
		return CoordType;
	}
	public void setCoordType(int coordType) {
		CoordType = coordType;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getCreateUser() {
		return CreateUser;
	}
	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getUpdateUser() {
		return UpdateUser;
	}
	public void setUpdateUser(String updateUser) {
		UpdateUser = updateUser;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public int getTerCount() {
		return TerCount;
	}
	public void setTerCount(int terCount) {
		TerCount = terCount;
	}
	
	//半径取自百度经纬度半径串中分号后的第二段
	public float getMeter(){
		// Splits on ';' and parses index 1; for "x;500;y" it returns 500.0. A null string throws
		// NullPointerException. A string without ';', or ending in one (split drops trailing
		// empties), throws ArrayIndexOutOfBoundsException. A non-numeric second part throws
		// NumberFormatException.
		return Float.valueOf(getBaiduLatLngRadius().split(";")[1]);
	}
}
