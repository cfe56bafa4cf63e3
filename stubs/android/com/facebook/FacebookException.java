package com.facebook;

/** Stand-in for Facebook's FacebookException (Facebook cannot run on this host): a failed login. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
