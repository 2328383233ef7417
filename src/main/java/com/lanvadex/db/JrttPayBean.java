/*
 * Holds one payment record for reporting: order id, product name, id, description and count,
 * payment type, an amount in momey, a creation time and an open type. JrttPayDao fills it from the
 * tb_jrtt_pay table and reads it back through the getters when saving. toString prints every field
 * and is what the DAO logs.
 */
package com.lanvadex.db;

/**
 * 支付上报实体类
 */

public class JrttPayBean {
    /**
     * Row id. It is set from the first column on load and is not written by saveJrttPayData.
     */
    private int _id;
    private String orderId;
    private String goodName;//商品名称
    private String goodId;//商品id
    private String goodDes;//商品描述
    private String payType;//支付方式
    private int goodNum;
    /**
     * Stored as an int. The DAO writes it to the money column and reads it back from column
     * position 7.
     */
    private int momey;
    /**
     * Ignored when saving. On load it holds the stored millisecond timestamp that getJrttPayDatas
     * orders by.
     */
    private long createTime;
    /**
     * JrttPayDao neither stores nor reads this field, so beans it loads keep the default 0.
     */
    private int openType;//聚合类型
    public void set_id(int _id) {
        this._id = _id;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public void setGoodDes(String goodDes) {
        this.goodDes = goodDes;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public void setMomey(int momey) {
        this.momey = momey;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    @Override
    public String toString() {
        return "JrttPayBean{" +
                "_id=" + _id +
                ", orderId='" + orderId + '\'' +
                ", goodName='" + goodName + '\'' +
                ", goodId='" + goodId + '\'' +
                ", goodDes='" + goodDes + '\'' +
                ", payType='" + payType + '\'' +
                ", goodNum=" + goodNum +
                ", momey=" + momey +
                ", createTime=" + createTime +
                ", openType=" + openType +
                '}';
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getGoodDes() {
        return goodDes;
    }

    public String getGoodId() {
        return goodId;
    }

    public String getGoodName() {
        return goodName;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public int getMomey() {
        return momey;
    }

    public int getOpenType() {
        return openType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayType() {
        return payType;
    }

    public int get_id() {
        return _id;
    }
}
