/*
 * Holds one historical trip for a terminal: identity, start and end track log ids and times,
 * addresses and coordinates, mileage, speed, oil figures, and counts of harsh driving and
 * speeding. It only stores values through getter and setter pairs and computes nothing, so every
 * derived figure, such as IntervalDesc or AvgSpeed, must arrive already filled in.
 */
package com.bj.jhwlkj.ytzc.entity;

/**
 * 历史路线对象
 *
 */
public class RouteEntity {

	private int TravelID; //行程号
	/** 终端编码 */
	private int TerId;
	/** IMEI号 */
	private String IMEI;
	/** 终端名称 */
	private String TerName;
	/** 终端类型 */
	private Object TerTypeCode;
	/** 所属客户 */
	private String AgentName;
	/** 是否行程中 */
	private int IsTraveling;
	/** 开始轨迹 */
	private long STrackLogID;
	/** 结束轨迹 */
	private long ETrackLogID;
	/** 轨迹点数 */
	private int TrackPointCount;
	/** 开始时间 */
	private String StartTime;
	/** 结束时间 */
	private String EndTime;
	/** 间隔时长，单位秒 */
	private int Interval;
	/** 静止时长 */
	private String NoTravelTime;
	/** 间隔描述 */
	private String IntervalDesc;
	/** 开始地址 . S_GPS.StartAddr */
	private String StartAddr;
	/** 结束地址 . E_GPS.EndAddr */
	private String EndAddr;
	/** 开始经度 */
	private double SGpsLng;
	/** 开始纬度 */
	private double SGpsLat;
	/** 结束经度 */
	private double EGpsLng;
	/** 结束纬度 */
	private double EGpsLat;
	/** 里程 */
	private double TravelMileage;
	/** 累计里程【该轨迹点里程 */
	private double TotalMileage;
	/** 平均速度 */
	private double AvgSpeed;
	/** 燃油【加油】 */
	private int FuelOil;
	/** 剩余【偷漏】 */
	private int RemainOil;
	/** 平均油量 */
	private int AvgOil;
	/** 统计时间 */
	private String StatisTime;
	/** 快加速次数 */
	private int QuickStartsTimes;
	/** 快减速次数 */
	private int QuickStopsTimes;
	/** 超速统计 */
	private int OverSpeedTimes;
	
	/**
	 * The address accessors come first but behave like the rest: plain reads and writes with no
	 * null check, so an unset address stays null.
	 */
	public String getEndAddr() {
		return EndAddr;
	}
	public void setEndAddr(String endAddr) {
		EndAddr = endAddr;
	}
	public String getStartAddr() {
		return StartAddr;
	}
	public void setStartAddr(String startAddr) {
		StartAddr = startAddr;
	}
	public int getTravelID() {
		return TravelID;
	}
	public void setTravelID(int travelID) {
		TravelID = travelID;
	}
	public String getTerName() {
		return TerName;
	}
	public void setTerName(String terName) {
		TerName = terName;
	}
	public int getTerId() {
		return TerId;
	}
	public void setTerId(int terId) {
		TerId = terId;
	}
	public String getIMEI() {
		return IMEI;
	}
	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}
	/**
	 * TerTypeCode is typed Object, so any value type can be stored, and callers must check or cast
	 * what they read back.
	 */
	public Object getTerTypeCode() {
		return TerTypeCode;
	}
	public void setTerTypeCode(Object terTypeCode) {
		TerTypeCode = terTypeCode;
	}
	public String getAgentName() {
		return AgentName;
	}
	public void setAgentName(String agentName) {
		AgentName = agentName;
	}
	/**
	 * IsTraveling is an int flag, not a boolean; an unset trip reads as 0.
	 */
	public int getIsTraveling() {
		return IsTraveling;
	}
	public void setIsTraveling(int isTraveling) {
		IsTraveling = isTraveling;
	}
	/**
	 * Track log ids are long, unlike the int TravelID and TerId, so narrowing them to int could
	 * lose digits.
	 */
	public long getSTrackLogID() {
		return STrackLogID;
	}
	public void setSTrackLogID(long sTrackLogID) {
		STrackLogID = sTrackLogID;
	}
	public long getETrackLogID() {
		return ETrackLogID;
	}
	public void setETrackLogID(long eTrackLogID) {
		ETrackLogID = eTrackLogID;
	}
	public int getTrackPointCount() {
		return TrackPointCount;
	}
	public void setTrackPointCount(int trackPointCount) {
		TrackPointCount = trackPointCount;
	}
	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	/**
	 * Interval is whole seconds and is independent of IntervalDesc; for example, 3725 means 1 h 2
	 * min 5 s, but setting one never updates the other.
	 */
	public int getInterval() {
		return Interval;
	}
	public void setInterval(int interval) {
		Interval = interval;
	}
	public String getNoTravelTime() {
		return NoTravelTime;
	}
	public void setNoTravelTime(String noTravelTime) {
		NoTravelTime = noTravelTime;
	}
	public String getIntervalDesc() {
		return IntervalDesc;
	}
	public void setIntervalDesc(String intervalDesc) {
		IntervalDesc = intervalDesc;
	}
	/**
	 * Coordinates are primitive doubles, so a trip with no fix reads as 0.0 rather than null; a
	 * check for missing points has to test for zero.
	 */
	public double getSGpsLng() {
		return SGpsLng;
	}
	public void setSGpsLng(double sGpsLng) {
		SGpsLng = sGpsLng;
	}
	public double getSGpsLat() {
		return SGpsLat;
	}
	public void setSGpsLat(double sGpsLat) {
		SGpsLat = sGpsLat;
	}
	public double getEGpsLng() {
		return EGpsLng;
	}
	public void setEGpsLng(double eGpsLng) {
		EGpsLng = eGpsLng;
	}
	public double getEGpsLat() {
		return EGpsLat;
	}
	public void setEGpsLat(double eGpsLat) {
		EGpsLat = eGpsLat;
	}
	/**
	 * TravelMileage is this trip's distance, while TotalMileage is the cumulative figure at the
	 * track point, so the two are not to be added together.
	 */
	public double getTravelMileage() {
		return TravelMileage;
	}
	public void setTravelMileage(double travelMileage) {
		TravelMileage = travelMileage;
	}
	public double getTotalMileage() {
		return TotalMileage;
	}
	public void setTotalMileage(double totalMileage) {
		TotalMileage = totalMileage;
	}
	public double getAvgSpeed() {
		return AvgSpeed;
	}
	public void setAvgSpeed(double avgSpeed) {
		AvgSpeed = avgSpeed;
	}
	/**
	 * Oil figures are ints, so any fractional amount must be rounded before it is set.
	 */
	public int getFuelOil() {
		return FuelOil;
	}
	public void setFuelOil(int fuelOil) {
		FuelOil = fuelOil;
	}
	public int getRemainOil() {
		return RemainOil;
	}
	public void setRemainOil(int remainOil) {
		RemainOil = remainOil;
	}
	public int getAvgOil() {
		return AvgOil;
	}
	public void setAvgOil(int avgOil) {
		AvgOil = avgOil;
	}
	public String getStatisTime() {
		return StatisTime;
	}
	public void setStatisTime(String statisTime) {
		StatisTime = statisTime;
	}
	/**
	 * Event counts default to 0, which cannot be told apart from a trip with no such events.
	 */
	public int getQuickStartsTimes() {
		return QuickStartsTimes;
	}
	public void setQuickStartsTimes(int quickStartsTimes) {
		QuickStartsTimes = quickStartsTimes;
	}
	public int getQuickStopsTimes() {
		return QuickStopsTimes;
	}
	public void setQuickStopsTimes(int quickStopsTimes) {
		QuickStopsTimes = quickStopsTimes;
	}
	public int getOverSpeedTimes() {
		return OverSpeedTimes;
	}
	public void setOverSpeedTimes(int overSpeedTimes) {
		OverSpeedTimes = overSpeedTimes;
	}
	

	
}
