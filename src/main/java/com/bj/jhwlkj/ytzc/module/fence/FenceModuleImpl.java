/*
 * Creates and deletes geofences for a device by posting JSON to the fence endpoints. The reply is
 * parsed with Gson into HttpResult and attached to the same MoreDeviceListEntity that was passed
 * in, and that entity is what the Observable returns.
 */
package com.bj.jhwlkj.ytzc.module.fence;

import com.bj.jhwlkj.ytzc.base.MyBaseModuleImpl;
import com.bj.jhwlkj.ytzc.entity.HttpResult;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.entity.TerFence;
import com.bj.jhwlkj.ytzc.util.Md5Utils;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class FenceModuleImpl extends MyBaseModuleImpl {
    public Observable<MoreDeviceListEntity> saveOneKeyFence(MoreDeviceListEntity entity, String userName, String passWord) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TerId", entity.TerId);
            jsonObject.put("FenceName", entity.IMEI);
            // The region string is longitude, latitude and a fixed 300; e.g. 116.4 and 39.9 give
            // "116.4,39.9;300".
            jsonObject.put("BRegion", entity.BLongitude + "," + entity.BLatitude + ";" + 300);
            jsonObject.put("AlarmType", 2);//一键设防
            URLEncoder.encode(userName,"utf-8");
            jsonObject.put("account", userName);
            jsonObject.put("password", Md5Utils.encode(passWord));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The post goes out even if building the JSON failed part-way, carrying whatever fields
        // were set.
        String result = mHttpUtil.executeVolley("post", "fence/SaveOneKey", jsonObject);
        entity.httpResult = new Gson().fromJson(result, HttpResult.class);
        return Observable.just(entity);
    }

    public Observable<MoreDeviceListEntity> deleteFence(MoreDeviceListEntity entity, ArrayList<TerFence> terList, String userName, String passWord) {
        String result = "";
        // Sends one post per fence, in list order; an empty list sends nothing and leaves result
        // as the empty string.
        for (TerFence f : terList) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("id", f.getFenceId());//围栏的id
                jo.put("account", userName);
                jo.put("password", Md5Utils.encode(passWord));
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = mHttpUtil.executeVolley("post", "fence/delete", jo);
        }
        entity.httpResult = new Gson().fromJson(result,HttpResult.class);
        return Observable.just(entity);
    }
}
