/*
 * Fetches a terminal's device orders from the server and sends single order changes back, parsing
 * the JSON replies into DeviceOrder and OrderResult objects. Every request carries MyApplication's
 * stored user name and the MD5 of its stored password. Each method runs its request inline through
 * mHttpUtil and prints any exception instead of throwing it. It then wraps what it has built so
 * far in Observable.just, so callers get a value even on failure.
 */
package com.bj.jhwlkj.ytzc.module.devicemanager;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.MyBaseModuleImpl;
import com.bj.jhwlkj.ytzc.biz.DeviceOrderBiz;
import com.bj.jhwlkj.ytzc.entity.DeviceOrder;
import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.util.Md5Utils;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceManagerModuleImpl extends MyBaseModuleImpl {

    /**
     * Groups the orders into three lists by control type and order type; the map stays empty when
     * the reply is null or parsing fails.
     */
    public Observable<HashMap<String,ArrayList<DeviceOrder>>> getDeviceOrderList(int mTerId) {
        HashMap<String,ArrayList<DeviceOrder>> hashMap = new HashMap<String,ArrayList<DeviceOrder>>();
        String radioValue[];
        ArrayList<DeviceOrder> mOnOffList = new ArrayList<DeviceOrder>();
        ArrayList<DeviceOrder> mOrderList = new ArrayList<DeviceOrder>();
        ArrayList<DeviceOrder> mParmsList = new ArrayList<DeviceOrder>();
        try {
            // The user name is URL-encoded for the query string, and the password is sent only as
            // its MD5 digest.
            String url = "order/getlist?terid=" + mTerId + "&account=" + URLEncoder.encode(MyApplication.userName, "UTF-8") + "&password=" + Md5Utils.encode(MyApplication.passWord);
            String result = mHttpUtil.executeVolley("get", url, null);
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DeviceOrder order = new DeviceOrder();
                    order.DefaultValue = jsonObject.getString("DefaultValue");
                    order.HelpText = jsonObject.getString("HelpText");
                    order.Description = jsonObject.getString("Description");
                    order.OptionLabels = jsonObject.getString("OptionLabels");
                    order.OrderCode = jsonObject.getString("OrderCode");
                    order.OrderValue = jsonObject.getString("OrderValue");
                    String controlType = jsonObject.getString("ControlType");//控件类型
                    String orderType = jsonObject.getString("OrderType");
                    // OptionValues "0,1" splits into two values and so can qualify as an on/off
                    // switch; getString throws if any listed key is absent, which abandons the
                    // whole list.
                    radioValue = jsonObject.getString("OptionValues").split(",");//单选值
                    // Two-option radio orders become switches, except code 1072, which always
                    // falls to the parameter list in the next branch; e.g. ControlType radio,
                    // OptionValues "0,1" and OrderCode 1071 lands in mOnOffList.
                    if (controlType.equals("radio") && radioValue.length == 2 && !order.OrderCode.equals("1072")) {
                        mOnOffList.add(order);
                    } else if (orderType.equals("0") || order.OrderCode.equals("1072")) {
                        mParmsList.add(order);
                    } else {
                        // What remains, a non-switch order whose OrderType is not "0", is a plain
                        // command.
                        mOrderList.add(order);
                    }
                }
                // The keys are added only after every entry parses, so a failure part-way leaves
                // the map with no keys rather than partial lists.
                hashMap.put("mOnOffList",mOnOffList);
                hashMap.put("mOrderList",mOrderList);
                hashMap.put("mParmsList",mParmsList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(hashMap);
    }

    /**
     * Issues the same getlist request but returns the orders ungrouped; each order is added as
     * soon as it parses, so a failure part-way returns the orders read before it.
     */
    public Observable<ArrayList<DeviceOrder>> getDeviceOrderArrayList(int mTerId) {
        ArrayList<DeviceOrder> lstOrders = new ArrayList<DeviceOrder>();
        try {
            String url = "order/getlist?terid=" + mTerId + "&account=" + URLEncoder.encode(MyApplication.userName, "UTF-8") + "&password=" + Md5Utils.encode(MyApplication.passWord);
            String result = mHttpUtil.executeVolley("get", url, null);
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DeviceOrder order = new DeviceOrder();
                    order.DefaultValue = jsonObject.getString("DefaultValue");
                    order.HelpText = jsonObject.getString("HelpText");
                    order.Description = jsonObject.getString("Description");
                    order.OptionLabels = jsonObject.getString("OptionLabels");
                    order.OrderCode = jsonObject.getString("OrderCode");
                    order.OrderValue = jsonObject.getString("OrderValue");
                    lstOrders.add(order);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(lstOrders);
    }

    /**
     * Sends the order's NewValue for the terminal and, when the server reports success, copies the
     * accepted value into order.OrderValue according to the kind of widget passed in.
     */
    public Observable<OrderResult> postDeviceOrder(int mTerId, DeviceOrder order, View view) {
        OrderResult orderResult = new OrderResult();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("terId", mTerId);
            jsonObject.put("orderCode", order.OrderCode);
            jsonObject.put("orderValue", order.NewValue);
            jsonObject.put("account", MyApplication.userName);
            jsonObject.put("password", Md5Utils.encode(MyApplication.passWord));
            // Codes that reduce to 1072, 1081 or 1087 after DeviceOrderBiz.stripOrderCodePrefix go
            // to sendorder/postspec, and all others go to sendorder/post.
            String url = (DeviceOrderBiz.stripOrderCodePrefix(order.OrderCode).equals("1072") || DeviceOrderBiz.stripOrderCodePrefix(order.OrderCode).equals("1081") || DeviceOrderBiz.stripOrderCodePrefix(order.OrderCode).equals("1087")) ? "sendorder/postspec" : "sendorder/post";
            String result = mHttpUtil.executeVolley("post", url, jsonObject);
            // A null reply keeps the blank OrderResult created above.
            if (result != null) {
                orderResult = new Gson().fromJson(result,OrderResult.class);
                if (view != null) {
                    if (view instanceof CheckBox) {
                        CheckBox ck = (CheckBox) view;
                        if (orderResult.IsSuccess) {
                            // A checkbox records its checked state as "1" or "0", and only when
                            // the send succeeded.
                            if (ck.isChecked()) {
                                order.OrderValue = "1";
                            } else {
                                order.OrderValue = "0";
                            }
                        }
                    } else if (view instanceof EditText) {
                        // A text field stores its current text; a radio button stores the NewValue
                        // that was sent.
                        EditText editText = (EditText) view;
                        if (orderResult.IsSuccess)
                            order.OrderValue = editText.getText().toString();
                    } else if (view instanceof RadioButton) {
                        if (orderResult.IsSuccess)
                            order.OrderValue = order.NewValue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gson can yield null for an empty reply, and Observable.just rejects null, so a blank
        // OrderResult is substituted.
        return Observable.just(orderResult != null ? orderResult : new OrderResult());
    }
}
