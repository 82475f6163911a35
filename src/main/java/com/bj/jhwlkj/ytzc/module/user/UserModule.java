/*
 * Declares the user-account operations: remembered credentials, the saved-account list and its
 * deletion, the auto-login flag, and a login call returned as a ModuleCall. @ProxyTarget names
 * UserModuleImpl, whose login returns an Observable instead.
 */
package com.bj.jhwlkj.ytzc.module.user;

import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.entity.User;

import java.util.ArrayList;

import xyz.tangram.arch.BaseModule;
import xyz.tangram.arch.ModuleCall;
import xyz.tangram.arch.ProxyTarget;

@ProxyTarget(UserModuleImpl.class)
public interface UserModule extends BaseModule {

    String getRemeberUserName();
    String getRemeberPassword();
    ArrayList<User> getRemeberAccountList();
    boolean deleteRemeberAccount(String account);

    boolean isAutoLogin();
    boolean getIsAutoLogin();
    void setIsAutoLogin(boolean isAutoLogin);

    ModuleCall<OrderResult> login(String account, String passWord);

}
