/*
 * Checks for an app update: getUpdateApp passes the given Context to UpdateAppModule from a
 * three-thread pool, and the returned AppUpdateEntity result is set on getUpdateAppResult for
 * observers. onCleared shuts the pool down so it does not outlive the view model.
 */
package com.bj.jhwlkj.ytzc.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.bj.jhwlkj.ytzc.entity.AppUpdateEntity;
import com.bj.jhwlkj.ytzc.module.updateapp.UpdateAppModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.BaseViewModel;
import xyz.tangram.arch.ModuleCallback;
import xyz.tangram.arch.ModuleResult;

public class UpdateAppViewModel extends BaseViewModel {

    ExecutorService mThreadPool = Executors.newFixedThreadPool(3);

    public final MutableLiveData<ModuleResult<AppUpdateEntity>> getUpdateAppResult = new MutableLiveData<>();

    /**
     * The Context is captured by the pool task, so it is held at least until the module call is
     * made.
     */
    public void getUpdateApp(Context context) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(UpdateAppModule.class).getUpdateApp(context).enqueue(new ModuleCallback<AppUpdateEntity>() {
                    @Override
                    public void onModuleCallback(ModuleResult<AppUpdateEntity> result) {
                        getUpdateAppResult.setValue(result);
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        // After shutdown, a further getUpdateApp call is rejected by the executor.
        mThreadPool.shutdown();
        super.onCleared();
    }
}
