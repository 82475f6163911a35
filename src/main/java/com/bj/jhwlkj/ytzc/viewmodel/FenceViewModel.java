/*
 * Runs fence save and delete requests for a device on a worker pool and publishes each module
 * result to its own LiveData for the UI to observe. Each public method hands the call to
 * FenceModule from a pool thread, and the module's enqueue callback writes the result into the
 * matching field. The pool lives as long as the view model and is shut down in onCleared, so
 * requests must be issued before the view model is cleared.
 */
package com.bj.jhwlkj.ytzc.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.entity.TerFence;
import com.bj.jhwlkj.ytzc.module.fence.FenceModule;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.BaseViewModel;
import xyz.tangram.arch.ModuleCallback;
import xyz.tangram.arch.ModuleResult;

public class FenceViewModel extends BaseViewModel {

    /**
     * At most five tasks run at once; further calls wait in the pool's unbounded queue.
     */
    ExecutorService mThreadPool = Executors.newFixedThreadPool(5);

    /**
     * Written only from the save callback; LiveData keeps the most recent result, so an observer
     * attached later still receives it.
     */
    public final MutableLiveData<ModuleResult<MoreDeviceListEntity>> saveOneKeyFenceResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<MoreDeviceListEntity>> deleteFenceResult = new MutableLiveData<>();

    public void saveOneKeyFence(MoreDeviceListEntity entity, String userName, String password) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(FenceModule.class).saveOneKeyFence(entity, userName, password).enqueue(new ModuleCallback<MoreDeviceListEntity>() {
                    @Override
                    public void onModuleCallback(ModuleResult<MoreDeviceListEntity> result) {
                        // setValue must run on the main thread, so this depends on the module
                        // delivering the callback there.
                        saveOneKeyFenceResult.setValue(result);
                    }
                });
            }
        });
    }

    public void deleteFence(MoreDeviceListEntity entity , ArrayList<TerFence> terFenceList, String userName, String password){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(FenceModule.class).deleteFence(entity,terFenceList,userName,password).enqueue(new ModuleCallback<MoreDeviceListEntity>() {
                    @Override
                    public void onModuleCallback(ModuleResult<MoreDeviceListEntity> result) {
                        deleteFenceResult.setValue(result);
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        // After shutdown the executor rejects new tasks, while tasks already queued still run.
        mThreadPool.shutdown();
        super.onCleared();
    }
}
