package com.facebook;

/** Stand-in for Facebook's AccessTokenTracker (Facebook cannot run on this host): no token ever changes here. */
public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
