package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK, written for this project: the answer to a GraphRequest. The object
 * is null when there was no signed-in account to answer for.
 */
public class GraphResponse {

    private final GraphRequest mRequest;
    private final JSONObject mObject;

    GraphResponse(GraphRequest request, JSONObject object) {
        mRequest = request;
        mObject = object;
    }

    public GraphRequest getRequest() {
        return mRequest;
    }

    public JSONObject getJSONObject() {
        return mObject;
    }
}
