/*
 * Module facade whose calls @ProxyTarget routes to AgentListImpl, which builds the agent tree from
 * account and password.
 */
package com.bj.jhwlkj.ytzc.module.agentlist;

import com.bj.jhwlkj.ytzc.entity.DaiLiShangEntity;

import java.util.ArrayList;

import xyz.tangram.arch.BaseModule;
import xyz.tangram.arch.ModuleCall;
import xyz.tangram.arch.ProxyTarget;

@ProxyTarget(AgentListImpl.class)
public interface AgentListModule extends BaseModule {
    ModuleCall<ArrayList<DaiLiShangEntity>> getAgentList(String account, String password);

}
