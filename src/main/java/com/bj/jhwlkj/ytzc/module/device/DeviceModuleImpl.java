/*
 * Fetches device data from the server and wraps each reply in a single-value Observable. Each
 * request method builds a request path, calls the inherited mHttpUtil.executeVolley, parses the
 * text, and several of them catch parse failures and emit an empty or default object instead.
 * Requests that need a login send MyApplication.userName and the password passed through
 * Md5Utils.encode, and both device list requests add MyApplication.industryCode when it is set.
 * saveSelectedDevice writes the chosen device both to MyApplication's static fields and to
 * preferences through SPUtils.
 */
package com.bj.jhwlkj.ytzc.module.device;

import android.net.Uri;
import android.text.TextUtils;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.MyBaseModuleImpl;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.DeviceOrder;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.entity.OneKeyFenceAndLockedEntity;
import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.entity.TerFence;
import com.bj.jhwlkj.ytzc.parse.FenceListParse;
import com.bj.jhwlkj.ytzc.parse.ListDeviceParse;
import com.bj.jhwlkj.ytzc.parse.MapPositionMessageParse;
import com.bj.jhwlkj.ytzc.util.Md5Utils;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceModuleImpl extends MyBaseModuleImpl {
    /**
     * Shared Gson that maps the terOrder object and the order reply; getMoreDeviceList builds its
     * own local instance instead.
     */
    private Gson mGson = new Gson();

    public Observable<ArrayList<Device>> getDeviceList(int pageIndex, int pageSize,
                                                       String sortField, String sortWay,
                                                       String condition, String agentId) {
        // An empty industry code means no industry filter is added below.
        String industryCode = "";
        if (!TextUtils.isEmpty(MyApplication.industryCode)) {
            industryCode = MyApplication.industryCode;
        }
        // 获取设备列表
        String jsonName = "ter/GetPagingByUser?pageIndex="
                + pageIndex + "&pageSize=" + pageSize + "&sortField=" + sortField + "&sortWay=" + sortWay + "&account=" + Uri.encode(MyApplication.userName) + "&password=" + Md5Utils.encode(MyApplication.passWord);
        // Appends the industry filter to the server condition in encoded query form, where +
        // stands for a space and %3d for '='; for example, industry code A1 with no condition
        // gives +AND+IndustryCode+%3dA1.
        if (!TextUtils.isEmpty(industryCode)) {
            if (TextUtils.isEmpty(condition)) {
                condition = "+AND+IndustryCode+%3d" + industryCode;
            } else {
                condition = condition + "+AND+IndustryCode+%3d" + industryCode;
            }
        }
        // A null condition omits the parameter, but an empty one with no industry code is still
        // sent as &condition= with no value.
        if (condition != null) {
            jsonName = jsonName + "&condition=" + condition;
        }
        // agentId is added only when it is non-null and non-empty.
        if (agentId != null && !agentId.equals("")) {
            jsonName = jsonName + "&agentId=" + agentId;
        }
        ArrayList<Device> deviceList = new ArrayList<>();
        int attempts = 0;
        // Makes at most two requests and stops after the first whose parsed list is non-empty; a
        // null or unparsable reply keeps the previous list and still counts as an attempt.
        while (attempts < 2 && (deviceList == null || deviceList.size() == 0)) {
            JSONObject response = null;
            // The reply text is returned directly, so this call waits for the network before the
            // loop continues.
            String jsonString = mHttpUtil.executeVolley("get", jsonName, null);
            if (jsonString != null) {
                try {

                    // A reply that is not a JSON object is logged and treated the same as no
                    // reply.
                    response = new JSONObject(jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (response != null) {
                // 请求成功，继续解析
                deviceList = ListDeviceParse.parseDeviceJson(response, MyApplication.context);
            }
            attempts++;
        }

        // Emits the last parsed list, or the initial empty list if no reply parsed.
        return Observable.just(deviceList);
    }

    public Observable<ArrayList<MoreDeviceListEntity>> getMoreDeviceList(int pageIndex, int pageSize, int conditon, String agentId, boolean isPositionAll) {
        ArrayList<MoreDeviceListEntity> mMoreDeviceList = new ArrayList<>();
        String jsonname = null;
        String response = null;
        try {
            // Unlike getDeviceList, the industry code goes in its own IndustryCode parameter, and
            // the numeric conditon is sent as Condition.
            jsonname = "ter/GetCollectionPagingByUser?pageIndex="
                    + pageIndex + "&pageSize=" + pageSize + "&account=" + Uri.encode(MyApplication.userName) + "&password=" + Md5Utils.encode(MyApplication.passWord) + "&agentId=" + agentId
                    + (TextUtils.isEmpty(MyApplication.industryCode) ? "" : "&IndustryCode=" + MyApplication.industryCode) + "&Condition=" + conditon;

            response = mHttpUtil.executeVolley("get", jsonname, null);
            if (response != null) {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray itemsArray = jsonResponse.optJSONArray("Items");

                // A reply without an Items array throws here and ends in the catch, giving an
                // empty result.
                if (itemsArray.length() > 0) {
                    ArrayList<MoreDeviceListEntity> moreDeviceList = new ArrayList<>();
                    MoreDeviceListEntity deviceEntity = null;
                    Gson gson = new Gson();
                    for (int i = 0; i < itemsArray.length(); i++) {
                        deviceEntity = gson.fromJson(itemsArray.optJSONObject(i).toString(), MoreDeviceListEntity.class);
                        // Items whose BLatitude and BLongitude are both 0 are dropped as having no
                        // position; a non-zero value in either coordinate keeps the item.
                        if (deviceEntity.BLatitude.doubleValue() != 0.0 || deviceEntity.BLongitude.doubleValue() != 0.0) {
                            if (deviceEntity.LocateType != null && deviceEntity.LocateType.length() > 0) {
                                String mLocationType = deviceEntity.LocateType;
                                // Replaces the code with display text. LocateType is non-empty and
                                // each literal is one character, so endsWith matches only an exact
                                // code: 1, 4 and 5 map to wei_xin_station, 2 to base_station, 3 to
                                // type_24G_text, 6 to wifi_text and 8 to nashi, and anything else,
                                // such as 7 or 12, maps to weizhi.
                                deviceEntity.LocateType = "1".endsWith(mLocationType) ? MyApplication.context.getResources().getString(R.string.wei_xin_station) : "2".endsWith(mLocationType) ? MyApplication.context.getResources().getString(R.string.base_station) : "4".endsWith(mLocationType) ?
                                        MyApplication.context.getResources().getString(R.string.wei_xin_station) : "5".endsWith(mLocationType) ? MyApplication.context.getResources().getString(R.string.wei_xin_station) : "8".endsWith(mLocationType) ? MyApplication.context.getResources().getString(R.string.nashi) : "3".endsWith(mLocationType) ?
                                        MyApplication.context.getResources().getString(R.string.type_24G_text) :
                                        "6".endsWith(mLocationType) ? MyApplication.context.getResources().getString(R.string.wifi_text) :
                                                MyApplication.context.getResources().getString(R.string.weizhi);
                            }
                            moreDeviceList.add(deviceEntity);
                        }
                    }
                    // Items are added only after the whole array is read, so an exception partway
                    // through yields an empty list rather than a partial one.
                    mMoreDeviceList.addAll(moreDeviceList);
                } else {
                    // When the first page for condition 1 is empty and isPositionAll is set,
                    // retries once with condition 2; passing false for isPositionAll stops any
                    // further recursion.
                    if (conditon == 1 && pageIndex == 1 && isPositionAll) {
                        return getMoreDeviceList(pageIndex, pageSize, 2, agentId, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(mMoreDeviceList);
    }

    public Observable<Device> getDeviceLocationMsg(String terId) {
        // 获取设备经纬度
        String name = "ter/GetTerLocation?id=" + terId + "&key=YOUR_API_KEY";
        String jsonString = mHttpUtil.executeVolley("get", name, null);
        Device mDevice = MapPositionMessageParse.parsePositionDeviceJson(jsonString, MyApplication.context);
        // A null parse result is replaced by a new Device, so the Observable always has an object
        // to emit.
        if (mDevice != null) {
            return Observable.just(mDevice);
        } else {
            return Observable.just(new Device());
        }
    }

    public Observable<String> getAddressForLatLng(double latitude, double longitude) {
        String address = "";
        String jsonName = "geocoder/GetAddrByCulture?lat=" + latitude + "&lng=" + longitude + "&poiCount=2&key=YOUR_API_KEY";
        String response = mHttpUtil.executeVolley("get", jsonName, null);
        // Treats a reply equal to the Volley timeout error name, or containing Exception, as a
        // failure and keeps the empty address.
        if (!response.equals("com.android.volley.TimeoutError") && !response.contains("Exception")) {
            // Drops the first and last characters, such as the quotes around a JSON string reply:
            // "\"abc\"" becomes abc.
            address = response.substring(1, response.length() - 1);
        }
        return Observable.just(address);
    }

    /**
     * Makes the same request and parsing as getAddressForLatLng but returns the address directly;
     * DeviceModule does not declare it.
     */
    public String getAddressForLatLngNormal(double latitude, double longitude) {
        String address = "";
        String jsonName = "geocoder/GetAddrByCulture?lat=" + latitude + "&lng=" + longitude + "&poiCount=2&key=YOUR_API_KEY";
        String response = mHttpUtil.executeVolley("get", jsonName, null);
        if (!response.equals("com.android.volley.TimeoutError") && !response.contains("Exception")) {
            address = response.substring(1, response.length() - 1);
        }
        return address;
    }

    public Observable<OneKeyFenceAndLockedEntity> getOneKeyFenceAndisLocked(String imeiNumber) {
        OneKeyFenceAndLockedEntity entity = new OneKeyFenceAndLockedEntity();
        // imeiNumber must hold a decimal integer, because Integer.valueOf throws
        // NumberFormatException otherwise and nothing here catches it; the same value is sent as
        // terid in both requests.
        if (imeiNumber != null) {
            entity.terId = Integer.valueOf(imeiNumber);
        }

        String name = "TerFence/GetListByTerId?terid=" + imeiNumber + "&key=YOUR_API_KEY";
        String jsonString = mHttpUtil.executeVolley("get", name, null);

        // 设备规则围栏
        ArrayList<TerFence> fenceList = null;
        fenceList = FenceListParse.parseFenceList(jsonString, true);
        // Fences are copied into entity.terFence only when the parser returns a non-empty list.
        if (fenceList != null) {
            if (fenceList.size() > 0) {
                entity.terFence.addAll(fenceList);
            }
        }
        // 设备状态
        String jsonname = "fence/GetFenceKey?terid=" + imeiNumber + "&key=YOUR_API_KEY";
        JSONObject response = null;
        String fenceKeyJson = mHttpUtil.executeVolley("get", jsonname, null);
        DeviceOrder mDeviceOrder = null;
        try {
            // Reads ExtraData.terOrder from the fence key reply; bad JSON or a missing object
            // throws inside the try, so deviceOrder keeps whatever the new entity set.
            response = new JSONObject(fenceKeyJson);
            if (response != null) {
                JSONObject mExtraData = response.optJSONObject("ExtraData");
                JSONObject mOrderObject = mExtraData.optJSONObject("terOrder");

                mDeviceOrder = mGson.fromJson(mOrderObject.toString(), DeviceOrder.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDeviceOrder != null) {
            entity.deviceOrder = mDeviceOrder;
        }

        // 读取所有值结束。
        return Observable.just(entity);
    }

    /**
     * 发送布撤防的命令
     *
     * @param order
     */
    public Observable<OrderResult> sendOrderLocked(DeviceOrder order) {
        try {
            // Posts the order fields with the user's credentials as a JSON body; an exception
            // while building, sending or parsing emits an empty OrderResult.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("terId", order.TerId);
            jsonObject.put("orderCode", order.OrderCode);
            jsonObject.put("orderValue", order.OrderValue);
            jsonObject.put("account", MyApplication.userName);
            jsonObject.put("password", Md5Utils.encode(MyApplication.passWord));
            String response = mHttpUtil.executeVolley("post", "sendorder/PostDisarmFortification", jsonObject);
            return Observable.just(mGson.fromJson(response, OrderResult.class));
        } catch (Exception e) {
            e.printStackTrace();
            return Observable.just(new OrderResult());
        }
    }

    public void saveSelectedDevice(Device device) {
        // A non-null device updates MyApplication's current-device fields and persists the same
        // six values; terName and terTypeName must be non-null because they are trimmed.
        if (device != null) {
            MyApplication.terId = device.getTerId();
            MyApplication.imeiNumber = device.getImeiNo();
            MyApplication.terName = device.getTerName().trim();
            MyApplication.terTypeName = device.getTerTypeName().trim();
            MyApplication.ownerId = device.getOwnerId();
            MyApplication.classId = device.getClassId();
            SPUtils.putString(MyApplication.context, "IMEI_NUMBER", MyApplication.imeiNumber);
            // terId is turned into text by concatenation because preferences store strings here.
            SPUtils.putString(MyApplication.context, "TER_ID", "" + MyApplication.terId);
            SPUtils.putString(MyApplication.context, "TER_NAME", MyApplication.terName);
            SPUtils.putString(MyApplication.context, "TER_TYPE_NAME", MyApplication.terTypeName);
            SPUtils.putString(MyApplication.context, "TER_owner_Id", MyApplication.ownerId);
            SPUtils.putString(MyApplication.context, "TER_class_Id", MyApplication.classId);
        } else {
            // A null device blanks the six stored preferences but leaves MyApplication's static
            // fields as they were.
            SPUtils.putString(MyApplication.context, "IMEI_NUMBER", "");
            SPUtils.putString(MyApplication.context, "TER_ID", "");
            SPUtils.putString(MyApplication.context, "TER_NAME", "");
            SPUtils.putString(MyApplication.context, "TER_TYPE_NAME", "");
            SPUtils.putString(MyApplication.context, "TER_owner_Id", "");
            SPUtils.putString(MyApplication.context, "TER_class_Id", "");
        }
    }
}
