/*
 * Reads a JSON array of entries, each wrapping a "Fence" object, into TerFence items in array
 * order. With isCurrentDevice false every entry is copied with its full field set. With it true,
 * only entries whose fence name equals MyApplication.imeiNumber are kept, carrying id, name and
 * both region strings. A null input returns null rather than an empty list, and a parse failure
 * returns whatever entries were added before it.
 */
package com.bj.jhwlkj.ytzc.parse;

import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.entity.TerFence;

import java.util.ArrayList;

import org.json.JSONArray;

public class FenceListParse {
	public  static ArrayList<TerFence> parseFenceList(String json,boolean isCurrentDevice){
		ArrayList<TerFence> terFenceList = new ArrayList<TerFence>();
		JSONArray array = null;
		if(json == null){
			return null;
		}
		try{
			array = new JSONArray(json);
			int array_size = array.length();
			for(int i=0;i<array_size;i++){
				// optJSONObject returns null for an entry without "Fence", so this chained call
				// throws and the loop ends in the catch with the list built so far. An absent Name
				// becomes "", which then matches no IMEI.
				String fenceName = array.optJSONObject(i).optJSONObject("Fence").optString("Name");
				// Without isCurrentDevice, every fence is returned in full. With it, only fences
				// whose Name equals MyApplication.imeiNumber are returned, with fewer fields.
				if(!isCurrentDevice){
					TerFence terfence = new TerFence();
					terfence.setAlarmType(array.optJSONObject(i).optJSONObject("Fence").optString("AlarmType"));
					terfence.setFenceId(array.optJSONObject(i).optJSONObject("Fence").optInt("FenceId"));
					terfence.setFenceName(fenceName);
					terfence.setFenceType(array.optJSONObject(i).optJSONObject("Fence").optInt("FenceType"));
					// BRegion is stored in the Baidu region field and MRegion in the Google one;
					// both stay "" when absent.
					terfence.setBaiduLatLngRadius(array.optJSONObject(i).optJSONObject("Fence").optString("BRegion"));
					terfence.setGoogleLatLngRadius(array.optJSONObject(i).optJSONObject("Fence").optString("MRegion"));
					terfence.setCoordType(array.optJSONObject(i).optJSONObject("Fence").optInt("CoordType"));
					terfence.setCreateTime(array.optJSONObject(i).optJSONObject("Fence").optString("CreateTime"));
					terfence.setCreateUser(array.optJSONObject(i).optJSONObject("Fence").optString("CreateUser"));
					terfence.setUpdateTime(array.optJSONObject(i).optJSONObject("Fence").optString("UpdateTime"));
					terfence.setUpdateUser(array.optJSONObject(i).optJSONObject("Fence").optString("UpdateUser"));
					terfence.setRemark(array.optJSONObject(i).optJSONObject("Fence").optString("Remark"));
					terfence.setTerCount(array.optJSONObject(i).optJSONObject("Fence").optInt("TerCount"));
					terFenceList.add(terfence);
				}
				if(isCurrentDevice && fenceName.equals(MyApplication.imeiNumber)){
					TerFence terfence = new TerFence();
					String mapRegion = array.optJSONObject(i).optJSONObject("Fence").optString("BRegion");
					String mapRegion_GeogCoord = array.optJSONObject(i).optJSONObject("Fence").optString("MRegion");
					// In this branch the id is read from the outer entry rather than from "Fence";
					// optInt gives 0 when the key is absent there.
					int fenceId = array.optJSONObject(i).optInt("FenceId");
					terfence.setBaiduLatLngRadius(mapRegion);
					terfence.setFenceId(fenceId);
					terfence.setFenceName(fenceName);
					terfence.setGoogleLatLngRadius(mapRegion_GeogCoord);
					terFenceList.add(terfence);
				}
			}
		}catch(Exception e){
			// The exception is only printed; callers cannot tell a failed parse from a short list.
			e.printStackTrace();
		}
		return terFenceList;
	}
}
