package com.bj.jhwlkj.ytzc.parse;

import android.content.Context;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.util.TimeUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 单个设备位置(ter/GetTerLocation)的解析，字段与轨迹点相同，但没有里程
 */
public class MapPositionMessageParse {

	/**
	 * 返回 null 表示返回的不是设备对象(网络错误等)。没有 IMEI 时 getImeiNo() 为 null。
	 */
	public static Device parsePositionDeviceJson(String message, Context ctx){
		JSONObject object;
		try{
			object = new JSONObject(message);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		Device devicemodel = new Device();
		try{
			TimeUtil timeUtil = new TimeUtil();
			if(hasValue(object, "CreateTime")){//创建时间
				devicemodel.setCreateDt(timeUtil.convertTimeToLong(object.optString("CreateTime")));
			}
			if(hasValue(object, "LastComTime")){//最后通讯时间
				devicemodel.setLastCmdDt(timeUtil.convertTimeToLong(object.optString("LastComTime")));
			}
			if(hasValue(object, "IsAttent")){//是否关注
				if("false".equals(object.optString("IsAttent"))){
					devicemodel.setFollow(0);
				}else if("true".equals(object.optString("IsAttent"))){
					devicemodel.setFollow(1);
				}
			}
			devicemodel.setDirect(object.optInt("Direction"));//方向
			if(hasValue(object, "IMEI")){//imei号
				devicemodel.setImeiNo(object.optString("IMEI"));
			}
			if(hasValue(object, "BLatitude")){//百度纬度
				devicemodel.setLat(Double.parseDouble(object.optString("BLatitude")));
			}
			if(hasValue(object, "BLongitude")){//百度经度
				devicemodel.setLon(Double.parseDouble(object.optString("BLongitude")));
			}
			if(hasValue(object, "Latitude")){//GPS纬度
				devicemodel.setLatGps(Double.parseDouble(object.optString("Latitude")));
			}
			if(hasValue(object, "Longitude")){//GPS经度
				devicemodel.setLonGps(Double.parseDouble(object.optString("Longitude")));
			}
			if(hasValue(object, "MLatitude")){//谷歌纬度
				devicemodel.setgLat(Double.parseDouble(object.optString("MLatitude")));
			}
			if(hasValue(object, "MLongitude")){//谷歌经度
				devicemodel.setgLon(Double.parseDouble(object.optString("MLongitude")));
			}
			if(hasValue(object, "LocateType")){//定位模式
				devicemodel.setLocateType(getLocateTypeName(object.optString("LocateType"), ctx));
			}
			if(hasValue(object, "PowerRate")){//电量
				devicemodel.setPowerRate((int) Double.parseDouble(object.optString("PowerRate")));
			}
			devicemodel.setGpsRate(object.optString("GpsRate"));//GPS信号
			devicemodel.setGsmRate(object.optString("GsmRate"));//GSM信号
			devicemodel.setDipperRate(object.optString("DipperRate"));//北斗信号
			if(hasValue(object, "Speed")){//速度，保留两位小数
				devicemodel.setRate(new DecimalFormat("0.00").format(Double.parseDouble(object.optString("Speed"))));
			}
			if(hasValue(object, "TerId")){//设备id
				devicemodel.setTerId(Integer.parseInt(object.optString("TerId")));
				devicemodel.setTerTypeID(Integer.parseInt(object.optString("TerId")));
			}
			devicemodel.setTerName(object.optString("TerName"));//设备名称
			devicemodel.setTerTypeName(object.optString("TerTypeCode"));//设备的类型
			if(hasValue(object, "RunStatus")){
				// 1→0 行驶，2→1 静止，3→3 离线，0→4 未启用，其它为 -1
				int i = -1;
				if("1".equals(object.optString("RunStatus"))){
					i=0;
				}else if("2".equals(object.optString("RunStatus"))){
					i=1;
				}else if("3".equals(object.optString("RunStatus"))){
					i=3;
				}else if("0".equals(object.optString("RunStatus"))){
					i=4;
				}
				devicemodel.setTerUseStatuse(i);
			}
			if(hasValue(object, "RunStatusName")){
				devicemodel.setRunStatusName(object.optString("RunStatusName"));//运行状态名称
			}
			if(hasValue(object, "LocateTime")){//位置获取时间
				devicemodel.setLocateTime(object.optString("LocateTime").replace("T", " ").replace("Z", ""));
			}
			if(hasValue(object, "StopTimeSpan")){//停车时间
				devicemodel.setStopTimeSpan(object.optString("StopTimeSpan"));
			}
			if(hasValue(object, "OwnerId")){//设备所属用户
				devicemodel.setOwnerId(object.optString("OwnerId"));
			}
			if(hasValue(object, "AgentId")){//设备所属用户组编码
				devicemodel.setClassId(object.optString("AgentId"));
			}
			devicemodel.setStayTime(object.optInt("StayTime"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return devicemodel;
	}

	// 有这个字段，且不是 null 或空
	private static boolean hasValue(JSONObject object, String key){
		return object.has(key) && !object.isNull(key) && object.optString(key).length() > 0;
	}

	// 定位方式编码转成显示的名称
	private static String getLocateTypeName(String locateType, Context ctx){
		if("1".equals(locateType) || "4".equals(locateType) || "5".equals(locateType)){//GPS/北斗定位
			return ctx.getResources().getString(R.string.wei_xin_station);
		}else if("2".equals(locateType)){//基站定位
			return ctx.getResources().getString(R.string.base_station);
		}else if("8".equals(locateType)){//那时定位
			return ctx.getResources().getString(R.string.nashi);
		}else if("3".equals(locateType)){//2.4G定位
			return ctx.getResources().getString(R.string.type_24G_text);
		}else if("6".equals(locateType)){//WIFI定位
			return ctx.getResources().getString(R.string.wifi_text);
		}
		return ctx.getResources().getString(R.string.weizhi);
	}
}
