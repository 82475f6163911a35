/*
 * A serializable record of one terminal and its latest fix, filled field by field through setters.
 * Apart from plain accessors, it can copy itself into a MoreDeviceListEntity.
 * castToMoreDeviceListEntity builds a new one, and saveToMoreDeviceListEntity overwrites the
 * shared fields of an existing one, converting the run-status code on the way. Speed, mileage and
 * signal values stay as the server's text, and getStopTimeSpan turns a missing value into an empty
 * string.
 */
package com.bj.jhwlkj.ytzc.entity;

import java.io.Serializable;

/**
 * 设备(终端)及其最近一次位置。通过 Intent 的 Serializable extra 在界面之间传递。
 * 坐标：lat/lon 为百度坐标，gLat/gLon 为谷歌坐标，latGps/lonGps 为 GPS 原始坐标，0 表示没有位置。
 */
public class Device implements Serializable {

    /**
     * 列表查询时的设备总数
     */
    private int totalItems;

    // -1: 没有设备(调用方据此判断)
    private int terId = -1;

    private String terName;

    private String imeiNo;

    private int terTypeID;

    /**
     * 设备类型
     */
    private String terTypeName;

    /**
     * 设备所属用户
     */
    private String ownerId;

    /**
     * 设备所属代理商(分组)
     */
    private String classId;

    /**
     * 运行状态：0 行驶，1 静止，3 离线，4 未启用，-1 未知
     */
    private int terUseStatuse = -1;

    private String runStatusName;

    /**
     * 报警详情
     */
    private String alarmContent;

    private boolean alarm;

    /**
     * 报警时间(毫秒)
     */
    private long alarmDt;

    /**
     * 最后通讯时间(毫秒)
     */
    private long lastCmdDt;

    /**
     * 创建时间(毫秒)
     */
    private long createDt;

    /**
     * 是否关注：0 否，1 是
     */
    private int follow;

    /**
     * 方向(度)
     */
    private int direct;

    /**
     * 电量百分比
     */
    private int powerRate;

    private double lat;
    private double lon;
    private double gLat;
    private double gLon;
    private double latGps;
    private double lonGps;

    /**
     * 定位方式的名称
     */
    private String locateType;

    /**
     * 定位时间 "yyyy-MM-dd HH:mm:ss"
     */
    private String locateTime;

    private String gpsRate;

    /**
     * GSM 信号强度(整数文本，0~33)
     */
    private String gsmRate;

    private String dipperRate;

    /**
     * 速度(km/h)
     */
    private String rate;

    /**
     * 停车时间
     */
    private String stopDt;

    /**
     * 停留时长，服务器给出的文字
     */
    private String stopTimeSpan;

    /**
     * 停留时间(秒)
     */
    private int stayTime;

    /**
     * 累计里程(km)
     */
    private String mileage;

    /**
     * 转换成首页地图列表使用的对象
     */
    public MoreDeviceListEntity castToMoreDeviceListEntity() {
        // Starts from a new entity, so any field that saveToMoreDeviceListEntity does not write
        // keeps MoreDeviceListEntity's own default.
        MoreDeviceListEntity entity = new MoreDeviceListEntity();
        saveToMoreDeviceListEntity(entity);
        return entity;
    }

    /**
     * 把本设备的信息写入已有的列表对象(图标、采集频率和选中状态保持不变)
     */
    public void saveToMoreDeviceListEntity(MoreDeviceListEntity entity) {
        entity.TerId = terId;
        entity.TerName = terName;
        entity.IMEI = imeiNo;
        entity.LocateType = locateType;
        // The two classes number statuses differently, so the value is translated through
        // toRunStatus rather than copied.
        entity.RunStatus = toRunStatus(terUseStatuse);
        entity.RunStatusName = runStatusName;
        entity.LocateTime = locateTime;
        // Speed is passed across as the unparsed rate text, and may be null.
        entity.Speed = rate;
        entity.Direction = direct;
        entity.PowerRate = powerRate;
        // Coordinate mapping: the entity's plain Latitude/Longitude get the raw GPS pair,
        // BLatitude/BLongitude get lat/lon, and MLatitude/MLongitude get gLat/gLon.
        entity.Latitude = latGps;
        entity.Longitude = lonGps;
        entity.BLatitude = lat;
        entity.BLongitude = lon;
        entity.MLatitude = gLat;
        entity.MLongitude = gLon;
    }

    // 运行状态换回服务器的编码：1 行驶，2 静止，3 离线，0 未启用
    private static int toRunStatus(int terUseStatuse) {
        // Example: 0 (moving) becomes 1, 1 (stopped) becomes 2, and 3 (offline) stays 3. Every
        // other value falls to 0, including 4 (not enabled), the default -1 and any unknown code.
        switch (terUseStatuse) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public int getTerId() {
        return terId;
    }

    public void setTerId(int terId) {
        this.terId = terId;
    }

    public String getTerName() {
        return terName;
    }

    public void setTerName(String terName) {
        this.terName = terName;
    }

    public String getImeiNo() {
        return imeiNo;
    }

    public void setImeiNo(String imeiNo) {
        this.imeiNo = imeiNo;
    }

    public void setTerTypeID(int terTypeID) {
        this.terTypeID = terTypeID;
    }

    public String getTerTypeName() {
        return terTypeName;
    }

    public void setTerTypeName(String terTypeName) {
        this.terTypeName = terTypeName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Returns the raw code in this class's own numbering, not the converted value stored in the
     * list entity.
     */
    public int getTerUseStatuse() {
        return terUseStatuse;
    }

    public void setTerUseStatuse(int terUseStatuse) {
        this.terUseStatuse = terUseStatuse;
    }

    public String getRunStatusName() {
        return runStatusName;
    }

    public void setRunStatusName(String runStatusName) {
        this.runStatusName = runStatusName;
    }

    public void setAlarmContent(String alarmContent) {
        this.alarmContent = alarmContent;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setAlarmDt(long alarmDt) {
        this.alarmDt = alarmDt;
    }

    public long getLastCmdDt() {
        return lastCmdDt;
    }

    public void setLastCmdDt(long lastCmdDt) {
        this.lastCmdDt = lastCmdDt;
    }

    public void setCreateDt(long createDt) {
        this.createDt = createDt;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public void setPowerRate(int powerRate) {
        this.powerRate = powerRate;
    }

    /**
     * Baidu-frame latitude; a value of 0 means there is no fix, so check it before placing a
     * marker.
     */
    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setgLat(double gLat) {
        this.gLat = gLat;
    }

    public void setgLon(double gLon) {
        this.gLon = gLon;
    }

    public double getLatGps() {
        return latGps;
    }

    public void setLatGps(double latGps) {
        this.latGps = latGps;
    }

    public double getLonGps() {
        return lonGps;
    }

    public void setLonGps(double lonGps) {
        this.lonGps = lonGps;
    }

    public String getLocateType() {
        return locateType;
    }

    public void setLocateType(String locateType) {
        this.locateType = locateType;
    }

    public String getLocateTime() {
        return locateTime;
    }

    public void setLocateTime(String locateTime) {
        this.locateTime = locateTime;
    }

    public String getGpsRate() {
        return gpsRate;
    }

    public void setGpsRate(String gpsRate) {
        this.gpsRate = gpsRate;
    }

    /**
     * Integer text; callers must parse it themselves and handle null or non-numeric content.
     */
    public String getGsmRate() {
        return gsmRate;
    }

    public void setGsmRate(String gsmRate) {
        this.gsmRate = gsmRate;
    }

    public String getDipperRate() {
        return dipperRate;
    }

    public void setDipperRate(String dipperRate) {
        this.dipperRate = dipperRate;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setStopDt(String stopDt) {
        this.stopDt = stopDt;
    }

    /**
     * 停留时长的显示文字（服务器给出，如 "3小时5分20秒"），没有时为 ""
     */
    public String getStopTimeSpan() {
        // A Java null and the literal four-letter text "null" both count as no value, so callers
        // can display the result directly.
        if (stopTimeSpan == null || "null".equals(stopTimeSpan)) {
            return "";
        }
        return stopTimeSpan;
    }

    public void setStopTimeSpan(String stopTimeSpan) {
        this.stopTimeSpan = stopTimeSpan;
    }

    /**
     * Numeric seconds, kept apart from the server text in stopTimeSpan; neither value is computed
     * from the other here.
     */
    public int getStayTime() {
        return stayTime;
    }

    public void setStayTime(int stayTime) {
        this.stayTime = stayTime;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }
}
