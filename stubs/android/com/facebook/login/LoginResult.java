package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for Facebook's LoginResult (Facebook cannot run on this host): the token of a successful login. */
public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
