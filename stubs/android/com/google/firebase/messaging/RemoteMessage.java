package com.google.firebase.messaging;

import java.util.Map;

/** Stand-in for Firebase's RemoteMessage (Firebase cannot run on this host): a data message, with no notification part. */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        public String getBody() {
            return null;
        }
    }
}
