package com.facebook;

/** Stand-in for Facebook's AccessToken (Facebook cannot run on this host): the signed-in Facebook user id. */
public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
