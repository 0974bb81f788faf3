package com.facebook;

/**
 * Stand-in for the Facebook SDK, written for this project: the answer to a GraphRequest, which the
 * callback gets beside the profile object.
 */
public class GraphResponse {

    /**
     * Carries nothing, unlike the SDK's, which holds the JSON answer and any error.
     */
    GraphResponse() {
    }
}
