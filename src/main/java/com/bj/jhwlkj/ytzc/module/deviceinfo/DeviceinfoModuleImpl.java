/*
 * Reads and updates one device's details on the server, each call waiting on the inherited
 * mHttpUtil.executeVolley and wrapping its result in a single-value Observable. Reads parse
 * through DeviceInfoParse. The two updates post JSON bodies carrying MyApplication.userName and
 * the password encoded by Md5Utils, then map the reply with Gson onto HttpResult. Exceptions are
 * logged, and the result falls back to a newly built default object.
 */
package com.bj.jhwlkj.ytzc.module.deviceinfo;

import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.MyBaseModuleImpl;
import com.bj.jhwlkj.ytzc.entity.DeviceinfoEntity;
import com.bj.jhwlkj.ytzc.entity.HttpResult;
import com.bj.jhwlkj.ytzc.parse.DeviceInfoParse;
import com.bj.jhwlkj.ytzc.util.Md5Utils;
import com.google.gson.Gson;

import io.reactivex.Observable;

import org.json.JSONObject;

public class DeviceinfoModuleImpl extends MyBaseModuleImpl {
    /**
     * 读取设备的一下属性信息
     *
     * @param terid
     * @return 包含设备的一些基本信息，如设备名称、车牌号
     */
    public Observable<DeviceinfoEntity> getDeviceInfo(int terid) {
        // This default result is kept when the request or the parse throws; a normal parse
        // replaces it.
        DeviceinfoEntity deviceinfoEntity = new DeviceinfoEntity();
        try {
            String splitString = "&";
            //read device info
            String getId = "ter/GetDetail?id=" + terid + splitString + "key=YOUR_API_KEY";
            String deviceInfoResponse = mHttpUtil.executeVolley("get", getId, null);

            deviceinfoEntity = DeviceInfoParse.parseDeviceInfo(deviceInfoResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(deviceinfoEntity);
    }

    /**
     * 修改设备名称
     *
     * @param terid
     * @param terName
     * @return 返回修改结果
     */
    public Observable<HttpResult> postDeviceName(int terid, String terName) {
        Gson gson = new Gson();
        HttpResult resultJson = new HttpResult();
        try {
            JSONObject terInfoObject = new JSONObject();
            terInfoObject.put("account", MyApplication.userName);
            terInfoObject.put("password", Md5Utils.encode(MyApplication.passWord));
            terInfoObject.put("TerId", terid);
            terInfoObject.put("TerName", terName);
            // Only TerName changes through ter/put; the body is flat, with the credentials beside
            // TerId and TerName.
            String response = mHttpUtil.executeVolley("post", "ter/put", terInfoObject);

            resultJson = gson.fromJson(response, HttpResult.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gson returns null for a null or empty reply, so a fresh HttpResult is emitted instead;
        // an exception also leaves the initial HttpResult.
        return Observable.just(resultJson != null ? resultJson : new HttpResult());
    }

    /**
     * 修改设备其他信息
     *
     * @param terid
     * @param deviceinfoEntity
     * @return 返回修改结果
     */
    public Observable<HttpResult> postDeviceOtherInfo(int terid, DeviceinfoEntity deviceinfoEntity) {
        Gson gson = new Gson();
        HttpResult resultJson = new HttpResult();
        try {
            JSONObject terOtherInfoObject = new JSONObject();
            terOtherInfoObject.put("account", MyApplication.userName);
            terOtherInfoObject.put("password", Md5Utils.encode(MyApplication.passWord));
            // Unlike the rename request, the editable fields go in a nested model object and only
            // the credentials sit at the top level. deviceinfoEntity must be non-null; otherwise
            // the NullPointerException is caught and the initial HttpResult is returned.
            JSONObject modelObject = new JSONObject();
            modelObject.put("TerId", terid);
            modelObject.put("Contact", deviceinfoEntity.getContact());
            modelObject.put("Tel", deviceinfoEntity.getTel());
            modelObject.put("PlateNo", deviceinfoEntity.getPlateNo());
            modelObject.put("SetupTime", deviceinfoEntity.getSetupTime());
            modelObject.put("BuyTime", deviceinfoEntity.getBuyTime());
            modelObject.put("Remark", deviceinfoEntity.getRemark());

            terOtherInfoObject.put("model", modelObject);

            String response = mHttpUtil.executeVolley("post", "ter/putcar", terOtherInfoObject);
            resultJson = gson.fromJson(response, HttpResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(resultJson != null ? resultJson : new HttpResult());
    }
}
