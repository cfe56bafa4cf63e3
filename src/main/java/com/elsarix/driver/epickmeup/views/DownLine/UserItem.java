/*
 * Holds the display data for one user entry (id, name, image, rating, referral id and trip count),
 * plus an optional JSON array of child entries attached afterwards through a chaining setter. The
 * referral id is fixed at construction, while the other fields have setters. The parent and child
 * flags start false and change only through their setters.
 */
package com.elsarix.driver.epickmeup.views.DownLine;

import org.json.JSONArray;

public class UserItem {
    private String userId;
    private String fullName;
    private String profileImage;
    private Double rating;
    private boolean parentStatus;
    private boolean childStatus;
    private JSONArray childJSON;
    /**
     * Final, so it can be set only through the constructor.
     */
    private final String referralId;
    private String totalTripCount;

    /**
     * True only when a child array has been attached and holds at least one element; null and
     * empty arrays both count as no children.
     */
    public boolean hasChild() {
        return !(childJSON == null || childJSON.length() == 0);
    }

    public UserItem(String userId, String fullName, String profileImage, String referralId, String totalTripCount, Double rating) {
        this.userId = userId;
        this.fullName = fullName;
        this.profileImage = profileImage;
        this.rating = rating;
        this.referralId = referralId;
        this.totalTripCount = totalTripCount;
    }

    public String getTotalTripCount() {

        return totalTripCount;
    }

    public String getReferralId() {

        return referralId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public boolean isParentStatus() {
        return parentStatus;
    }

    public void setParentStatus(boolean parentStatus) {
        this.parentStatus = parentStatus;
    }

    public boolean isChildStatus() {
        return childStatus;
    }

    public void setChildStatus(boolean childStatus) {
        this.childStatus = childStatus;
    }

    public JSONArray getChildJSON() {
        return childJSON;
    }

    /**
     * Returns this so the array can be attached right after construction in one expression.
     */
    public UserItem setChildJSON(JSONArray childJSON) {
        this.childJSON = childJSON;
        return this;
    }
}
