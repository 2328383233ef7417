/*
 * Immutable pair whose uid and account are fixed in the constructor. With no setters, a different
 * login needs a new instance.
 */
package com.lanvadex.msdk.api;

/**
 * The signed-in user that OutilTool.setLoginInfo stored.
 */
public class UserInfo {
    private final String uid;
    private final String account;

    public UserInfo(String uid, String account) {
        this.uid = uid;
        this.account = account;
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }
}
