/*
 * Holds a saved login as four Strings: the account, the password as given, the user id as text,
 * and a role.
 */
package com.bj.jhwlkj.ytzc.entity;

/**
 * 本地保存的登录账号
 */
public class User {

    private String Account;

    private String Password;

    private String UserId;

    /**
     * 角色，"agent" 为代理商
     */
    private String Role;

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    /**
     * Returned as stored and possibly null, so compare it in the form "agent".equals(role).
     */
    public String getRole() {
        return Role;
    }

    public void setRole(String role) {
        Role = role;
    }
}
