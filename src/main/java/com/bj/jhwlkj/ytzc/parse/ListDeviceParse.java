/*
 * Turns a paged device-list response into Device objects by walking the "Items" array in order.
 * Each item's alarm, position, signal, power and run-status fields are copied, and several codes
 * are mapped to localised strings through ctx. Numeric fields arrive as strings and are parsed
 * only when non-empty. Any exception, such as a key read with getString that is absent or a
 * non-numeric coordinate, stops the loop, and the caller receives the devices parsed before it.
 */
package com.bj.jhwlkj.ytzc.parse;

import android.content.Context;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListDeviceParse {
	
	public static ArrayList<Device> parseDeviceJson(JSONObject response, Context ctx){
		ArrayList<Device> deviceModelList = new ArrayList<Device>();
		try{
			TimeUtil timeUtil = new TimeUtil();
			// optString gives "" when Items is missing, which makes the JSONArray constructor
			// throw, so the method returns an empty list.
			JSONArray array = new JSONArray(response.optString("Items"));
			for(int i=0;i<array.length();i++){
            	
            	JSONObject object = array.getJSONObject(i);
            	Device devicemodel = new Device();
            	
            	// Every device carries the same TotalItems value from the outer response, so the
            	// total can be read from any element.
            	devicemodel.setTotalItems(response.optInt("TotalItems"));//总设备数量
            	devicemodel.setAlarmContent(object.getString("AlarmContent"));//报警详情
            	
            	// The alarm flag is true only when the description equals the R.string.baojing
            	// text exactly. The outcome therefore depends on which language the app's
            	// resources resolve to.
            	if(object.getString("FullStatusDescription").equals(ctx.getResources().getString(R.string.baojing))){//报警类型
            		devicemodel.setAlarm(true);
            	}else{
            		devicemodel.setAlarm(false);
            	}
            	if(object.getString("AlarmTime")!=null && object.getString("AlarmTime").length()>0){//报警接收时间
            		devicemodel.setAlarmDt(timeUtil.convertTimeToLong(object.getString("AlarmTime")));
                }
                if(object.getString("LastComTime")!=null && object.getString("LastComTime").length()>0){//最后上线时间
            		devicemodel.setLastCmdDt(timeUtil.convertTimeToLong(object.getString("LastComTime")));
                }
                if(object.optString("IsAttent")!=null && object.optString("IsAttent").length()>0){//是否关注
                	int follow = -1;
                	// "false".endsWith(x) holds when x is a suffix of "false", such as "false" or
                	// "e"; empty values were excluded just above. A value matching neither literal
                	// keeps follow at -1 and leaves the device's follow field untouched.
                	if("false".endsWith(object.optString("IsAttent"))){
                		follow=0;
                	}else if("true".endsWith(object.optString("IsAttent"))){
                		follow=1;
                	}
                	if(follow!=-1){
                		devicemodel.setFollow(follow);
                	}
                }
                // optString never returns null, so Direction is always set; optInt yields 0 when
                // the key is absent or not numeric.
                if(object.optString("Direction")!=null){//方向
                	devicemodel.setDirect(object.optInt("Direction"));
                }
                devicemodel.setImeiNo(object.getString("IMEI"));//imei号
                if(object.getString("BLatitude")!=null && object.getString("BLatitude").length()>0){//百度纬度
                	devicemodel.setLat(Double.parseDouble(object.getString("BLatitude")));
                }
                // Code 1 becomes "GPS", and codes 2, 0, 4, 5 and 8 become localised strings. Any
                // other non-empty code stores an empty string.
                if(object.getString("LocateType")!=null && object.getString("LocateType").length()>0){//定位模式
                	String locatestyle = "";
                	if("1".endsWith(object.getString("LocateType"))){
                		locatestyle = "GPS";
                	}else if("2".endsWith(object.getString("LocateType"))){
                		locatestyle =  ctx.getResources().getString(R.string.base_station);
                	}else if("0".endsWith(object.getString("LocateType"))){
                		locatestyle =  ctx.getResources().getString(R.string.weizhi);
                	}else if("4".endsWith(object.getString("LocateType"))){
                		locatestyle =  ctx.getResources().getString(R.string.beidou_station);
                	}else if("5".endsWith(object.getString("LocateType"))){
                		locatestyle =  ctx.getResources().getString(R.string.gps_beidou_station);
                	}else if("8".endsWith(object.getString("LocateType"))){
                		locatestyle =  ctx.getResources().getString(R.string.nashi);
                	}
                	devicemodel.setLocateType(locatestyle);
                }
                if(object.getString("BLongitude")!=null && object.getString("BLongitude").length()>0){//百度经度
                	devicemodel.setLon(Double.parseDouble(object.getString("BLongitude")));
                }
                if(object.getString("Longitude")!=null && object.getString("Longitude").length()>0){//GPS经度
                	devicemodel.setLonGps(Double.parseDouble(object.getString("Longitude")));
                }
                if(object.getString("Latitude")!=null && object.getString("Latitude").length()>0){//GPS纬度
                	devicemodel.setLatGps(Double.parseDouble(object.getString("Latitude")));
                }
            	// Integer.parseInt rejects a decimal such as "85.5", which throws and ends the
            	// loop for this and all later items.
            	if(object.getString("PowerRate")!=null && object.getString("PowerRate").length()>0){//电量
                	devicemodel.setPowerRate(Integer.parseInt(object.getString("PowerRate")));
                }
                if(object.getString("MLongitude")!=null && object.getString("MLongitude").length()>0){//谷歌经度
                	devicemodel.setgLon(Double.parseDouble(object.getString("MLongitude")));
                }
                if(object.getString("MLatitude")!=null && object.getString("MLatitude").length()>0){//谷歌纬度
                	devicemodel.setgLat(Double.parseDouble(object.getString("MLatitude")));
                }
                // These three signal reads use getString without a guard, so a missing key ends
                // parsing at this device.
                devicemodel.setGpsRate(object.getString("GpsRate"));//GPS信号
                devicemodel.setGsmRate(object.getString("GsmRate"));//GSM信号
                devicemodel.setDipperRate(object.getString("DipperRate"));//北斗信号
                if(object.getString("Speed")!=null && object.getString("Speed").length()>0){//速度
                	devicemodel.setRate(object.getString("Speed"));
                }
                devicemodel.setStopDt(object.getString("StopTime"));//停车时间
                if(object.getString("TerId")!=null && object.getString("TerId").length()>0){//设备id
                	devicemodel.setTerId(Integer.parseInt(object.getString("TerId")));
                }
                devicemodel.setTerName(object.getString("TerName"));//设备名称
                if(object.getString("TerId")!=null){
                	object.getString("TerId").length();
                }
                devicemodel.setTerTypeName(object.getString("TerTypeCode"));//设备的类型
                
                // Run-status codes map as 1 to 0, 2 to 1, 3 to 3 and 9 to 4; for example "9" is
                // stored as 4. Any other non-empty value is stored as -1.
                if(object.getString("RunStatus")!=null && object.getString("RunStatus").length()>0){
                	int runStatus = -1;
                	if("1".equals(object.getString("RunStatus"))){
                		runStatus=0;
                	}else if("2".equals(object.getString("RunStatus"))){
                		runStatus=1;
                	}else if("3".equals(object.getString("RunStatus"))){
                		runStatus=3;
                	}else if("9".equals(object.getString("RunStatus"))){
                		runStatus=4;
                	}
                	devicemodel.setTerUseStatuse(runStatus);
                }
                if(object.getString("RunStatusName")!=null && object.getString("RunStatusName").length()>0){
                	devicemodel.setRunStatusName(object.getString("RunStatusName"));//运行状态名称
                }
                // OwnerId and AgentId use optString, so their absence only leaves the fields unset
                // instead of ending the parse.
                if(object.optString("OwnerId")!=null && object.optString("OwnerId").length()>0){//设备所属用户
                	devicemodel.setOwnerId(object.optString("OwnerId"));
                }
                if(object.optString("AgentId")!=null && object.optString("AgentId").length()>0){//设备所属用户组编码
                	devicemodel.setClassId(object.optString("AgentId"));
                }
                deviceModelList.add(devicemodel);
            }
			
		}catch(Exception e){
			// The exception is only printed; the list returned may hold fewer devices than Items
			// contains.
			e.printStackTrace();
		}
		return deviceModelList;
	}

}
