/*
 * Process-wide singleton holding two flags for a benefits feature: whether its entry is open and
 * whether its tips have already been shown. Both start false and change only through the setters.
 */
package com.lanvadex.msdk.api;

public class RedPacketBenefitsData {
    private boolean isEntranceOpen;
    private boolean hasBenefitTipsShown;
    private static RedPacketBenefitsData instance;
    private RedPacketBenefitsData (){}

    public static synchronized RedPacketBenefitsData getInstance() {
        if (instance == null) {
            instance = new RedPacketBenefitsData();
        }
        return instance;
    }

    public void setIsEntranceOpen(boolean isEntranceOpen) {
        this.isEntranceOpen = isEntranceOpen;
    }

    public void setHasBenefitTipsShown(boolean hasBenefitTipsShown) {
        this.hasBenefitTipsShown = hasBenefitTipsShown;
    }

    public boolean hasBenefitTipsShown() {
       return hasBenefitTipsShown;
    }

    public boolean isEntranceOpen() {
        return isEntranceOpen;
    }
}
