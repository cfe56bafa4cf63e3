package com.facebook;

/** Stand-in for Facebook's AccessToken (Facebook cannot run on this host): the signed-in Facebook user's id and name. */
public class AccessToken {
    private final String userId;
    private final String userName;

    public AccessToken(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }
}
