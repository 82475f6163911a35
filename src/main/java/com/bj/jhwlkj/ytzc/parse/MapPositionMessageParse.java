/*
 * Parses one device location by delegating to the playback parser, then adds the
 * last-communication time read from the same JSON text.
 */
package com.bj.jhwlkj.ytzc.parse;

import android.content.Context;

import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.util.TimeUtil;

import org.json.JSONObject;

/**
 * 单个设备位置(ter/GetTerLocation)的解析：字段与轨迹点相同，由 MapPlaybackMessageParse 解析，
 * 另外取最后通讯时间。那里累加的里程不影响回放，回放每次查询前都会清零。
 */
public class MapPositionMessageParse {

	/**
	 * 返回的不是设备对象(网络错误等)时 getImeiNo() 为 null。
	 */
	public static Device parsePositionDeviceJson(String message, Context ctx){
		Device devicemodel = MapPlaybackMessageParse.parsePositionDeviceJson(message, ctx);
		try{
			// The message is parsed a second time here. optString returns "" when the key is
			// absent, and in that case lastCmdDt keeps its default of 0.
			String lastComTime = new JSONObject(message).optString("LastComTime");
			if(lastComTime.length()>0){//最后通讯时间
				devicemodel.setLastCmdDt(new TimeUtil().convertTimeToLong(lastComTime));
			}
		}catch(Exception e){
			// Any failure in this step is swallowed, and the device from the first parse is still
			// returned.
			e.printStackTrace();
		}
		return devicemodel;
	}
}
