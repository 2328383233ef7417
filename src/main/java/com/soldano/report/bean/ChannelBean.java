/*
 * Mutable holder of the channel's app id, channel name and app name; fields that are never set
 * stay null.
 */
package com.soldano.report.bean;

/**
 * Channel data of the ZSmultil asset.
 */
public class ChannelBean {
    private String appId;
    private String channel;
    private String appName;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
