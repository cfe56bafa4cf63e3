package com.facebook;

import org.json.JSONObject;

/** Stand-in for Facebook's GraphResponse (Facebook cannot run on this host): the answer of a Graph request. */
public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "{Response: " + object + "}";
    }
}
