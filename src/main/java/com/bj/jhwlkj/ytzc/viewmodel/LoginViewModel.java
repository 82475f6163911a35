/*
 * Drives login: login runs the UserModule request on a worker pool and posts its result to
 * loginResult. The remembered-account and auto-login accessors call UserModule directly on the
 * caller's thread and return its answer. These accessors keep no state in this class; whatever
 * they read or change lives inside UserModule. The pool is shut down in onCleared, after which
 * login can no longer be scheduled.
 */
package com.bj.jhwlkj.ytzc.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.entity.User;
import com.bj.jhwlkj.ytzc.module.user.UserModule;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.BaseViewModel;
import xyz.tangram.arch.ModuleCallback;
import xyz.tangram.arch.ModuleResult;

public class LoginViewModel extends BaseViewModel {

    /**
     * Up to five login tasks run concurrently; extra ones queue.
     */
    ExecutorService mThreadPool = Executors.newFixedThreadPool(5);

    public final MutableLiveData<ModuleResult<OrderResult>> loginResult = new MutableLiveData<>();

    public void login(String username, String password) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(UserModule.class).login(username,password).enqueue(new ModuleCallback<OrderResult>() {
                    @Override
                    public void onModuleCallback(ModuleResult<OrderResult> result) {
                        // Each completed login replaces the previous result; with several logins
                        // in flight, the last callback to arrive wins, not necessarily the last
                        // request made.
                        loginResult.setValue(result);
                    }
                });
            }
        });
    }

    public String getRemeberUserName() {
        return getModule(UserModule.class).getRemeberUserName();
    }

    public String getRemeberPassword() {
        return getModule(UserModule.class).getRemeberPassword();
    }

    public ArrayList<User> getRemeberAccountList() {
        return getModule(UserModule.class).getRemeberAccountList();
    }

    /**
     * Returns the module's boolean unchanged; what false means is decided inside UserModule.
     */
    public boolean deleteRemeberAccount(String userName) {
        return getModule(UserModule.class).deleteRemeberAccount(userName);
    }

    public boolean isAutoLogin() {
        return getModule(UserModule.class).isAutoLogin();
    }

    public boolean getIsAutoLogin() {
        return getModule(UserModule.class).getIsAutoLogin();
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        getModule(UserModule.class).setIsAutoLogin(isAutoLogin);
    }

    @Override
    protected void onCleared() {
        mThreadPool.shutdown();
        super.onCleared();
    }
}
