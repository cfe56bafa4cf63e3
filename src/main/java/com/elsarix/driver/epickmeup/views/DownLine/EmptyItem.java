/*
 * Marks the add slot at the end of a strip, holding the id and referral code of the user that
 * strip lists children for; the code is sent when the slot is tapped.
 */
package com.elsarix.driver.epickmeup.views.DownLine;

public class EmptyItem {
    private String parentId, referralCode;

    public EmptyItem(String parentId, String referralCode) {
        this.parentId = parentId;
        this.referralCode = referralCode;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }
}
