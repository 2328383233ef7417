/*
 * Static fields hold the session and the game, channel and platform ids of the last request.
 * Instance fields hold the values of one request, set through the put methods. getAid and getPkid
 * read through to ZsPlatform.init, so they return whatever was last set there.
 */
package com.lanvadex.msdk.api;

import com.lanvadex.msdk.api.sdk.ZsPlatform;

/**
 * The logged-in session (static) and the fields of one login or registration request (instance).
 * The game, channel and platform of the last request stay in the statics, where the web pages
 * opened after login read them.
 */
public class LoginInfomayi {
    /**
     * These start as empty strings, not null, so they can be compared or joined before any login.
     */
    public static String zhognshangAccount = "";
    public static String zhognshangUid = "";
    public static String zhognshangToken = "";
    public static String zhognshangPhone = "";
    public static String gameId;
    public static String channel;
    public static String plamId;

    public String userName, pwWord, thisIp, areaId, pdata, pkid;

    public static String getAid() {
        return ZsPlatform.init.getAdid();
    }

    public static String getPkid() {
        return ZsPlatform.init.getPkid();
    }

    public void putUserName(String userName) {
        this.userName = userName;
    }

    public void putpwWord(String pwWord) {
        this.pwWord = pwWord;
    }

    public void putthisIp(String thisIp) {
        this.thisIp = thisIp;
    }

    public void putareaId(String areaId) {
        this.areaId = areaId;
    }

    public void putPdata(String pdata) {
        this.pdata = pdata;
    }

    public void putPkid(String pkid) {
        this.pkid = pkid;
    }

    /**
     * An instance method that writes a static field: the last request object to call it sets the
     * value for every reader.
     */
    public void putgameId(String gameId) {
        LoginInfomayi.gameId = gameId;
    }

    public void putchannel(String channel) {
        LoginInfomayi.channel = channel;
    }

    public void putplamId(String plamId) {
        LoginInfomayi.plamId = plamId;
    }
}
