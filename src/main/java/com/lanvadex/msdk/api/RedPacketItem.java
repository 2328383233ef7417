/*
 * Describes one entry in the floating window's benefit list. All values are set once in the
 * constructor and only the claim status can change afterwards. The other fields have getters only,
 * so changing the amount, description, order or activity flags means creating a new item.
 */
package com.lanvadex.msdk.api;

/**
 * @desciption: 悬浮窗福利列表的数据模型
 */
public class RedPacketItem {
    // 福利 id
    private int benefitId;
    // item 展示的顺序
    private int itemId;
    // 领取福利奖励的额度
    private String benefitTaskMoney;
    // 福利任务的描述
    private String benefitTaskDetail;
    // item 的领取状态
    private int itemStatus;
    // 是否还在活动期间内
    private boolean isDuringBenefitActivity;
    // 是否参与此次活动
    private boolean isJoinBenefitActivity;
    
    public RedPacketItem(int benefitId, int itemId, String benefitTaskMoney, String benefitTaskDetail,
                         int itemStatus,
                         boolean isDuringBenefitActivity,
                         boolean isJoinBenefitActivity) {
        this.benefitId = benefitId;
        this.itemId = itemId;
        this.benefitTaskMoney = benefitTaskMoney;
        this.benefitTaskDetail = benefitTaskDetail;
        this.itemStatus = itemStatus;
        this.isDuringBenefitActivity = isDuringBenefitActivity;
        this.isJoinBenefitActivity = isJoinBenefitActivity;
    }
    
    /**
     * The only setter, so the status of an item already in a list can be updated in place without
     * rebuilding it.
     */
    public void setItemStatus(int itemStatus) {
        this.itemStatus = itemStatus;
    }
    
    public int getBenefitId() {
        return benefitId;
    }
    
    public String getBenefitTaskDetail() {
        return benefitTaskDetail;
    }
    
    /**
     * The amount is kept as the String it was constructed with, with no numeric parsing.
     */
    public String getBenefitTaskMoney() {
        return benefitTaskMoney;
    }

    public int getItemId() {
        return itemId;
    }
    
    public int getItemStatus() {
        return itemStatus;
    }
    
    public boolean isDuringBenefitActivity() {
        return isDuringBenefitActivity;
    }
    
    public boolean isJoinBenefitActivity() {
        return isJoinBenefitActivity;
    }
}
