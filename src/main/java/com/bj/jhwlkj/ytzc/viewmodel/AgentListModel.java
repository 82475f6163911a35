/*
 * Fetches the agent list for a username and password and publishes the module's result through
 * getAgentListResult. getAgentList submits a task to a three-thread pool. The task builds and
 * enqueues the module call, and its callback stores the result in the LiveData for observers.
 */
package com.bj.jhwlkj.ytzc.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.bj.jhwlkj.ytzc.entity.DaiLiShangEntity;
import com.bj.jhwlkj.ytzc.module.agentlist.AgentListModule;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.BaseViewModel;
import xyz.tangram.arch.ModuleCallback;
import xyz.tangram.arch.ModuleResult;

/**
 * Description :获得代理商
 */
public class AgentListModel extends BaseViewModel {

    ExecutorService mThreadPool = Executors.newFixedThreadPool(3);

    public final MutableLiveData<ModuleResult<ArrayList<DaiLiShangEntity>>> getAgentListResult = new MutableLiveData<>();

    /***
     * 获得代理商的数据
     * @param username
     * @param password
     */
    public void getAgentList(final String username, final String password){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(AgentListModule.class).getAgentList(username,password).enqueue(new ModuleCallback<ArrayList<DaiLiShangEntity>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<ArrayList<DaiLiShangEntity>> result) {
                        // setValue, unlike postValue, must be called on the main thread; the
                        // latest result replaces any earlier one.
                        getAgentListResult.setValue(result);
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        // After shutdown the pool rejects new tasks, so getAgentList must not be called once the
        // ViewModel is cleared.
        mThreadPool.shutdown();
        super.onCleared();
    }
}
