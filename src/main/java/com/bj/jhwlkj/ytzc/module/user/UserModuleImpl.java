/*
 * Handles sign-in, remembered credentials and sign-out, keeping session data both in
 * SharedPreferences through SPUtils and in static fields of MyApplication. login applies any saved
 * API address to HttpUtil.baseUrl and calls loginExecute. On failure it falls back once per
 * failure kind to the backup base URL. On success it parses ExtraData, saves the account,
 * password, token, user id, role and UI style, and records the account in AccountDao. isAutoLogin
 * restores those saved values into MyApplication without a network call, and exitAccount blanks
 * the session values, stops the polling, daemon and push services and returns to LoginActivity.
 */
package com.bj.jhwlkj.ytzc.module.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.LoginActivity;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.MyBaseModuleImpl;
import com.bj.jhwlkj.ytzc.dao.acount.AccountDao;
import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.entity.User;
import com.bj.jhwlkj.ytzc.service.DaemonService;
import com.bj.jhwlkj.ytzc.service.GeTuiReceiveIntentService;
import com.bj.jhwlkj.ytzc.service.PollGetService;
import com.bj.jhwlkj.ytzc.util.HttpUtil;
import com.bj.jhwlkj.ytzc.util.Md5Utils;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.Tools;
import com.igexin.sdk.PushManager;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModuleImpl extends MyBaseModuleImpl {

    /**
     * Prefix for the login URL, used by loginExecute only while mWebApiUrlIsLogin is true; login
     * resets it to empty.
     */
    String mWebApiUrl = "";
    //初始化之前,服务器地址.用于备份
    private String mHttpUtilTempUrl;
    //从本地读取出来的地址
    private String mNativeTempUrl = "";
    /**
     * Decides whether loginExecute builds its URL from mWebApiUrl. login sets it to false before
     * its retry loop, and loginError supplies its fallback messages only while it is false.
     */
    private boolean mWebApiUrlIsLogin = false;

    //是否能够通过检查自动登陆
    private boolean mIsAutoLogin = false;

    //服务器地址防止错误,多了一道检验
    private int urlErrorCount = 1;
    /**
     * Both counters start at 1 and allow one fallback retry each: urlErrorCount for requests that
     * yield no result, and urlCount for responses with IsSuccess false.
     */
    private int urlCount = 1;

    /**
     * Holds the saved-account list; it is built once per instance with the application context.
     */
    private final AccountDao mAccountDao = new AccountDao(MyApplication.context);

    /**
     * 退出当前账号
     */
    public static void exitAccount(Activity act) {

        // The push binding is dropped first, then session fields are blanked. Because TER_NAME
        // becomes empty, a later isAutoLogin returns false. The account and password keys are
        // kept, so getRemeberUserName still returns them.
        GeTuiReceiveIntentService.unBindGeTui();

        MyApplication.terId = 0;
        MyApplication.imeiNumber = "";
        MyApplication.terName = "";
        MyApplication.terTypeName = "";
        MyApplication.ownerId = "";
        MyApplication.classId = "";
        MyApplication.childAgentCach = "";

        SPUtils.putString(act, "IMEI_NUMBER", "");
        SPUtils.putString(act, "TER_ID", "");
        SPUtils.putString(act, "TER_NAME", "");
        SPUtils.putString(act, "TER_TYPE_NAME", "");
        SPUtils.putString(act, "TER_owner_Id", "");
        SPUtils.putString(act, "TER_class_Id", "");




        // Besides stopping PollGetService, the static isRun flag is cleared, and isRunService is
        // saved as false.
        PollGetService.isRun = false;
        act.stopService(new Intent(act,PollGetService.class));
        act.stopService(new Intent(act, DaemonService.class));
        PushManager.getInstance().stopService(act);
        SPUtils.putBoolean(act, "isRunService", false);

        // LoginActivity is started with xiaxian set to false before this activity finishes; finish
        // is skipped if the activity is already finishing.
        Intent intent = new Intent(act, LoginActivity.class);
        intent.putExtra("xiaxian", false);
        act.startActivity(intent);
        if (!act.isFinishing()) {
            act.finish();
        }
    }

    /**
     * 上一次记住密码的账号
     */
    public String getRemeberUserName() {
        // Returns the saved account unless it equals 演示账号 (case ignored), in which case it returns
        // an empty string.
        if (!SPUtils.getString(MyApplication.context, "account", "").equalsIgnoreCase("演示账号")) {
            return SPUtils.getString(MyApplication.context, "account", "");
        } else {
            return "";
        }
    }
    /**
     * 上一次记住密码的密码
     */
    public String getRemeberPassword() {
        // The 演示账号 test is applied to the saved account, not to the password.
        if (!SPUtils.getString(MyApplication.context, "account", "").equalsIgnoreCase("演示账号")) {
            return SPUtils.getString(MyApplication.context, "password", "");
        } else {
            return "";
        }
    }

    /**
     * 全部存下来的帐号密码
     */
    public ArrayList<User> getRemeberAccountList() {

        ArrayList<User> accountlists;
        // Saved accounts are looked up by the current locale's language code, the same code
        // insertUserIntoDB stores with each account.
        String language = MyApplication.context.getResources().getConfiguration().locale.getLanguage();
        accountlists = mAccountDao.getAllAccount(language);
        return accountlists;
    }
    /**
     * 删除登录记录
     */
    public boolean deleteRemeberAccount(String account) {
        // Any exception from the DAO is printed and reported as false; true only means the delete
        // call returned normally.
        try {
            mAccountDao.delete(account);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 能否自动登录
     */
    public boolean isAutoLogin() {
        // Auto-login needs both a saved TER_NAME and a saved account other than 演示账号. Only then
        // are the saved session values copied into MyApplication and the flag set to true.
        String account = SPUtils.getString(MyApplication.context, "account", "");
        if(!TextUtils.isEmpty(SPUtils.getString(MyApplication.context,"TER_NAME",""))
                &&!TextUtils.isEmpty(account)&&!account.equalsIgnoreCase("演示账号"))
        {
            initAccountMsg();
            mIsAutoLogin = true;
            return true;
        }else{
            mIsAutoLogin = false;
            return false;
        }
    }
    /**
     * 能否自动登录
     */
    public boolean getIsAutoLogin() {
        // Returns the flag from the last isAutoLogin or setIsAutoLogin call without rechecking
        // preferences.
        return  mIsAutoLogin;
    }
    /**
     * 能否自动登录
     */
    public void setIsAutoLogin(boolean isAutoLogin) {
        mIsAutoLogin = isAutoLogin;
    }
    /**
     * 初始化配置信息
     */
    private void initAccountMsg() {
        // Missing keys become null, except USER_TYPE, which falls back to
        // MyApplication.TYPE_STUDENT.
        MyApplication.userName = SPUtils.getString(MyApplication.context, "account", null);
        MyApplication.passWord = SPUtils.getString(MyApplication.context, "password", null);
        MyApplication.userId = SPUtils.getString(MyApplication.context, "USER_ID_for_push_thread", null);
        MyApplication.terTypeName = SPUtils.getString(MyApplication.context, "TER_TYPE_NAME", null);
        MyApplication.ownerId = SPUtils.getString(MyApplication.context, "TER_owner_Id", null);
        MyApplication.classId = SPUtils.getString(MyApplication.context, "TER_class_Id", null);
        MyApplication.accountType = SPUtils.getInt(MyApplication.context, "USER_TYPE", MyApplication.TYPE_STUDENT);
        MyApplication.token = SPUtils.getString(MyApplication.context, "token", null);
        MyApplication.role = SPUtils.getString(MyApplication.context, "user_role", null);
    }
    /**
     * 登陆gps服务器
     */
    public Observable<OrderResult> login(String account, String passWord) {
        //备份原始服务器地址
        mHttpUtilTempUrl = HttpUtil.baseUrl_src;
        //读取当前存好的地址
        String netWorkAddress = SPUtils.getString(MyApplication.context, "API_URL", "");
        // The built-in baseUrl_src is kept as the fallback address. A saved API_URL, when present,
        // is normalised by initHttpUtilUrl and tried first; for example "x" becomes "x/api/".
        if (!TextUtils.isEmpty(netWorkAddress)) {
            mNativeTempUrl = netWorkAddress;
            HttpUtil.baseUrl = initHttpUtilUrl(mNativeTempUrl);
        }
        mWebApiUrl = "";

        mWebApiUrlIsLogin = false;
        urlErrorCount = 1;
        urlCount = 1;
        OrderResult result;
        // Each pass makes one request. A null result and a rejected result each switch
        // HttpUtil.baseUrl and the saved API_URL to the fallback once, and a second failure of the
        // same kind returns loginError. At most three requests are made; for example null, then
        // rejected, then null ends in a network error.
        while (true) {

            result = loginExecute(account,passWord);

            if (result == null) {
                if (urlErrorCount == 1) {
                    HttpUtil.baseUrl = mHttpUtilTempUrl;
                    mNativeTempUrl = mHttpUtilTempUrl;
                    // Saving the fallback into API_URL means later logins start from it as well.
                    SPUtils.putString(MyApplication.context, "API_URL", mHttpUtilTempUrl);
                    urlErrorCount = urlErrorCount + 1;
                    continue;
                } else {
                    return loginError(result,true);
                }
            } else if (result.IsSuccess) {
                break;
            } else {
                // The first rejection has no continue: control passes the check below and loops
                // again against the fallback address.
                if (urlCount == 1) {
                    HttpUtil.baseUrl = mHttpUtilTempUrl;
                    mNativeTempUrl = mHttpUtilTempUrl;
                    SPUtils.putString(MyApplication.context, "API_URL", mHttpUtilTempUrl);
                    urlCount = urlCount + 1;
                } else {
                    return loginError(result,false);
                }
            }


            if (mWebApiUrlIsLogin) {
                return handleLoginSuccess(result);
            }
        }


        // On success, ExtraData from loginExecute is always a JSON object string: either the
        // server's object or the wrapper holding UserId and an empty UIStyle.
        JSONObject obj = null;
        try {
            obj = new JSONObject(result.ExtraData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String accountName = obj.optString("Account");
        // optString yields "" for a missing key, and "null" is rejected too; either way the login
        // fails with account_exception.
        if (accountName.isEmpty() || accountName.equals("null") || accountName == null) {
            result.setIsSuccess(false);
            result.setMsg(Tools.getString(R.string.account_exception));
            return loginError(result,false);

        } else {
            // The account, the password as passed in and the token, which is the Msg text of the
            // successful response, are saved for later auto-login.
            SPUtils.putString(MyApplication.context, "account", accountName);
            SPUtils.putString(MyApplication.context, "password", passWord);
            SPUtils.putBoolean(MyApplication.context, "ISCHECKED", true);
            SPUtils.putString(MyApplication.context, "token", result.Msg);
            SPUtils.putString(MyApplication.context, "USER_ID_for_push_thread", obj.optString("UserId"));
            // The wrapper's empty UIStyle becomes 0 through optInt.
            SPUtils.putInt(MyApplication.context, "USER_TYPE", obj.optInt("UIStyle"));
            MyApplication.userName = accountName;
            MyApplication.passWord = passWord;

            String userId = obj.optString("UserId");
            // A missing UserId fails the login, but the preference writes and MyApplication
            // updates above have already been made.
            if (userId.isEmpty() || userId.equals("null") || userId == null) {
                result.setIsSuccess(false);
                result.setMsg(Tools.getString(R.string.account_exception));
                return loginError(result,false);
            }
            MyApplication.role = obj.optString("Role");

            SPUtils.putString(MyApplication.context, "user_role", MyApplication.role);
            MyApplication.userId = userId;
            MyApplication.accountType = obj.optInt("UIStyle");
            MyApplication.token = result.Msg;
            // The account reaches the DAO only after every check has passed.
            insertUserIntoDB(accountName, passWord, userId, MyApplication.role);
            return handleLoginSuccess(result);
        }
    }

    /**
     * Sends one validation GET and maps the reply into an OrderResult; null means no body or an
     * exception, which login treats as a network failure. The prefix stays empty unless
     * mWebApiUrlIsLogin is true. The account is URL-encoded as UTF-8, and the password is sent as
     * its Md5Utils.encode value.
     */
    private OrderResult loginExecute(String account,String passWord) {


        String url;
        try {
            if (mWebApiUrlIsLogin) {
                url = initHttpUtilUrl(mWebApiUrl);
            } else {
                url = "";
            }
            url += "auth/GetUserValidate?account=" + URLEncoder.encode(String.valueOf(account), "UTF-8") + "&password=" + Md5Utils.encode(passWord) + "&loginType=" + 1 + "&ver=" + "20160502" + "&sysId=" + Tools.getSysId(MyApplication.context);

            String result = mHttpUtil.executeVolley("get",url,null);
            if (result != null) {
                JSONObject obj = new JSONObject(result);
                OrderResult userResult = new OrderResult();
                // ExtraData and Msg are copied only when IsSuccess is true, so a rejected result
                // gets neither from the server.
                userResult.setIsSuccess(obj.optBoolean("IsSuccess"));
                if (userResult.IsSuccess) {
                    JSONObject exdata = obj.optJSONObject("ExtraData");
                    if (exdata != null) {
                        userResult.setExtraData(exdata.toString());
                    } else {
                        // A non-object ExtraData is taken as the user id; for example
                        // "ExtraData":"42" becomes {"UserId":"42","UIStyle":""}.
                        JSONObject json = new JSONObject();
                        json.put("UserId", obj.optString("ExtraData"));
                        json.put("UIStyle", "");
                        userResult.setExtraData(json.toString());
                    }
                    userResult.setMsg(obj.optString("Msg"));
                }
                return userResult;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Observable<OrderResult> handleLoginSuccess(OrderResult userResult) {
        return Observable.just(userResult);
    }

    //暴力统一处理所有的错误情况
    private Observable<OrderResult> loginError(OrderResult or,boolean internetError) {
        // Message priority is the result's own non-empty Msg, then api_address_fail for a network
        // failure, then zmnotnull. When mWebApiUrlIsLogin is true and there is no Msg, no message
        // is set.
        OrderResult userResult = new OrderResult();
        userResult.setIsSuccess(false);
        if (or != null && !TextUtils.isEmpty(or.getMsg())) {
            userResult.setMsg(or.getMsg());
        } else if (internetError && !mWebApiUrlIsLogin) {
            userResult.setMsg(MyApplication.context.getResources().getString(R.string.api_address_fail));
        } else if (!mWebApiUrlIsLogin) {
            userResult.setMsg(MyApplication.context.getResources().getString(R.string.zmnotnull));
        }
        return Observable.just(userResult);
    }
    /**
     * 保存帐号密码到数据库
     */
    private void insertUserIntoDB(String userName, String passWord, String userId, String role) {
        // 演示账号 is never stored; other accounts are saved with the current locale's language code.
        if(userName.equalsIgnoreCase("演示账号")){return;}
        String language = MyApplication.context.getResources().getConfiguration().locale.getLanguage();
        mAccountDao.insert(userName, passWord,language,userId,role);
    }

    //服务器地址初始化
    private String initHttpUtilUrl(String netWorkAddress) {
        //初始化
        if (!netWorkAddress.endsWith("/")) {
            // Normalises a base address so it ends in "api/". "x" becomes "x/api/", and "x/null"
            // also becomes "x/api/" once the trailing "null/" is removed; replace drops every
            // "null/" in the string. "x/api" only gains its slash.
            netWorkAddress = netWorkAddress + "/";
        }
        if (netWorkAddress.endsWith("null/")) {
            netWorkAddress = netWorkAddress.replace("null/", "");
        }
        if (!netWorkAddress.endsWith("api/")) {
            netWorkAddress += "api/";
        }
        return netWorkAddress;
    }

}
