/*
 * Posts a password change for the signed-in account and parses the reply into HttpResult,
 * returning a blank HttpResult when the reply is empty or anything fails.
 */
package com.bj.jhwlkj.ytzc.module.modifypassword;

import android.text.TextUtils;

import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.MyBaseModuleImpl;
import com.bj.jhwlkj.ytzc.entity.HttpResult;
import com.google.gson.Gson;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPswModuleImpl extends MyBaseModuleImpl {
    public Observable<HttpResult> postModifyPsw(String newPassword, String confirmPassword) {
        HttpResult postResult = new HttpResult();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Account", MyApplication.userName);
            // The current password goes out as stored in MyApplication, not MD5-encoded as in the
            // other modules' requests.
            jsonObject.put("OldPassword", MyApplication.passWord);
            jsonObject.put("NewPassword", newPassword);
            jsonObject.put("ConfirmPassword", confirmPassword);
            String result = mHttpUtil.executeVolley("post", "userinfo/putpassword", jsonObject);
            // Null and empty replies both skip parsing and keep the blank result.
            if (!TextUtils.isEmpty(result)) {
                postResult = new Gson().fromJson(result,HttpResult.class);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(postResult);
    }
}
