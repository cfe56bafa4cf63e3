package com.facebook;

/** Stand-in for Facebook's FacebookCallback (Facebook cannot run on this host): the outcome of a login. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
