/*
 * Parses one playback point's JSON into a Device and adds that point's Mileage to a running total
 * kept in the static field mile. Because mile is static and this class never resets it, totals
 * carry over between calls until something sets it back to 0.0. Points therefore accumulate in the
 * order they are parsed. Optional fields are read with optString, which returns "" for missing
 * keys. Exceptions are printed, and the partly filled device is still returned.
 */
package com.bj.jhwlkj.ytzc.parse;

import android.content.Context;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.util.TimeUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class MapPlaybackMessageParse {
	/**
	 * Sum of the Mileage of every message that reached the addition; for example, messages
	 * carrying 1.25 and then 2.5 leave 3.75.
	 */
	public static double mile = 0.0;
	public static Device parsePositionDeviceJson(String message, Context ctx){
		Device devicemodel = new Device();
		try{
			TimeUtil timeUtil = new TimeUtil();
			JSONObject object = new JSONObject(message);
			if(object.optString("CreateTime")!=null && object.optString("CreateTime").length()>0){//创建时间
				devicemodel.setCreateDt(timeUtil.convertTimeToLong(object.optString("CreateTime")));
			}
			if(object.optString("IsAttent")!=null && object.optString("IsAttent").length()>0){//是否关注
				int follow = -1;
				if("false".endsWith(object.optString("IsAttent"))){
					follow=0;
				}else if("true".endsWith(object.optString("IsAttent"))){
					follow=1;
				}
				if(follow!=-1){
					devicemodel.setFollow(follow);
				}
			}
			if(object.optString("Direction")!=null){//方向
				devicemodel.setDirect(object.optInt("Direction"));
			}
			devicemodel.setImeiNo(object.optString("IMEI"));//imei号
			if(object.optString("BLatitude")!=null && object.optString("BLatitude").length()>0){//百度纬度
				devicemodel.setLat(Double.parseDouble(object.optString("BLatitude")));
			}
			// Codes 1, 4 and 5 all map to the same wei_xin_station string, while 2, 8, 3 and 6
			// each have their own. Any other non-empty code falls through to weizhi.
			if(object.optString("LocateType")!=null && object.optString("LocateType")!="null" && object.optString("LocateType").length()>0){//定位模式
				String locatestyle = "";
				if("1".endsWith(object.optString("LocateType"))){//GPS定位
					locatestyle = ctx.getResources().getString(R.string.wei_xin_station);
				}else if("2".endsWith(object.optString("LocateType"))){//基站定位
					locatestyle = ctx.getResources().getString(R.string.base_station);
				}else if("4".endsWith(object.optString("LocateType"))){//LocateType=4，北斗定位
					locatestyle = ctx.getResources().getString(R.string.wei_xin_station);
				}else if("5".endsWith(object.optString("LocateType"))){//LocateType=5，GPS定位
					locatestyle = ctx.getResources().getString(R.string.wei_xin_station);
				}else if("8".endsWith(object.optString("LocateType"))){//LocateType=8，那时定位
					locatestyle = ctx.getResources().getString(R.string.nashi);
				}else if("3".endsWith(object.optString("LocateType"))){//LocateType=3，24G定位
					locatestyle = ctx.getResources().getString(R.string.type_24G_text);
				}else if("6".endsWith(object.optString("LocateType"))){//LocateType=6，WIFI定位
					locatestyle = ctx.getResources().getString(R.string.wifi_text);
				}else{
					locatestyle = ctx.getResources().getString(R.string.weizhi);
				}
				devicemodel.setLocateType(locatestyle);
			}
			if(object.optString("BLongitude")!=null && object.optString("BLongitude").length()>0){//百度经度
				devicemodel.setLon(Double.parseDouble(object.optString("BLongitude")));
			}
			if(object.optString("Longitude")!=null && object.optString("Longitude").length()>0){//GPS经度
				devicemodel.setLonGps(Double.parseDouble(object.optString("Longitude")));
			}
			if(object.optString("Latitude")!=null && object.optString("Latitude").length()>0){//GPS纬度
				devicemodel.setLatGps(Double.parseDouble(object.optString("Latitude")));
			}
			if(object.optString("PowerRate")!=null && object.optString("PowerRate").length()>0){//电量
				devicemodel.setPowerRate(Integer.parseInt(object.optString("PowerRate")));
			}
			if(object.optString("MLongitude")!=null && object.optString("MLongitude").length()>0){//谷歌经度
				devicemodel.setgLon(Double.parseDouble(object.optString("MLongitude")));
			}
			if(object.optString("MLatitude")!=null && object.optString("MLatitude").length()>0){//谷歌纬度
				devicemodel.setgLat(Double.parseDouble(object.optString("MLatitude")));
			}
			devicemodel.setGpsRate(object.optString("GpsRate"));//GPS信号
			devicemodel.setGsmRate(object.optString("GsmRate"));//GSM信号
			devicemodel.setDipperRate(object.optString("DipperRate"));//北斗信号
			// Formats to two decimals, e.g. "12.3456" becomes "12.35". A missing, null or empty
			// Speed is skipped.
			if(object.optString("Speed")!=null && !"null".equals(object.optString("Speed")) && object.optString("Speed").length()>0){//速度
				String tempSpeed = object.getString("Speed");
				// Float.parseFloat throws on non-numeric text. DecimalFormat here uses the default
				// locale, so its decimal separator can differ from the Locale.US mileage format
				// below.
				String tempspeed1 = new DecimalFormat("0.00").format(Float.parseFloat(tempSpeed));
				devicemodel.setRate(tempspeed1);
			}
			if(object.optString("TerId")!=null && object.optString("TerId").length()>0){//设备id
				devicemodel.setTerId(Integer.parseInt(object.optString("TerId")));
			}
			devicemodel.setTerName(object.optString("TerName"));//设备名称
			if(object.optString("TerId")!=null && object.optString("TerId").length()>0){//设备id
				// The same TerId value is stored both as the terminal id and as the type id.
				devicemodel.setTerTypeID(Integer.parseInt(object.optString("TerId")));
			}
			devicemodel.setTerTypeName(object.optString("TerTypeCode"));//设备的类型

			// Here code 0, not 9 as in the device list, maps to 4; 1, 2 and 3 map to 0, 1 and 3,
			// and any other value is stored as -1.
			if(object.optString("RunStatus")!=null && object.optString("RunStatus")!="null" && object.optString("RunStatus").length()>0){
				int runStatus = -1;
				if("1".equals(object.optString("RunStatus"))){
					runStatus=0;
				}else if("2".equals(object.optString("RunStatus"))){
					runStatus=1;
				}else if("3".equals(object.optString("RunStatus"))){
					runStatus=3;
				}else if("0".equals(object.optString("RunStatus"))){
					runStatus=4;
				}
				devicemodel.setTerUseStatuse(runStatus);
			}
			if(object.optString("RunStatusName")!=null && object.optString("RunStatusName")!="null" && object.optString("RunStatusName").length()>0){
				devicemodel.setRunStatusName(object.optString("RunStatusName"));//运行状态名称
			}
			if(object.optString("LocateTime")!=null && object.optString("LocateTime")!="null" && object.optString("LocateTime").length()>0){//位置获取时间
				// A stamp shaped like "yyyy-MM-ddTHH:mm:ssZ" becomes "yyyy-MM-dd HH:mm:ss".
				devicemodel.setLocateTime(object.optString("LocateTime").replace("T", " ").replace("Z", ""));
			}
			if(object.optString("StopTimeSpan")!=null && object.optString("StopTimeSpan")!=null && object.optString("StopTimeSpan").length()>0){//停车时间
				devicemodel.setStopTimeSpan(object.optString("StopTimeSpan"));
			}
			// optInt gives 0 when StayTime is absent or not numeric.
			devicemodel.setStayTime(object.optInt("StayTime"));
			// getString throws when Mileage is missing, so such a message adds nothing to mile and
			// leaves mileage unset, though every field above is already filled.
			double tempdouble = Double.parseDouble(object.getString("Mileage"));
			mile = add(mile, tempdouble);
			// Locale.US keeps "." as the separator so Double.valueOf can read the text back. With
			// mile at 3.75, the default half-even rounding formats "3.8", which is stored as
			// "3.8".
			devicemodel.setMileage(String.valueOf(Double.valueOf(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(mile))));

		}catch(Exception e){
			e.printStackTrace();
		}
		return devicemodel;
	}

	/**
	 * Both values are built from their toString text, so 0.1 plus 0.2 gives 0.3 rather than the
	 * binary-double sum 0.30000000000000004. A null argument throws NullPointerException.
	 */
	public static Double add(Double d1,Double d2){
		BigDecimal b1 = new BigDecimal(d1.toString());
		BigDecimal b2 = new BigDecimal(d2.toString());
		return new Double(b1.add(b2).doubleValue());
	}
}
