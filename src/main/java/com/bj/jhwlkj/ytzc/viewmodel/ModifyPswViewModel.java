/*
 * Submits a password change from a three-thread pool and hands the module's HttpResult to
 * postModifyPswResult for observers. Both the new password and its confirmation go to
 * ModifyPsdModule as given, with no comparison made here. The pool is shut down when the view
 * model is cleared.
 */
package com.bj.jhwlkj.ytzc.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.bj.jhwlkj.ytzc.entity.HttpResult;
import com.bj.jhwlkj.ytzc.module.modifypassword.ModifyPsdModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.BaseViewModel;
import xyz.tangram.arch.ModuleCallback;
import xyz.tangram.arch.ModuleResult;

public class ModifyPswViewModel extends BaseViewModel {

    ExecutorService mThreadPool = Executors.newFixedThreadPool(3);

    public final MutableLiveData<ModuleResult<HttpResult>> postModifyPswResult = new MutableLiveData<>();

    public void postModifyPsw(String newPsw,String confirmNewPsw) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(ModifyPsdModule.class).postModifyPsw(newPsw, confirmNewPsw).enqueue(new ModuleCallback<HttpResult>() {
                    @Override
                    public void onModuleCallback(ModuleResult<HttpResult> result) {
                        // setValue needs the main thread, so this relies on the callback arriving
                        // there.
                        postModifyPswResult.setValue(result);
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        mThreadPool.shutdown();
        super.onCleared();
    }
}
