/*
 * Plain mutable holder with no logic of its own. The SDK shares one instance through
 * ZsPlatform.init, and LoginInfomayi.getAid and getPkid read adid and pkid from it. Every setter
 * stores the reference it is given without checking it. Any field never set reads back as null, or
 * as 0 for the two long times.
 */
package com.lanvadex.msdk.api;

/**
 * What the SDK knows about the game and the device: read from the config asset at init, with the
 * server and role the game last reported, and the outcome of the last login.
 */
public class InitBeanmayi {
    /**
     * All stay null until set, so a reader such as LoginInfomayi.getAid gets null before the
     * config asset has been read.
     */
    private String gameid, pkid, appid, adid, platform, channel, area, version, wifiIp, imei;
    /**
     * Each setter replaces the previous value, so only the most recent server, role and login
     * result are held.
     */
    private String server, roleid, status, oufo;
    /**
     * Two of the times are long values while logintime3 is a String, so logintime3 must be
     * converted before it can be compared with these.
     */
    private long logintime1, logintime2;
    private String logintime3, loginmemory1, loginmemory2;

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    /**
     * From here to setversion the accessors keep a lowercase property part (getplatform,
     * setchannel, getarea), and callers must use these exact spellings.
     */
    public String getplatform() {
        return platform;
    }

    public void setplatform(String platform) {
        this.platform = platform;
    }

    public String getchannel() {
        return channel;
    }

    public void setchannel(String channel) {
        this.channel = channel;
    }

    public String getarea() {
        return area;
    }

    public void setarea(String area) {
        this.area = area;
    }

    public String getversion() {
        return version;
    }

    public void setversion(String version) {
        this.version = version;
    }

    public String getWifiIp() {
        return wifiIp;
    }

    public void setWifiIp(String wifiIp) {
        this.wifiIp = wifiIp;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOufo(String oufo) {
        this.oufo = oufo;
    }

    // Times and free memory around the login screen (1: screen shown, 2: answer parsed, 3: the
    // register button pressed), sent with the login statistics.
    public long getLogintime1() {
        return logintime1;
    }

    public void setLogintime1(long logintime1) {
        this.logintime1 = logintime1;
    }

    public long getLogintime2() {
        return logintime2;
    }

    public void setLogintime2(long logintime2) {
        this.logintime2 = logintime2;
    }

    public String getLogintime3() {
        return logintime3;
    }

    public void setLogintime3(String logintime3) {
        this.logintime3 = logintime3;
    }

    public String getLoginmemory1() {
        return loginmemory1;
    }

    public void setLoginmemory1(String loginmemory1) {
        this.loginmemory1 = loginmemory1;
    }

    public String getLoginmemory2() {
        return loginmemory2;
    }

    public void setLoginmemory2(String loginmemory2) {
        this.loginmemory2 = loginmemory2;
    }
}
