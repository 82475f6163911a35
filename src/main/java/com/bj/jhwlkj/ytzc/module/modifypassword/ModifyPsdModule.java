/*
 * Declares the password-change call, served by ModifyPswModuleImpl, which returns the server's
 * HttpResult.
 */
package com.bj.jhwlkj.ytzc.module.modifypassword;

import com.bj.jhwlkj.ytzc.entity.HttpResult;

import xyz.tangram.arch.BaseModule;
import xyz.tangram.arch.ModuleCall;
import xyz.tangram.arch.ProxyTarget;

@ProxyTarget(ModifyPswModuleImpl.class)
public interface ModifyPsdModule extends BaseModule {
    ModuleCall<HttpResult> postModifyPsw(String newPassword, String confirmPassword);
}
