/*
 * Turns one device-detail JSON string into a DeviceinfoEntity. Terminal fields come from the top
 * level and owner and vehicle fields from the nested "Car" object. Any exception is printed and
 * ends parsing, so the caller gets an entity filled only up to the failing field. Input that is
 * null, at most one character long, or lacks the text "BrandCode" yields an empty entity.
 */
package com.bj.jhwlkj.ytzc.parse;

import com.bj.jhwlkj.ytzc.entity.DeviceinfoEntity;

import org.json.JSONObject;

public class DeviceInfoParse {
	
	public static DeviceinfoEntity parseDeviceInfo(String json){
		JSONObject obj = null;
		JSONObject car = null;
		DeviceinfoEntity entity = new DeviceinfoEntity();
		try{
			// The "BrandCode" test is a plain substring check on the raw text before parsing; it
			// never looks at that key's value.
			if(json!=null && json.length()>1 && json.contains("BrandCode")){
				obj = new JSONObject(json);
				car = obj.getJSONObject("Car");
				// getString throws for an absent key, so one missing field stops every later field
				// from being set. Values that read as the text "null" are skipped by the equals
				// test.
				if(obj.getString("IMEI")!=null && !obj.getString("IMEI").equals("null")){
					entity.setIMEI(obj.getString("IMEI"));//iMei
				}
				if(obj.getString("TerName")!=null && !obj.getString("TerName").equals("null"))
					entity.setTerName(obj.getString("TerName"));//设备名称
				if(obj.getString("TerTypeCode")!=null && !obj.getString("TerTypeCode").equals("null"))
					entity.setTerTypeCode(obj.getString("TerTypeCode"));//设备类型
				if(obj.getString("Mobile")!=null && !obj.getString("Mobile").equals("null"))
					entity.setMobile(obj.getString("Mobile"));//sim卡号
                if(car.getString("Contact")!=null && !car.getString("Contact").equals("null"))
					entity.setContact(car.getString("Contact"));//车主
                if(car.getString("Tel")!=null && !car.getString("Tel").equals("null"))
					entity.setTel(car.getString("Tel"));//车主电话
                
                if(car.getString("PlateNo")!=null && !car.getString("PlateNo").equals("null"))
					entity.setPlateNo(car.getString("PlateNo"));//车牌号码
                if(car.getString("SetupTime")!=null && !car.getString("SetupTime").equals("null"))
					entity.setSetupTime(car.getString("SetupTime").replace("T", " "));//生产日期
                if(car.getString("BuyTime")!=null && !car.getString("BuyTime").equals("null"))
					entity.setBuyTime(car.getString("BuyTime").replace("T", " "));//购买日期
                if(obj.getString("InNetTime")!=null && !obj.getString("InNetTime").equals("null"))
                	entity.setInNetTime(obj.getString("InNetTime").replace("T", " ").substring(0, 19));//入场日期
                if(obj.getString("ExpireTime")!=null && !obj.getString("ExpireTime").equals("null"))
					entity.setExpireTime(obj.getString("ExpireTime").replace("T", " ").substring(0, 19));//到期日期
                if(car.getString("Remark")!=null && !car.getString("Remark").equals("null"))
					entity.setRemark(car.getString("Remark"));//备注
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return entity;
	}

}
