/*
 * Holds one pending HTTP request: its URL, loopj RequestParams, creation time, a numeric task type
 * and a tag. It is filled through the full constructor or the setters and read back through the
 * getters, with no logic of its own.
 */
package com.lanvadex.msdk.api;

import com.loopj.android.http.RequestParams;

public class RunTask {
    private String url;
    private long createTime;
    private RequestParams params;
    private int taskType;
    private String tag;

    /**
     * Leaves url, params and tag null and the numbers at zero until the setters are called.
     */
    public RunTask(){}

    public RunTask(String url,RequestParams params,long createTime,int taskType,String tag){
        this.url=url;
        this.params=params;
        this.createTime=createTime;
        this.taskType=taskType;
        this.tag=tag;

    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }
    /**
     * Writes createTime despite its spelling; it pairs with getCreatTime.
     */
    public void setCreatTime(long cretaTime) {
        this.createTime = cretaTime;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getCreatTime() {
        return createTime;
    }

    public RequestParams getParams() {
        return params;
    }

    public String getTag() {
        return tag;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getUrl() {
        return url;
    }
}
